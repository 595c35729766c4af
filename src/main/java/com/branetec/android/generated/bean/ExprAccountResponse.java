package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

//This file was auto-generated. Do not edit.

public class ExprAccountResponse {

/*
STRING       authCode
*/
    private String mAuthCode;
    public String getAuthCode() {
        return mAuthCode;
    }
    public ExprAccountResponse setAuthCode(String pValue) {
        mAuthCode = pValue;
        return this;
    }

/*
STRING       accessToken
*/
    private String mAccessToken;
    public String getAccessToken() {
        return mAccessToken;
    }
    public ExprAccountResponse setAccessToken(String pValue) {
        mAccessToken = pValue;
        return this;
    }

/*
STRING       access_token
*/
    private String mAccess_token;
    public String getAccess_token() {
        return mAccess_token;
    }
    public ExprAccountResponse setAccess_token(String pValue) {
        mAccess_token = pValue;
        return this;
    }

/*
STRING       accessTokenSecret
*/
    private String mAccessTokenSecret;
    public String getAccessTokenSecret() {
        return mAccessTokenSecret;
    }
    public ExprAccountResponse setAccessTokenSecret(String pValue) {
        mAccessTokenSecret = pValue;
        return this;
    }

/*
STRING       refreshToken
*/
    private String mRefreshToken;
    public String getRefreshToken() {
        return mRefreshToken;
    }
    public ExprAccountResponse setRefreshToken(String pValue) {
        mRefreshToken = pValue;
        return this;
    }

/*
STRING       refresh_token
*/
    private String mRefresh_token;
    public String getRefresh_token() {
        return mRefresh_token;
    }
    public ExprAccountResponse setRefresh_token(String pValue) {
        mRefresh_token = pValue;
        return this;
    }

/*
STRING       expiresIn
*/
    private String mExpiresIn;
    public String getExpiresIn() {
        return mExpiresIn;
    }
    public ExprAccountResponse setExpiresIn(String pValue) {
        mExpiresIn = pValue;
        return this;
    }

/*
STRING       expires_in
*/
    private String mExpires_in;
    public String getExpires_in() {
        return mExpires_in;
    }
    public ExprAccountResponse setExpires_in(String pValue) {
        mExpires_in = pValue;
        return this;
    }

/*
STRING       restEndPoint
*/
    private String mRestEndPoint;
    public String getRestEndPoint() {
        return mRestEndPoint;
    }
    public ExprAccountResponse setRestEndPoint(String pValue) {
        mRestEndPoint = pValue;
        return this;
    }

/*
STRING       uploadEndPoint
*/
    private String mUploadEndPoint;
    public String getUploadEndPoint() {
        return mUploadEndPoint;
    }
    public ExprAccountResponse setUploadEndPoint(String pValue) {
        mUploadEndPoint = pValue;
        return this;
    }

/*
STRING       extAPIEndPoint
*/
    private String mExtAPIEndPoint;
    public String getExtAPIEndPoint() {
        return mExtAPIEndPoint;
    }
    public ExprAccountResponse setExtAPIEndPoint(String pValue) {
        mExtAPIEndPoint = pValue;
        return this;
    }

/*
STRING       rest_end_point
*/
    private String mRest_end_point;
    public String getRest_end_point() {
        return mRest_end_point;
    }
    public ExprAccountResponse setRest_end_point(String pValue) {
        mRest_end_point = pValue;
        return this;
    }

/*
STRING       upload_end_point
*/
    private String mUpload_end_point;
    public String getUpload_end_point() {
        return mUpload_end_point;
    }
    public ExprAccountResponse setUpload_end_point(String pValue) {
        mUpload_end_point = pValue;
        return this;
    }

/*
STRING       extapi_end_point
*/
    private String mExtapi_end_point;
    public String getExtapi_end_point() {
        return mExtapi_end_point;
    }
    public ExprAccountResponse setExtapi_end_point(String pValue) {
        mExtapi_end_point = pValue;
        return this;
    }

/*
STRING       userId
*/
    private String mUserId;
    public String getUserId() {
        return mUserId;
    }
    public ExprAccountResponse setUserId(String pValue) {
        mUserId = pValue;
        return this;
    }

