/*
 * Abstract base for tagged values: its static newFromJSON reads the typeName key and hands the
 * whole object to the matching subclass's own newFromJSON. Subclasses extend setFieldsFromJSON and
 * toJSON by calling the base versions first and then handling their own fields, overwriting the
 * typeName written here. The base holds no state, so its equals and hashCode treat every TagValue
 * alike.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Package com.branetec.android.generated.bean
 */
public abstract class TagValue {

    public static TagValue newFromJSON(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        TagValue retval = null;
        String typeName = JSONUtils.optString(json, "typeName");
        // An object with no typeName yields null rather than an error. An unknown name throws
        // IllegalArgumentException rather than JSONException, so callers that catch only
        // JSONException will not catch it.
        if (typeName != null) {
            // Each name here must match the string that the subclass's toJSON writes, so that
            // toJSON output parses back to the same class. For example, tagValueCobrandPriceGroup
            // maps to TagValueCobrandPriceGroup.
            if (typeName.equals("tagValueCobrandPriceGroup")) {
                retval = TagValueCobrandPriceGroup.newFromJSON(json);
            } else if (typeName.equals("tagValueList")) {
                retval = TagValueList.newFromJSON(json);
            } else if (typeName.equals("tagValueRateTierPrice")) {
                retval = TagValueRateTierPrice.newFromJSON(json);
            } else if (typeName.equals("tagValueRateSimplePrice")) {
                retval = TagValueRateSimplePrice.newFromJSON(json);
            } else if (typeName.equals("tagValueFlatBracketsPrice")) {
                retval = TagValueFlatBracketsPrice.newFromJSON(json);
            } else if (typeName.equals("tagValueRateBracketsPrice")) {
                retval = TagValueRateBracketsPrice.newFromJSON(json);
            } else if (typeName.equals("tagValueFlatSimplePrice")) {
                retval = TagValueFlatSimplePrice.newFromJSON(json);
            } else if (typeName.equals("tagValueFlatTierPrice")) {
                retval = TagValueFlatTierPrice.newFromJSON(json);
            } else if (typeName.equals("tagValueContent")) {
                retval = TagValueContent.newFromJSON(json);
            } else if (typeName.equals("tagValuePair")) {
                retval = TagValuePair.newFromJSON(json);
            } else {
                throw new IllegalArgumentException("Unexpected type: '" + typeName + "' while parsing TagValue");
            }
        }
        return retval;
    }

    /**
     * Reads nothing because the base has no fields. Subclasses call it first, so a field parsed
     * here would be filled for all of them.
     */
    protected TagValue setFieldsFromJSON(JSONObject json) throws JSONException {
        return this;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // Written as a default that each subclass's toJSON replaces after calling this method,
        // which lets the dispatch in newFromJSON find the right class. A bare tagValue name is not
        // in that dispatch and would be rejected.
        json.put("typeName", "tagValue");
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
        // With no fields to compare, any two TagValue instances are equal here. Subclasses
        // override this with their own field checks.
        if (!(obj instanceof TagValue)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The constant 1 stays consistent with the base equals, which treats all instances as
        // equal.
        int hash = 1;
        return hash;
    }

}
