/*
 * Adds an account oid, a store id and a retailer string to Entry and maps them to and from JSON
 * through the same chain of newFromJSON, setFieldsFromJSON and toJSON, where each layer calls its
 * superclass first. equals and hashCode use only these three fields.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PrefStoreType extends Entry {
    private String mAccountOid;
    private String mStoreId;
    private String mRetailer;
    
    public String getAccountOid() {
        return mAccountOid;
    }
    public PrefStoreType setAccountOid(String accountOid) {
        mAccountOid = accountOid;
        return this;
    }
    public String getStoreId() {
        return mStoreId;
    }
    public PrefStoreType setStoreId(String storeId) {
        mStoreId = storeId;
        return this;
    }
    public String getRetailer() {
        return mRetailer;
    }
    public PrefStoreType setRetailer(String retailer) {
        mRetailer = retailer;
        return this;
    }

    public static PrefStoreType newFromJSON(JSONObject json) throws JSONException {
        return json == null ? null : new PrefStoreType().setFieldsFromJSON(json);
    }

    @Override
    protected PrefStoreType setFieldsFromJSON(JSONObject json) throws JSONException {
        super.setFieldsFromJSON(json);
        setAccountOid(JSONUtils.optString(json, "accountOid"));
        setStoreId(JSONUtils.optString(json, "storeId"));
        setRetailer(JSONUtils.optString(json, "retailer"));
        return this;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject json = super.toJSON();
        // put replaces any typeName Entry may have written, so the object is tagged
        // "prefStoreType".
        json.put("typeName", "prefStoreType");
        JSONUtils.putString(json, "accountOid", mAccountOid);
        JSONUtils.putString(json, "storeId", mStoreId);
        JSONUtils.putString(json, "retailer", mRetailer);
        return json;
    }
    
    @Override
    public boolean equals(final Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof PrefStoreType)) return false;
        final PrefStoreType o = (PrefStoreType) other;

        if (mAccountOid == null) {
            if (o.mAccountOid != null)
                return false;
        } else if (!mAccountOid.equals(o.mAccountOid))
            return false;

        if (mStoreId == null) {
            if (o.mStoreId != null)
                return false;
        } else if (!mStoreId.equals(o.mStoreId))
            return false;

        if (mRetailer == null) {
            if (o.mRetailer != null)
                return false;
        } else if (!mRetailer.equals(o.mRetailer))
            return false;

        return true;

    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;

        result = prime * result + ((mAccountOid == null) ? 0 : mAccountOid.hashCode());
        result = prime * result + ((mStoreId == null) ? 0 : mStoreId.hashCode());
        result = prime * result + ((mRetailer == null) ? 0 : mRetailer.hashCode());

        return result;
    }
}