    /*
     * Create am ExprAccountResponse instance and fill in it's properties 
     * from a JSON source object.
     */
    public static ExprAccountResponse newFromJSON(JSONObject pJSON) throws JSONException {
        ExprAccountResponse result = null;
        if (pJSON != null) {
            result = new ExprAccountResponse();
            result.setFieldsFromJSON(pJSON);
        }
        return result;
    }

    protected ExprAccountResponse setFieldsFromJSON(JSONObject pJSON) throws JSONException {
        setAuthCode(JSONUtils.optString(pJSON, "authCode"));
        setAccessToken(JSONUtils.optString(pJSON, "accessToken"));
        setAccess_token(JSONUtils.optString(pJSON, "access_token"));
        setAccessTokenSecret(JSONUtils.optString(pJSON, "accessTokenSecret"));
        setRefreshToken(JSONUtils.optString(pJSON, "refreshToken"));
        setRefresh_token(JSONUtils.optString(pJSON, "refresh_token"));
        setExpiresIn(JSONUtils.optString(pJSON, "expiresIn"));
        setExpires_in(JSONUtils.optString(pJSON, "expires_in"));
        setRestEndPoint(JSONUtils.optString(pJSON, "restEndPoint"));
        setUploadEndPoint(JSONUtils.optString(pJSON, "uploadEndPoint"));
        setExtAPIEndPoint(JSONUtils.optString(pJSON, "extAPIEndPoint"));
        setRest_end_point(JSONUtils.optString(pJSON, "rest_end_point"));
        setUpload_end_point(JSONUtils.optString(pJSON, "upload_end_point"));
        setExtapi_end_point(JSONUtils.optString(pJSON, "extapi_end_point"));
        setUserId(JSONUtils.optString(pJSON, "userId"));

        return this;
    }

