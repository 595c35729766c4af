package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

// PMD:OFF
public class LoginRegisterRestrictedResponse {

    private URI     mOpenSocialEndPoint;
    private URI     mUploadEndPoint;
    private URI     mExternalAPIEndPoint;
    private String  mExternalAPIToken;
    private String  mOAuthToken;
    private String  mOAuthTokenSecret;
    private String  mUserId;
    private String  mOriginalCountryCode;
    private String  mOriginalCobrandName;
    private String  mContextCobrandName;
    private String  mOAuth2RefreshToken;
    private String  mOAuth2AccessToken;
    /**
     * The second set of endpoint and token fields is separate from the first. Each one is read,
     * written and compared under its own JSON key.
     */
    private URI     mOpenSocialEndPoint2;
    private URI     mUploadEndPoint2;
    /**
     * The underscore field names match the JSON keys used in parsing and toJSON, so renaming a
     * field must not change its key string.
     */
    private String  mNon_secure_access_token;
    private String  mAccess_token;
    private String  mRefresh_token;
    private URI     mRest_end_point;

    /**
     * Gets the OpenSocial End Point value of this LoginRegisterRestrictedResponse
     * 
     * @return
     */
    public URI getOpenSocialEndPoint() {

        return mOpenSocialEndPoint;
    }

    /**
     * Sets the OpenSocial End Point value of this LoginRegisterRestrictedResponse
     * 
     * @param value
     */
    public LoginRegisterRestrictedResponse setOpenSocialEndPoint(final URI value) {

        mOpenSocialEndPoint = value;
        return this;
    }

    /**
     * Gets the Upload End Point value of this LoginRegisterRestrictedResponse
     * 
     * @return
     */
    public URI getUploadEndPoint() {

        return mUploadEndPoint;
    }

    /**
     * Sets the Upload End Point value of this LoginRegisterRestrictedResponse
     * 
     * @param value
     */
    public LoginRegisterRestrictedResponse setUploadEndPoint(final URI value) {

        mUploadEndPoint = value;
        return this;
    }

    /**
     * Gets the External API End Point value of this LoginRegisterRestrictedResponse
     * 
     * @return
     */
    public URI getExternalAPIEndPoint() {

        return mExternalAPIEndPoint;
    }

    /**
     * Sets the External API End Point value of this LoginRegisterRestrictedResponse
     * 
     * @param value
     */
    public LoginRegisterRestrictedResponse setExternalAPIEndPoint(final URI value) {

        mExternalAPIEndPoint = value;
        return this;
    }

    /**
     * Gets the External API Token value of this LoginRegisterRestrictedResponse
     * 
     * @return
     */
    public String getExternalAPIToken() {

        return mExternalAPIToken;
    }

    /**
     * Sets the External API Token value of this LoginRegisterRestrictedResponse
     * 
     * @param value
     */
    public LoginRegisterRestrictedResponse setExternalAPIToken(final String value) {

        mExternalAPIToken = value;
        return this;
    }

    /**
     * Gets the OAuth Token value of this LoginRegisterRestrictedResponse
     * 
     * @return
     */
    public String getOAuthToken() {

        return mOAuthToken;
    }

    /**
     * Sets the OAuth Token value of this LoginRegisterRestrictedResponse
     * 
     * @param value
     */
    public LoginRegisterRestrictedResponse setOAuthToken(final String value) {

        mOAuthToken = value;
        return this;
    }

    /**
     * Gets the OAuth Token Secret value of this LoginRegisterRestrictedResponse
     * 
     * @return
     */
    public String getOAuthTokenSecret() {

        return mOAuthTokenSecret;
    }

    /**
     * Sets the OAuth Token Secret value of this LoginRegisterRestrictedResponse
     * 
     * @param value
     */
    public LoginRegisterRestrictedResponse setOAuthTokenSecret(final String value) {

        mOAuthTokenSecret = value;
        return this;
    }

    /**
     * Gets the User Id value of this LoginRegisterRestrictedResponse
     * 
     * @return
     */
    public String getUserId() {

        return mUserId;
    }

    /**
     * Sets the User Id value of this LoginRegisterRestrictedResponse
     * 
     * @param value
     */
    public LoginRegisterRestrictedResponse setUserId(final String value) {

        mUserId = value;
        return this;
    }

