/*
 * Standalone bean with two strings, type and id, read from and written to JSON objects.
 * newFromJSON builds an instance and fills both fields through setFieldsFromJSON. toJSON writes
 * them beside a "typeName" of "designType". equals and hashCode both cover the pair.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DesignType {

    private String mType;

    public String getType() {
        return mType;
    }

    public DesignType setType(final String type) {
        mType = type;
        return this;
    }

    private String mId;

    public String getId() {
        return mId;
    }

    public DesignType setId(final String id) {
        mId = id;
        return this;
    }

    public static DesignType newFromJSON(final JSONObject pJSONObj)
            throws JSONException {
        // A null object yields null; otherwise a fresh instance is filled by the chained call.
        return pJSONObj == null ? null : new DesignType()
                .setFieldsFromJSON(pJSONObj);
    }

    protected DesignType setFieldsFromJSON(final JSONObject pJSONObj)
            throws JSONException {
        // Reads the keys "type" and "id", the same ones toJSON writes, so both fields round-trip.
        this.setType(JSONUtils.optString(pJSONObj, "type"));
        this.setId(JSONUtils.optString(pJSONObj, "id"));

        return this;
    }

    public JSONObject toJSON() throws JSONException {
        final JSONObject result = new JSONObject();
        result.put("typeName", "designType");
        JSONUtils.putString(result, "type", mType);
        JSONUtils.putString(result, "id", mId);
        return result;
    }

    /**
     * A type mismatch returns false at once, while an id mismatch sets isEquals to false and falls
     * through to the final return; both give the same result. Two nulls count as a match.
     */
    @Override
    public boolean equals(final Object obj) {
        boolean isEquals = true;
        if (this == obj) {
            isEquals = true;
        } else if (obj == null) {
            isEquals = false;
        } else if (obj instanceof DesignType) {
            final DesignType other = (DesignType) obj;
            if (mType == null) {
                if (other.mType != null)
                    return false;
            } else if (!mType.equals(other.mType))
                return false;
            if (mId == null) {
                if (other.mId != null)
                    isEquals = false;
            } else if (!mId.equals(other.mId))
                isEquals = false;
        } else {
            isEquals = false;
        }

        return isEquals;
    }

    @Override
    public int hashCode() {
        // With both fields null the result is 31*31 = 961; with type hash t and id hash i it is
        // 31*(31 + t) + i.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mType == null) ? 0 : mType.hashCode());
        result = prime * result + ((mId == null) ? 0 : mId.hashCode());

        return result;
    }
}