    /*
     * Render as an instance of JSONObject.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject result = new JSONObject();
        result.put("typeName", "exprAccountResponse");
        JSONUtils.putString(result, "authCode", mAuthCode);
        JSONUtils.putString(result, "accessToken", mAccessToken);
        JSONUtils.putString(result, "access_token", mAccess_token);
        JSONUtils.putString(result, "accessTokenSecret", mAccessTokenSecret);
        JSONUtils.putString(result, "refreshToken", mRefreshToken);
        JSONUtils.putString(result, "refresh_token", mRefresh_token);
        JSONUtils.putString(result, "expiresIn", mExpiresIn);
        JSONUtils.putString(result, "expires_in", mExpires_in);
        JSONUtils.putString(result, "restEndPoint", mRestEndPoint);
        JSONUtils.putString(result, "uploadEndPoint", mUploadEndPoint);
        JSONUtils.putString(result, "extAPIEndPoint", mExtAPIEndPoint);
        JSONUtils.putString(result, "rest_end_point", mRest_end_point);
        JSONUtils.putString(result, "upload_end_point", mUpload_end_point);
        JSONUtils.putString(result, "extapi_end_point", mExtapi_end_point);
        JSONUtils.putString(result, "userId", mUserId);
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
        if (!(pOther instanceof ExprAccountResponse)) {
            return false;
        }

        ExprAccountResponse o = (ExprAccountResponse) pOther;

        if (mAuthCode == null) {
            if (o.mAuthCode != null) {
                return false;
            }
        } else {
            if (!mAuthCode.equals(o.mAuthCode)) {
                return false;
            }
        }

        if (mAccessToken == null) {
            if (o.mAccessToken != null) {
                return false;
            }
        } else {
            if (!mAccessToken.equals(o.mAccessToken)) {
                return false;
            }
        }

        if (mAccess_token == null) {
            if (o.mAccess_token != null) {
                return false;
            }
        } else {
            if (!mAccess_token.equals(o.mAccess_token)) {
                return false;
            }
        }

        if (mAccessTokenSecret == null) {
            if (o.mAccessTokenSecret != null) {
                return false;
            }
        } else {
            if (!mAccessTokenSecret.equals(o.mAccessTokenSecret)) {
                return false;
            }
        }

        if (mRefreshToken == null) {
            if (o.mRefreshToken != null) {
                return false;
            }
        } else {
            if (!mRefreshToken.equals(o.mRefreshToken)) {
                return false;
            }
        }

        if (mRefresh_token == null) {
            if (o.mRefresh_token != null) {
                return false;
            }
        } else {
            if (!mRefresh_token.equals(o.mRefresh_token)) {
                return false;
            }
        }

        if (mExpiresIn == null) {
            if (o.mExpiresIn != null) {
                return false;
            }
        } else {
            if (!mExpiresIn.equals(o.mExpiresIn)) {
                return false;
            }
        }

        if (mExpires_in == null) {
            if (o.mExpires_in != null) {
                return false;
            }
        } else {
            if (!mExpires_in.equals(o.mExpires_in)) {
                return false;
            }
        }

        if (mRestEndPoint == null) {
            if (o.mRestEndPoint != null) {
                return false;
            }
        } else {
            if (!mRestEndPoint.equals(o.mRestEndPoint)) {
                return false;
            }
        }

        if (mUploadEndPoint == null) {
            if (o.mUploadEndPoint != null) {
                return false;
            }
        } else {
            if (!mUploadEndPoint.equals(o.mUploadEndPoint)) {
                return false;
            }
        }

        if (mExtAPIEndPoint == null) {
            if (o.mExtAPIEndPoint != null) {
                return false;
            }
        } else {
            if (!mExtAPIEndPoint.equals(o.mExtAPIEndPoint)) {
                return false;
            }
        }

        if (mRest_end_point == null) {
            if (o.mRest_end_point != null) {
                return false;
            }
        } else {
            if (!mRest_end_point.equals(o.mRest_end_point)) {
                return false;
            }
        }

        if (mUpload_end_point == null) {
            if (o.mUpload_end_point != null) {
                return false;
            }
        } else {
            if (!mUpload_end_point.equals(o.mUpload_end_point)) {
                return false;
            }
        }

        if (mExtapi_end_point == null) {
            if (o.mExtapi_end_point != null) {
                return false;
            }
        } else {
            if (!mExtapi_end_point.equals(o.mExtapi_end_point)) {
                return false;
            }
        }

        if (mUserId == null) {
            if (o.mUserId != null) {
                return false;
            }
        } else {
            if (!mUserId.equals(o.mUserId)) {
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
        
        result = (prime * result) + ((mAuthCode == null) ? 0 : mAuthCode.hashCode());

        result = (prime * result) + ((mAccessToken == null) ? 0 : mAccessToken.hashCode());

        result = (prime * result) + ((mAccess_token == null) ? 0 : mAccess_token.hashCode());

        result = (prime * result) + ((mAccessTokenSecret == null) ? 0 : mAccessTokenSecret.hashCode());

        result = (prime * result) + ((mRefreshToken == null) ? 0 : mRefreshToken.hashCode());

        result = (prime * result) + ((mRefresh_token == null) ? 0 : mRefresh_token.hashCode());

        result = (prime * result) + ((mExpiresIn == null) ? 0 : mExpiresIn.hashCode());

        result = (prime * result) + ((mExpires_in == null) ? 0 : mExpires_in.hashCode());

        result = (prime * result) + ((mRestEndPoint == null) ? 0 : mRestEndPoint.hashCode());

        result = (prime * result) + ((mUploadEndPoint == null) ? 0 : mUploadEndPoint.hashCode());

        result = (prime * result) + ((mExtAPIEndPoint == null) ? 0 : mExtAPIEndPoint.hashCode());

        result = (prime * result) + ((mRest_end_point == null) ? 0 : mRest_end_point.hashCode());

        result = (prime * result) + ((mUpload_end_point == null) ? 0 : mUpload_end_point.hashCode());

        result = (prime * result) + ((mExtapi_end_point == null) ? 0 : mExtapi_end_point.hashCode());

        result = (prime * result) + ((mUserId == null) ? 0 : mUserId.hashCode());

        return result;
    }

}
