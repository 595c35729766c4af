package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

//This file was auto-generated. Do not edit.

public class FulfillerType {

/*
STRING       retailer
*/
    private String mRetailer;
    public String getRetailer() {
        return mRetailer;
    }
    public FulfillerType setRetailer(String pValue) {
        mRetailer = pValue;
        return this;
    }

/*
OBJECT       prices
*/
    private TagValuePrice mPrices;
    public TagValuePrice getPrices() {
        return mPrices;
    }
    public FulfillerType setPrices(TagValuePrice pValue) {
        mPrices = pValue;
        return this;
    }

    /*
     * Create am FulfillerType instance and fill in it's properties 
     * from a JSON source object.
     */
    public static FulfillerType newFromJSON(JSONObject pJSON) throws JSONException {
        FulfillerType result = null;
        if (pJSON != null) {
            result = new FulfillerType();
            result.setFieldsFromJSON(pJSON);
        }
        return result;
    }

    protected FulfillerType setFieldsFromJSON(JSONObject pJSON) throws JSONException {
        setRetailer(JSONUtils.optString(pJSON, "retailer"));
        setPrices(TagValuePrice.newFromJSON(JSONUtils.optJSONObject(pJSON, "prices")));

        return this;
    }

    /*
     * Render as an instance of JSONObject.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject result = new JSONObject();
        result.put("typeName", "fulfillerType");
        JSONUtils.putString(result, "retailer", mRetailer);
        if (mPrices != null) {
            result.put("prices", mPrices.toJSON());
        }
        return result;
    }

    // equals(Object)
    @Override
    public boolean equals(Object pOther) {
        // self check
        if (this == pOther) {
            return true;
        }

        // null check
        if (pOther == null) {
            return false;
        }

        // type check and cast
        if (!(pOther instanceof FulfillerType)) {
            return false;
        }

        FulfillerType o = (FulfillerType) pOther;

        if (mRetailer == null) {
            if (o.mRetailer != null) {
                return false;
            }
        } else {
            if (!mRetailer.equals(o.mRetailer)) {
                return false;
            }
        }

        if (mPrices == null) {
            if (o.mPrices != null) {
                return false;
            }
        } else {
            if (!mPrices.equals(o.mPrices)) {
                return false;
            }
        }

        return true;
    }

    // hashCode()
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        
        result = (prime * result) + ((mRetailer == null) ? 0 : mRetailer.hashCode());

        result = (prime * result) + ((mPrices == null) ? 0 : mPrices.hashCode());

        return result;
    }

}
