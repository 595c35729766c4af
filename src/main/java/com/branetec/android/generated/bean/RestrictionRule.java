/*
 * Bean with no fields: reading JSON ignores the object's contents, toJSON emits only a typeName of
 * restrictionRule, and every RestrictionRule equals every other.
 */
package com.branetec.android.generated.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generated entity bean.
 */
public class RestrictionRule {

    /* new instance from JSON */

    public static RestrictionRule newFromJSON(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        return new RestrictionRule().setFieldsFromJSON(json);
    }

    /* set fields from JSON for this and subclasses */

    protected RestrictionRule setFieldsFromJSON(JSONObject json) throws JSONException {
        // Nothing is read, so any non-null JSON object yields an empty instance.
        return this;
    }

    /* convert to JSON */

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("typeName", "restrictionRule");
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
        if (!(obj instanceof RestrictionRule)) {
            return false;
        }

        // With no fields to compare, any RestrictionRule, subclass instances included, counts as
        // equal.
        return true;
    }

    @Override
    public int hashCode() {
        // The hash is always 1, which agrees with equals treating all instances as equal.
        final int prime = 31;
        int result = 1;
        return result;
    }
}
