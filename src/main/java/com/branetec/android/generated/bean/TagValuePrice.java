/*
 * Abstract base for the price kinds of tag value. newFromJSON reads "typeName" and hands the whole
 * object to one of six concrete subclasses. Each subclass fills its fields after chaining through
 * setFieldsFromJSON here, and this method in turn chains up to TagValue. On output, each subclass
 * calls toJSON here first and then writes its own fields.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TagValuePrice extends TagValue {

    public static TagValuePrice newFromJSON(final JSONObject json) throws JSONException {
        TagValuePrice result = null;
        if (json != null) {
            final String typeName = JSONUtils.optString(json, "typeName");
            // When typeName is null, result stays null, so the method returns null instead of
            // throwing.
            if (typeName != null) {
                if (typeName.equals("tagValueRateTierPrice")) {
                    result = TagValueRateTierPrice.newFromJSON(json);
                } else if (typeName.equals("tagValueRateSimplePrice")) {
                    result = TagValueRateSimplePrice.newFromJSON(json);
                } else if (typeName.equals("tagValueFlatBracketsPrice")) {
                    result = TagValueFlatBracketsPrice.newFromJSON(json);
                } else if (typeName.equals("tagValueRateBracketsPrice")) {
                    result = TagValueRateBracketsPrice.newFromJSON(json);
                } else if (typeName.equals("tagValueFlatSimplePrice")) {
                    result = TagValueFlatSimplePrice.newFromJSON(json);
                } else if (typeName.equals("tagValueFlatTierPrice")) {
                    result = TagValueFlatTierPrice.newFromJSON(json);
                } else {
                    // A non-null name that matches no known subclass fails loudly instead of
                    // returning null.
                    throw new IllegalArgumentException("Unexpected type: '" + typeName + "' while parsing TagValuePrice");
                }
            }
        }
        return result;
    }

    @Override
    protected TagValuePrice setFieldsFromJSON(final JSONObject json) throws JSONException {
        super.setFieldsFromJSON(json);

        return this;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        final JSONObject json = super.toJSON();
        // Subclasses put their own "typeName" after calling this, and JSONObject.put replaces this
        // value.
        json.put("typeName", "tagValuePrice");

        return json;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof TagValuePrice)) {
            return false;
        }
        TagValuePrice other = (TagValuePrice) obj;
        // No fields are declared at this level, so any two TagValuePrice instances are equal here.
        return true;
    }

    @Override
    public int hashCode() {
        // The constant matches equals above, where every instance compares equal.
        int result = 1;
        return result;
    }


}
