/*
 * Holds a promotion record as an Entry subtype with an identifier string, description, added flag
 * and expiry date string, and maps it to and from org.json objects. setFieldsFromJSON lets Entry
 * read its keys before reading the four here, and toJSON extends Entry's object and sets typeName
 * to promotionType. equals and hashCode use only the four fields declared in this class.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class PromotionType extends Entry {

    private String mPromotionOid;
    private String mDescription;
    /**
     * Boxed flag: null, true and false are three distinct states for equals and hashCode.
     */
    private Boolean mIsAdded;
    /**
     * Stored as text exactly as received; no date parsing or expiry check is done here.
     */
    private String mExpiryDate;

    public String getPromotionOid() {
        return mPromotionOid;
    }

    public PromotionType setPromotionOid(String _promotionOid) {
        mPromotionOid = _promotionOid;
        return this;
    }

    public String getDescription() {
        return mDescription;
    }

    public PromotionType setDescription(String _description) {
        mDescription = _description;
        return this;
    }

    public Boolean getIsAdded() {
        return mIsAdded;
    }

    public PromotionType setIsAdded(Boolean _isAdded) {
        mIsAdded = _isAdded;
        return this;
    }

    public String getExpiryDate() {
        return mExpiryDate;
    }

    public PromotionType setExpiryDate(String _expiryDate) {
        mExpiryDate = _expiryDate;
        return this;
    }

    /**
     * Null input gives null, otherwise a new instance filled from the object.
     */
    public static PromotionType newFromJSON(JSONObject _in) throws JSONException {
        return ((_in == null) ? null : (new PromotionType()).setFieldsFromJSON(_in));
    }

    @Override
    protected PromotionType setFieldsFromJSON(JSONObject _in) throws JSONException {
        // Parent first, so Entry's fields are set before this class reads promotionOid and the
        // rest.
        super.setFieldsFromJSON(_in);
        setPromotionOid(JSONUtils.optString(_in, "promotionOid"));
        setDescription(JSONUtils.optString(_in, "description"));
        setIsAdded(JSONUtils.optBoolean(_in, "isAdded"));
        setExpiryDate(JSONUtils.optString(_in, "expiryDate"));
        return this;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject retVal = super.toJSON();
        // JSONObject.put overwrites any typeName left by Entry.toJSON, so the subtype name wins.
        retVal.put("typeName", "promotionType");
        JSONUtils.putString(retVal, "promotionOid", mPromotionOid);
        JSONUtils.putString(retVal, "description", mDescription);
        JSONUtils.putBoolean(retVal, "isAdded", mIsAdded);
        JSONUtils.putString(retVal, "expiryDate", mExpiryDate);
        return retVal;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof PromotionType)) {
            return false;
        }

        PromotionType other = (PromotionType) obj;

        if (mPromotionOid == null) {
            if (other.mPromotionOid != null) {
                return false;
            }
        } else if (!mPromotionOid.equals(other.mPromotionOid)) {
            return false;
        }
        if (mDescription == null) {
            if (other.mDescription != null) {
                return false;
            }
        } else if (!mDescription.equals(other.mDescription)) {
            return false;
        }
        // Boolean.equals compares values, so a null flag never equals an explicit false.
        if (mIsAdded == null) {
            if (other.mIsAdded != null) {
                return false;
            }
        } else if (!mIsAdded.equals(other.mIsAdded)) {
            return false;
        }
        if (mExpiryDate == null) {
            if (other.mExpiryDate != null) {
                return false;
            }
        } else if (!mExpiryDate.equals(other.mExpiryDate)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Boolean.hashCode gives 1231 for true and 1237 for false while null adds 0, so the flag
        // state shifts the hash even when all strings match.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mPromotionOid == null) ? 0 : mPromotionOid.hashCode());
        result = prime * result + ((mDescription == null) ? 0 : mDescription.hashCode());
        result = prime * result + ((mIsAdded == null) ? 0 : mIsAdded.hashCode());
        result = prime * result + ((mExpiryDate == null) ? 0 : mExpiryDate.hashCode());
        return result;
    }
}
