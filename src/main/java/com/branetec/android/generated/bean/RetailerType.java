package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>GENERATED BEAN for the "retailerType" entity type.
 * A lightweight structure that represents an API entity.
 *
 * <p>Eventually, these beans are represented by JSON, so any String values must
 * be JSON compatible.
 */
public class RetailerType
{
    /**
     * Mutable bean with two optional string fields and no validation.
     */
    private String mRetailerCode;
    private String mRetailerName;
    
    
    /**
     * Gets the retailerCode of this bean.
     * @return the retailerCode of this bean; or null if null
     */
    public String getRetailerCode()
    {
        return mRetailerCode;
    }
    /**
     * Sets the retailerCode of this bean.
     * @param retailerCode the retailerCode of this bean; may be null
     * @return this object
     */
    public RetailerType setRetailerCode(String retailerCode)
    {
        mRetailerCode = retailerCode;
        return this;
    }
    
    /**
     * Gets the retailerName of this bean.
     * @return the retailerName of this bean; or null if null
     */
    public String getRetailerName()
    {
        return mRetailerName;
    }
    /**
     * Sets the retailerName of this bean.
     * @param retailerName the retailerName of this bean; may be null
     * @return this object
     */
    public RetailerType setRetailerName(String retailerName)
    {
        mRetailerName = retailerName;
        return this;
    }
    
    
    /**
     * Utility for decoding JSON into this bean or a subclass.
     * @param jsonObject this JSON to be decoded; may be null
     * @return the decoded JSON; or null if input is null
     * @throws JSONException if the JSON can not be decoded.
     */
    public static RetailerType newFromJSON(JSONObject jsonObject)
        throws JSONException
    {
        // A null input returns null rather than an empty bean.
        return (jsonObject == null) ? null : new RetailerType().setFieldsFromJSON(jsonObject);
    }
    
    /**
     * Sets the fields of this bean or subclass from the JSON given.
     * @param jsonObject this JSON to be set from; may not be null.
     * @throws JSONException if the JSON can not be decoded.
     * @return this object
     */
    protected RetailerType setFieldsFromJSON(JSONObject jsonObject)
        throws JSONException
    {
        // Both fields are overwritten on each call, so calling again on a reused bean leaves
        // nothing from earlier data.
        setRetailerCode(JSONUtils.optString(jsonObject, "retailerCode"));
        setRetailerName(JSONUtils.optString(jsonObject, "retailerName"));
        return this;
    }
    
    /**
     * Exports the fields of this bean to JSON.
     * @return the JSON representation of this object
     * @throws JSONException if the JSON can not be encoded
     */
    public JSONObject toJSON()
        throws JSONException
    {
        JSONObject jsonObject = new JSONObject();
        // The type tag is written first and is ignored when decoding.
        jsonObject.put("typeName", "retailerType");
        JSONUtils.putString(jsonObject, "retailerCode", mRetailerCode);
        JSONUtils.putString(jsonObject, "retailerName", mRetailerName);
        return jsonObject;
    }
    
    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object that)
    {
        if ( this == that ) return true;
        if ( that == null ) return false;
        // Uses instanceof, so subclass instances can compare equal to this type.
        if ( !(that instanceof RetailerType) ) return false;
        RetailerType thatBean = (RetailerType)that;
        // Null on both sides counts as equal; null against a value does not.
        if ( this.mRetailerCode == null ) { if (thatBean.mRetailerCode != null ) return false;} else { if (!this.mRetailerCode.equals(thatBean.mRetailerCode)) return false;}
        if ( this.mRetailerName == null ) { if (thatBean.mRetailerName != null ) return false;} else { if (!this.mRetailerName.equals(thatBean.mRetailerName)) return false;}
        return true;
    }
    
    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // Worked example: with both fields null, the result is 31*(31*1+0)+0 = 961. With
        // retailerCode "a" (hash 97) and retailerName null, it is 31*(31+97)+0 = 3968.
        final int prime = 31;
        int result = 1;
        result = prime * result + (( mRetailerCode == null ) ? 0 : mRetailerCode.hashCode());
        result = prime * result + (( mRetailerName == null ) ? 0 : mRetailerName.hashCode());
        return result;
    }
}