    /**
     * Gets the Original Country Code value of this LoginRegisterRestrictedResponse
     * 
     * @return
     */
    public String getOriginalCountryCode() {

        return mOriginalCountryCode;
    }

    /**
     * Sets the Original Country Code value of this LoginRegisterRestrictedResponse
     * 
     * @param value
     */
    public LoginRegisterRestrictedResponse setOriginalCountryCode(final String value) {

        mOriginalCountryCode = value;
        return this;
    }

    /**
     * Gets the Original Cobrand Name value of this LoginRegisterRestrictedResponse
     * 
     * @return
     */
    public String getOriginalCobrandName() {

        return mOriginalCobrandName;
    }

    /**
     * Sets the Original Cobrand Name value of this LoginRegisterRestrictedResponse
     * 
     * @param value
     */
    public LoginRegisterRestrictedResponse setOriginalCobrandName(final String value) {

        mOriginalCobrandName = value;
        return this;
    }

    /**
     * Gets the Context Cobrand Name value of this LoginRegisterRestrictedResponse
     * 
     * @return
     */
    public String getContextCobrandName() {

        return mContextCobrandName;
    }

    /**
     * Sets the Context Cobrand Name value of this LoginRegisterRestrictedResponse
     * 
     * @param value
     */
    public LoginRegisterRestrictedResponse setContextCobrandName(final String value) {

        mContextCobrandName = value;
        return this;
    }

    /**
     * Gets the OAuth2 Refresh Token value of this LoginRegisterRestrictedResponse
     * 
     * @return
     */
    public String getOAuth2RefreshToken() {

        return mOAuth2RefreshToken;
    }

    /**
     * Sets the OAuth2 Refresh Token value of this LoginRegisterRestrictedResponse
     * 
     * @param value
     */
    public LoginRegisterRestrictedResponse setOAuth2RefreshToken(final String value) {

        mOAuth2RefreshToken = value;
        return this;
    }

    /**
     * Gets the OAuth2 Access Token value of this LoginRegisterRestrictedResponse
     * 
     * @return
     */
    public String getOAuth2AccessToken() {

        return mOAuth2AccessToken;
    }

    /**
     * Sets the OAuth2 Access Token value of this LoginRegisterRestrictedResponse
     * 
     * @param value
     */
    public LoginRegisterRestrictedResponse setOAuth2AccessToken(final String value) {

        mOAuth2AccessToken = value;
        return this;
    }

    /**
     * Gets the openSocialEndPoint2 value of this LoginRegisterRestrictedResponse
     * 
     * @return
     */
    public URI getOpenSocialEndPoint2() {

        return mOpenSocialEndPoint2;
    }

    /**
     * Sets the openSocialEndPoint2 value of this LoginRegisterRestrictedResponse
     * 
     * @param value
     */
    public LoginRegisterRestrictedResponse setOpenSocialEndPoint2(final URI value) {

        mOpenSocialEndPoint2 = value;
        return this;
    }

    /**
     * Gets the uploadEndPoint2 value of this LoginRegisterRestrictedResponse
     * 
     * @return
     */
    public URI getUploadEndPoint2() {

        return mUploadEndPoint2;
    }

    /**
     * Sets the uploadEndPoint2 value of this LoginRegisterRestrictedResponse
     * 
     * @param value
     */
    public LoginRegisterRestrictedResponse setUploadEndPoint2(final URI value) {

        mUploadEndPoint2 = value;
        return this;
    }

    /**
     * Gets the non_secure_access_token value of this LoginRegisterRestrictedResponse
     * 
     * @return
     */
    public String getNon_secure_access_token() {

        return mNon_secure_access_token;
    }

    /**
     * Sets the non_secure_access_token value of this LoginRegisterRestrictedResponse
     * 
     * @param value
     */
    public LoginRegisterRestrictedResponse setNon_secure_access_token(final String value) {

        mNon_secure_access_token = value;
        return this;
    }

    /**
     * Gets the access_token value of this LoginRegisterRestrictedResponse
     * 
     * @return
     */
    public String getAccess_token() {

        return mAccess_token;
    }

