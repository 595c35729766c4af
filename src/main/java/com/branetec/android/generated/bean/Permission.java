/*
 * Pairs a numeric oid with a type string and converts the pair to and from an org.json JSONObject.
 * It extends no base class, so setFieldsFromJSON reads only these two keys and toJSON starts from
 * a fresh, empty JSONObject.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Business object class that (almost) directly maps to JSON object
 * 
 */
public class Permission {

    /**
     * Boxed Long, so null means unset and is distinct from 0 in equals.
     */
    private Long mOid;

    private String mType;

    public Permission () {
    }

    //public getter/setter oid

    public Long getOid () {
        return mOid;
    }

    public Permission setOid (Long value) {
        mOid = value;
        return this;
    }

    //public getter/setter type

    public String getType () {
        return mType;
    }

    public Permission setType (String value) {
        mType = value;
        return this;
    }

    public static Permission newFromJSON (JSONObject json) throws JSONException {
        return json == null ? null : new Permission().setFieldsFromJSON (json);
    }

    /**
     * Assigns both fields on every call; newFromJSON uses it to fill a new instance.
     */
    protected Permission setFieldsFromJSON (JSONObject json) throws JSONException {
        setOid (JSONUtils.optLong (json, "oid"));

        setType (JSONUtils.optString (json, "type"));

        return this;
    }

    public JSONObject toJSON () throws JSONException {
        JSONObject json = new JSONObject ();

        // The typeName value starts with a capital P, so code matching on typeName must use
        // exactly this case.
        json.put ("typeName", "Permission");

        JSONUtils.putLong (json, "oid", mOid);

        JSONUtils.putString (json, "type", mType);

        return json;
    }

    @Override
    public boolean equals (Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof Permission))
            return false;
        Permission other = (Permission) obj;
        if (mOid == null) {
            if (other.mOid != null)
                return false;
        }
        else if (!mOid.equals (other.mOid))
            return false;
        if (mType == null) {
            if (other.mType != null)
                return false;
        }
        else if (!mType.equals (other.mType))
            return false;
        return true;
    }

    /**
     * Worked values: with both fields null the result goes 1, then 31, then 961. With oid 5 and
     * type null it goes 1, then 36 (Long 5 hashes to 5), then 1116.
     */
    @Override
    public int hashCode () {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mOid == null) ? 0 : mOid.hashCode ());
        result = prime * result + ((mType == null) ? 0 : mType.hashCode ());
        return result;
    }

}
