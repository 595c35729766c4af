package com.branetec.internal.core.data;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SFOAuthResponse
{
    /**
     * All values are stored as received, as strings, including expires_in.
     */
    private String  m_accessToken;          /** Token to be used for OAuth authentication/authorization */
    private String  m_expiresIn;
    private String  m_nsUserid;
    private String  m_refreshToken;
    private String  m_restEndpoint;
    private String  m_uploadEndpoint;
    private String  m_userId;
    private String  m_extApiEndpoint;
    private String  m_extApiToken;
    
    
    /**
     * @return the extApiEndpoint
     */
    public String getExtApiEndpoint() {
        return m_extApiEndpoint;
    }


    /**
     * @param extApiEndpoint the extApiEndpoint to set
     */
    public void setExtApiEndpoint(String extApiEndpoint) {
        this.m_extApiEndpoint = extApiEndpoint;
    }


    /**
     * @return the extApiToken
     */
    public String getExtApiToken() {
        return m_extApiToken;
    }


    /**
     * @param extApiToken the extApiToken to set
     */
    public void setExtApiToken(String extApiToken) {
        this.m_extApiToken = extApiToken;
    }


    /**
     * Gets the token to be used for OAuth authentication/authorization
     *
     * @return  The OAuth token
     */
    public String getAccessToken() {
        return this.m_accessToken;
    }


    /**
     * Sets the token to be used for OAuth authentication/authorization
     *
     * @param   a_accessToken   The OAuth token
     * @return  The current object
     */
    public SFOAuthResponse setAccessToken(String a_accessToken) {
        this.m_accessToken = a_accessToken;
        return this;
    }


    /**
     * @return the expiresIn
     */
    public String getExpiresIn() {
        return m_expiresIn;
    }


    /**
     * @param expiresIn the expiresIn to set
     */
    public SFOAuthResponse setExpiresIn(String expiresIn) {
        this.m_expiresIn = expiresIn;
        return this;
    }


    /**
     * @return the namespace userid
     */
    public String getNamespaceUserId() {
        return m_nsUserid;
    }


    /**
     * @param   a_nsUserid   The namespace userid
     */
    public SFOAuthResponse setNamespaceUserId(String a_nsUserid) {
        this.m_nsUserid = a_nsUserid;
        return this;
    }


    /**
     * Gets the token to be used to refresh the OAuth access token
     *
     * @return  The OAuth refresh token
     */
    public String getRefreshToken() {
        return this.m_refreshToken;
    }


    /**
     * Sets the token to be used to refresh the OAuth access token
     *
     * @param   a_refreshToken  The OAuth refresh token
     * @return  The current object
     */
    public SFOAuthResponse setRefreshToken(String a_refreshToken) {
        this.m_refreshToken = a_refreshToken;
        return this;
    }


    /**
     * Gets the rest endpoint
     *
     * @return The rest endpoint
     */
    public String getRestEndpoint() {
        return this.m_restEndpoint;
    }


    /**
     * Sets the rest endpoint.
     *
     * @param   a_restEndpoint  The rest endpoint
     * @return  The current object
     */
    public SFOAuthResponse setRestEndpoint(String a_restEndpoint) {
        this.m_restEndpoint = a_restEndpoint;
        return this;
    }


    /**
     * @return the uploadEndpoint
     */
    public String getUploadEndpoint() {
        return m_uploadEndpoint;
    }


    /**
     * @param uploadEndpoint the uploadEndpoint to set
     */
    public SFOAuthResponse setUploadEndpoint(String uploadEndpoint) {
        this.m_uploadEndpoint = uploadEndpoint;
        return this;
    }


    /**
     * @return the userId
     */
    public String getUserId() {
        return m_userId;
    }


    /**
     * @param userId the userId to set
     */
    public SFOAuthResponse setUserId(String userId) {
        this.m_userId = userId;
        return this;
    }


    /**
     * Creates a new instance from a JSON object
     *
     * @param  a_json JSON object
     * @return SFOAuthResponse instance or null
     */
    public static SFOAuthResponse newFromJSON(JSONObject a_json) throws JSONException {
        // A null JSON object gives null rather than an empty instance.
        return (a_json == null)
                    ? null
                    : new SFOAuthResponse().setFieldsFromJSON(a_json);
    }


    /**
     * Sets the fields of current instance from a JSON object
     *
     * @param  a_json JSON object
     * @return The current SFOAuthResponse instance
     */
    protected SFOAuthResponse setFieldsFromJSON(JSONObject a_json) throws JSONException {
        // Keys map to fields as follows: access_token, expires_in, namespace_userid,
        // refresh_token, rest_end_point, upload_end_point and userid map to their setters;
        // auth_code goes to extApiToken and extapi_end_point to extApiEndpoint.
        this.setAccessToken(JSONUtils.optString(a_json, "access_token"));
        this.setExpiresIn(JSONUtils.optString(a_json, "expires_in"));
        this.setNamespaceUserId(JSONUtils.optString(a_json, "namespace_userid"));
        this.setRefreshToken(JSONUtils.optString(a_json, "refresh_token"));
        this.setRestEndpoint(JSONUtils.optString(a_json, "rest_end_point"));
        this.setUploadEndpoint(JSONUtils.optString(a_json, "upload_end_point"));
        this.setUserId(JSONUtils.optString(a_json, "userid"));
        this.setExtApiToken(JSONUtils.optString(a_json, "auth_code"));
        this.setExtApiEndpoint(JSONUtils.optString(a_json, "extapi_end_point"));
        return this;
    }

}