    /**
     * Sets the access_token value of this LoginRegisterRestrictedResponse
     * 
     * @param value
     */
    public LoginRegisterRestrictedResponse setAccess_token(final String value) {

        mAccess_token = value;
        return this;
    }

    /**
     * Gets the refresh_token value of this LoginRegisterRestrictedResponse
     * 
     * @return
     */
    public String getRefresh_token() {

        return mRefresh_token;
    }

    /**
     * Sets the refresh_token value of this LoginRegisterRestrictedResponse
     * 
     * @param value
     */
    public LoginRegisterRestrictedResponse setRefresh_token(final String value) {

        mRefresh_token = value;
        return this;
    }

    /**
     * Gets the rest_end_point value of this LoginRegisterRestrictedResponse
     * 
     * @return
     */
    public URI getRest_end_point() {

        return mRest_end_point;
    }

    /**
     * Sets the rest_end_point value of this LoginRegisterRestrictedResponse
     * 
     * @param value
     */
    public LoginRegisterRestrictedResponse setRest_end_point(final URI value) {

        mRest_end_point = value;
        return this;
    }

    /**
     * Creates new {@link LoginRegisterRestrictedResponse} from {@link JSONObject}
     * 
     * @return new {@link LoginRegisterRestrictedResponse} or null if <code>json</code> is null
     * @throws JSONException if we cannot interpret the {@link JSONObject}
     */
    public static LoginRegisterRestrictedResponse newFromJSON(final JSONObject json) throws JSONException {

        // A null json returns null rather than an empty response, so callers must check for null
        // before using the result.
        return (json == null) ? null : new LoginRegisterRestrictedResponse()
                .setFieldsFromJSON(json);
    }

    /**
     * Sets fields for {@link LoginRegisterRestrictedResponse} from {@link JSONObject}
     * 
     * @return <code>this</code>
     * @throws JSONException if we cannot interpret the {@link JSONObject}
     */
    protected LoginRegisterRestrictedResponse setFieldsFromJSON(final JSONObject json) throws JSONException {

        // Endpoint keys go through optURI, so a URI field gets whatever that helper returns for
        // malformed or absent text.
        setOpenSocialEndPoint(JSONUtils.optURI(json, "openSocialEndPoint"));
        setUploadEndPoint(JSONUtils.optURI(json, "uploadEndPoint"));
        setExternalAPIEndPoint(JSONUtils.optURI(json, "externalAPIEndPoint"));
        setExternalAPIToken(JSONUtils.optString(json, "externalAPIToken"));
        setOAuthToken(JSONUtils.optString(json, "oAuthToken"));
        setOAuthTokenSecret(JSONUtils.optString(json, "oAuthTokenSecret"));
        setUserId(JSONUtils.optString(json, "userId"));
        setOriginalCountryCode(JSONUtils.optString(json, "originalCountryCode"));
        setOriginalCobrandName(JSONUtils.optString(json, "originalCobrandName"));
        setContextCobrandName(JSONUtils.optString(json, "contextCobrandName"));
        setOAuth2RefreshToken(JSONUtils.optString(json, "oAuth2RefreshToken"));
        setOAuth2AccessToken(JSONUtils.optString(json, "oAuth2AccessToken"));
        setOpenSocialEndPoint2(JSONUtils.optURI(json, "openSocialEndPoint2"));
        setUploadEndPoint2(JSONUtils.optURI(json, "uploadEndPoint2"));
        setNon_secure_access_token(JSONUtils.optString(json, "non_secure_access_token"));
        setAccess_token(JSONUtils.optString(json, "access_token"));
        setRefresh_token(JSONUtils.optString(json, "refresh_token"));
        // Any field left out here stays null from construction, because this method only sets
        // fields and never clears earlier values on its own.
        setRest_end_point(JSONUtils.optURI(json, "rest_end_point"));
        return this;

    }

