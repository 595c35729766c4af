package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

//This file was auto-generated. Do not edit.

public class ForgotPassword extends Entry {

/*
STRING       email
*/
    private String mEmail;
    public String getEmail() {
        return mEmail;
    }
    public ForgotPassword setEmail(String pValue) {
        mEmail = pValue;
        return this;
    }

/*
BOOLEAN      responseCode
*/
    private Boolean mResponseCode;
    public Boolean getResponseCode() {
        return mResponseCode;
    }
    public ForgotPassword setResponseCode(Boolean pValue) {
        mResponseCode = pValue;
        return this;
    }

    /*
     * Create am ForgotPassword instance and fill in it's properties 
     * from a JSON source object.
     */
    public static ForgotPassword newFromJSON(JSONObject pJSON) throws JSONException {
        ForgotPassword result = null;
        if (pJSON != null) {
            result = new ForgotPassword();
            result.setFieldsFromJSON(pJSON);
        }
        return result;
    }

    @Override
    protected ForgotPassword setFieldsFromJSON(JSONObject pJSON) throws JSONException {
        super.setFieldsFromJSON(pJSON);
        setEmail(JSONUtils.optString(pJSON, "email"));
        setResponseCode(JSONUtils.optBoolean(pJSON, "responseCode"));

        return this;
    }

    /*
     * Render as an instance of JSONObject.
     */
    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject result = super.toJSON();
        result.put("typeName", "forgotPassword");
        JSONUtils.putString(result, "email", mEmail);
        JSONUtils.putBoolean(result, "responseCode", mResponseCode);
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
        if (!(pOther instanceof ForgotPassword)) {
            return false;
        }

        ForgotPassword o = (ForgotPassword) pOther;

        if (mEmail == null) {
            if (o.mEmail != null) {
                return false;
            }
        } else {
            if (!mEmail.equals(o.mEmail)) {
                return false;
            }
        }

        if (mResponseCode == null) {
            if (o.mResponseCode != null) {
                return false;
            }
        } else {
            if (!mResponseCode.equals(o.mResponseCode)) {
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
        
        result = (prime * result) + ((mEmail == null) ? 0 : mEmail.hashCode());

        result = (prime * result) + ((mResponseCode == null) ? 0 : mResponseCode.hashCode());

        return result;
    }

}