    /**
     * Returns a new {@link JSONObject} representation of this
     * {@link LoginRegisterRestrictedResponse}
     * 
     * @throws JSONException if we cannot create {@link JSONObject} from data in
     *             {@link LoginRegisterRestrictedResponse}
     */
    public JSONObject toJSON() throws JSONException {

        // A fresh object with no superclass part, unlike bean types that extend Entry.
        final JSONObject json = new JSONObject();
        // The typeName tag is written for identification, but setFieldsFromJSON never reads it.
        json.put("typeName", "loginRegisterRestrictedResponse");
        // URIs and strings use separate put helpers. The helper used for each key should match the
        // opt helper used when parsing it.
        JSONUtils.putURI(json, "openSocialEndPoint", mOpenSocialEndPoint);
        JSONUtils.putURI(json, "uploadEndPoint", mUploadEndPoint);
        JSONUtils.putURI(json, "externalAPIEndPoint", mExternalAPIEndPoint);
        JSONUtils.putString(json, "externalAPIToken", mExternalAPIToken);
        JSONUtils.putString(json, "oAuthToken", mOAuthToken);
        JSONUtils.putString(json, "oAuthTokenSecret", mOAuthTokenSecret);
        JSONUtils.putString(json, "userId", mUserId);
        JSONUtils.putString(json, "originalCountryCode", mOriginalCountryCode);
        JSONUtils.putString(json, "originalCobrandName", mOriginalCobrandName);
        JSONUtils.putString(json, "contextCobrandName", mContextCobrandName);
        JSONUtils.putString(json, "oAuth2RefreshToken", mOAuth2RefreshToken);
        JSONUtils.putString(json, "oAuth2AccessToken", mOAuth2AccessToken);
        JSONUtils.putURI(json, "openSocialEndPoint2", mOpenSocialEndPoint2);
        JSONUtils.putURI(json, "uploadEndPoint2", mUploadEndPoint2);
        JSONUtils.putString(json, "non_secure_access_token", mNon_secure_access_token);
        JSONUtils.putString(json, "access_token", mAccess_token);
        JSONUtils.putString(json, "refresh_token", mRefresh_token);
        JSONUtils.putURI(json, "rest_end_point", mRest_end_point);
        return json;
    }

    @Override
    public int hashCode() {

        final int prime = 31;
        int result = 1;
        result = prime * result + ((mOpenSocialEndPoint == null) ? 0 : mOpenSocialEndPoint.hashCode());
        result = prime * result + ((mUploadEndPoint == null) ? 0 : mUploadEndPoint.hashCode());
        result = prime * result + ((mExternalAPIEndPoint == null) ? 0 : mExternalAPIEndPoint.hashCode());
        result = prime * result + ((mExternalAPIToken == null) ? 0 : mExternalAPIToken.hashCode());
        result = prime * result + ((mOAuthToken == null) ? 0 : mOAuthToken.hashCode());
        result = prime * result + ((mOAuthTokenSecret == null) ? 0 : mOAuthTokenSecret.hashCode());
        result = prime * result + ((mUserId == null) ? 0 : mUserId.hashCode());
        result = prime * result + ((mOriginalCountryCode == null) ? 0 : mOriginalCountryCode.hashCode());
        result = prime * result + ((mOriginalCobrandName == null) ? 0 : mOriginalCobrandName.hashCode());
        result = prime * result + ((mContextCobrandName == null) ? 0 : mContextCobrandName.hashCode());
        result = prime * result + ((mOAuth2RefreshToken == null) ? 0 : mOAuth2RefreshToken.hashCode());
        result = prime * result + ((mOAuth2AccessToken == null) ? 0 : mOAuth2AccessToken.hashCode());
        result = prime * result + ((mOpenSocialEndPoint2 == null) ? 0 : mOpenSocialEndPoint2.hashCode());
        result = prime * result + ((mUploadEndPoint2 == null) ? 0 : mUploadEndPoint2.hashCode());
        result = prime * result + ((mNon_secure_access_token == null) ? 0 : mNon_secure_access_token.hashCode());
        result = prime * result + ((mAccess_token == null) ? 0 : mAccess_token.hashCode());
        result = prime * result + ((mRefresh_token == null) ? 0 : mRefresh_token.hashCode());
        result = prime * result + ((mRest_end_point == null) ? 0 : mRest_end_point.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {

        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // With instanceof, a subclass instance with equal fields compares as equal.
        if (!(obj instanceof LoginRegisterRestrictedResponse)) {
            return false;
        }
        // The fields are compared one at a time, in the same order as in hashCode, and the method
        // returns false at the first mismatch. Two nulls count as equal, but null never equals a
        // non-null value.
        final LoginRegisterRestrictedResponse other = (LoginRegisterRestrictedResponse) obj;
        if (mOpenSocialEndPoint == null) {
            if (other.mOpenSocialEndPoint != null) {
                return false;
            }
        }
        else if (!mOpenSocialEndPoint.equals(other.mOpenSocialEndPoint)) {
            return false;
        }
        if (mUploadEndPoint == null) {
            if (other.mUploadEndPoint != null) {
                return false;
            }
        }
        else if (!mUploadEndPoint.equals(other.mUploadEndPoint)) {
            return false;
        }
        if (mExternalAPIEndPoint == null) {
            if (other.mExternalAPIEndPoint != null) {
                return false;
            }
        }
        else if (!mExternalAPIEndPoint.equals(other.mExternalAPIEndPoint)) {
            return false;
        }
        if (mExternalAPIToken == null) {
            if (other.mExternalAPIToken != null) {
                return false;
            }
        }
        else if (!mExternalAPIToken.equals(other.mExternalAPIToken)) {
            return false;
        }
        if (mOAuthToken == null) {
            if (other.mOAuthToken != null) {
                return false;
            }
        }
        else if (!mOAuthToken.equals(other.mOAuthToken)) {
            return false;
        }
        if (mOAuthTokenSecret == null) {
            if (other.mOAuthTokenSecret != null) {
                return false;
            }
        }
        else if (!mOAuthTokenSecret.equals(other.mOAuthTokenSecret)) {
            return false;
        }
        if (mUserId == null) {
            if (other.mUserId != null) {
                return false;
            }
        }
        else if (!mUserId.equals(other.mUserId)) {
            return false;
        }
        if (mOriginalCountryCode == null) {
            if (other.mOriginalCountryCode != null) {
                return false;
            }
        }
        else if (!mOriginalCountryCode.equals(other.mOriginalCountryCode)) {
            return false;
        }
        if (mOriginalCobrandName == null) {
            if (other.mOriginalCobrandName != null) {
                return false;
            }
        }
        else if (!mOriginalCobrandName.equals(other.mOriginalCobrandName)) {
            return false;
        }
        if (mContextCobrandName == null) {
            if (other.mContextCobrandName != null) {
                return false;
            }
        }
        else if (!mContextCobrandName.equals(other.mContextCobrandName)) {
            return false;
        }
        if (mOAuth2RefreshToken == null) {
            if (other.mOAuth2RefreshToken != null) {
                return false;
            }
        }
        else if (!mOAuth2RefreshToken.equals(other.mOAuth2RefreshToken)) {
            return false;
        }
        if (mOAuth2AccessToken == null) {
            if (other.mOAuth2AccessToken != null) {
                return false;
            }
        }
        else if (!mOAuth2AccessToken.equals(other.mOAuth2AccessToken)) {
            return false;
        }
        if (mOpenSocialEndPoint2 == null) {
            if (other.mOpenSocialEndPoint2 != null) {
                return false;
            }
        }
        else if (!mOpenSocialEndPoint2.equals(other.mOpenSocialEndPoint2)) {
            return false;
        }
        if (mUploadEndPoint2 == null) {
            if (other.mUploadEndPoint2 != null) {
                return false;
            }
        }
        else if (!mUploadEndPoint2.equals(other.mUploadEndPoint2)) {
            return false;
        }
        if (mNon_secure_access_token == null) {
            if (other.mNon_secure_access_token != null) {
                return false;
            }
        }
        else if (!mNon_secure_access_token.equals(other.mNon_secure_access_token)) {
            return false;
        }
        if (mAccess_token == null) {
            if (other.mAccess_token != null) {
                return false;
            }
        }
        else if (!mAccess_token.equals(other.mAccess_token)) {
            return false;
        }
        if (mRefresh_token == null) {
            if (other.mRefresh_token != null) {
                return false;
            }
        }
        else if (!mRefresh_token.equals(other.mRefresh_token)) {
            return false;
        }
        if (mRest_end_point == null) {
            if (other.mRest_end_point != null) {
                return false;
            }
        }
        else if (!mRest_end_point.equals(other.mRest_end_point)) {
            return false;
        }
        // Reaching this point means all eighteen fields matched under the null-aware comparison.
        return true;
    }

}
// PMD:ON
