/*
 * Holds values read from a JSON object, six of them as URIs and thirteen as strings, and can write
 * them back out as JSON. newFromJSON creates an instance and fills it through setFieldsFromJSON,
 * which reads one key per field through JSONUtils and stores it with the matching setter. toJSON
 * writes the same keys back, plus a typeName of resetPasswordResponse. equals and hashCode both
 * cover all nineteen fields, so instances with equal values compare and hash alike. The class has
 * no locking and no validation, so each field holds whatever the last setter call stored.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generated entity bean.
 */
public class ResetPasswordResponse {

    /**
     * The field type decides how a value crosses JSON: the six URI fields (this one, the upload,
     * external API, both endpoint-2 fields and rest_end_point) go through optURI and putURI, and
     * the thirteen String fields go through optString and putString.
     */
    private URI mOpenSocialEndPoint;
    private URI mUploadEndPoint;
    private URI mExternalAPIEndPoint;
    private String mExternalAPIToken;
    private String mOAuthToken;
    private String mOAuthTokenSecret;
    private String mUserId;
    private String mOriginalCountryCode;
    private String mOriginalCobrandName;
    private String mContextCobrandName;
    private String mOAuth2RefreshToken;
    private String mOAuth2AccessToken;
    private URI mOpenSocialEndPoint2;
    private URI mUploadEndPoint2;
    /**
     * The underscored names match the JSON keys non_secure_access_token, access_token,
     * refresh_token and rest_end_point exactly, unlike the camel-case fields above.
     */
    private String mNon_secure_access_token;
    private String mAccess_token;
    private String mRefresh_token;
    private URI mRest_end_point;
    private String mStatus;

    /* getters and setters for all fields */

    public URI getOpenSocialEndPoint() {
        return mOpenSocialEndPoint;
    }

    /**
     * Each setter stores the argument as given, null included, and returns this so calls can
     * chain, as in new ResetPasswordResponse().setUserId(id).setStatus(s).
     */
    public ResetPasswordResponse setOpenSocialEndPoint(URI openSocialEndPoint) {
        mOpenSocialEndPoint = openSocialEndPoint;
        return this;
    }

    public URI getUploadEndPoint() {
        return mUploadEndPoint;
    }

    public ResetPasswordResponse setUploadEndPoint(URI uploadEndPoint) {
        mUploadEndPoint = uploadEndPoint;
        return this;
    }

    public URI getExternalAPIEndPoint() {
        return mExternalAPIEndPoint;
    }

    public ResetPasswordResponse setExternalAPIEndPoint(URI externalAPIEndPoint) {
        mExternalAPIEndPoint = externalAPIEndPoint;
        return this;
    }

    public String getExternalAPIToken() {
        return mExternalAPIToken;
    }

    public ResetPasswordResponse setExternalAPIToken(String externalAPIToken) {
        mExternalAPIToken = externalAPIToken;
        return this;
    }

    public String getOAuthToken() {
        return mOAuthToken;
    }

    public ResetPasswordResponse setOAuthToken(String oAuthToken) {
        mOAuthToken = oAuthToken;
        return this;
    }

    public String getOAuthTokenSecret() {
        return mOAuthTokenSecret;
    }

    public ResetPasswordResponse setOAuthTokenSecret(String oAuthTokenSecret) {
        mOAuthTokenSecret = oAuthTokenSecret;
        return this;
    }

    public String getUserId() {
        return mUserId;
    }

    public ResetPasswordResponse setUserId(String userId) {
        mUserId = userId;
        return this;
    }

    public String getOriginalCountryCode() {
        return mOriginalCountryCode;
    }

    public ResetPasswordResponse setOriginalCountryCode(String originalCountryCode) {
        mOriginalCountryCode = originalCountryCode;
        return this;
    }

    public String getOriginalCobrandName() {
        return mOriginalCobrandName;
    }

    public ResetPasswordResponse setOriginalCobrandName(String originalCobrandName) {
        mOriginalCobrandName = originalCobrandName;
        return this;
    }

    public String getContextCobrandName() {
        return mContextCobrandName;
    }

    public ResetPasswordResponse setContextCobrandName(String contextCobrandName) {
        mContextCobrandName = contextCobrandName;
        return this;
    }

    public String getOAuth2RefreshToken() {
        return mOAuth2RefreshToken;
    }

    public ResetPasswordResponse setOAuth2RefreshToken(String oAuth2RefreshToken) {
        mOAuth2RefreshToken = oAuth2RefreshToken;
        return this;
    }

    public String getOAuth2AccessToken() {
        return mOAuth2AccessToken;
    }

    public ResetPasswordResponse setOAuth2AccessToken(String oAuth2AccessToken) {
        mOAuth2AccessToken = oAuth2AccessToken;
        return this;
    }

    public URI getOpenSocialEndPoint2() {
        return mOpenSocialEndPoint2;
    }

    public ResetPasswordResponse setOpenSocialEndPoint2(URI openSocialEndPoint2) {
        mOpenSocialEndPoint2 = openSocialEndPoint2;
        return this;
    }

    public URI getUploadEndPoint2() {
        return mUploadEndPoint2;
    }

    public ResetPasswordResponse setUploadEndPoint2(URI uploadEndPoint2) {
        mUploadEndPoint2 = uploadEndPoint2;
        return this;
    }

    public String getNon_secure_access_token() {
        return mNon_secure_access_token;
    }

    public ResetPasswordResponse setNon_secure_access_token(String non_secure_access_token) {
        mNon_secure_access_token = non_secure_access_token;
        return this;
    }

    public String getAccess_token() {
        return mAccess_token;
    }

    public ResetPasswordResponse setAccess_token(String access_token) {
        mAccess_token = access_token;
        return this;
    }

    public String getRefresh_token() {
        return mRefresh_token;
    }

    public ResetPasswordResponse setRefresh_token(String refresh_token) {
        mRefresh_token = refresh_token;
        return this;
    }

    public URI getRest_end_point() {
        return mRest_end_point;
    }

    public ResetPasswordResponse setRest_end_point(URI rest_end_point) {
        mRest_end_point = rest_end_point;
        return this;
    }

    public String getStatus() {
        return mStatus;
    }

    public ResetPasswordResponse setStatus(String status) {
        mStatus = status;
        return this;
    }

    /* new instance from JSON */

    public static ResetPasswordResponse newFromJSON(JSONObject json) throws JSONException {
        // A null object gives a null result rather than an empty instance, so callers must check
        // the return value.
        if (json == null) {
            return null;
        }
        // setFieldsFromJSON returns the same instance it filled, so its result is the new object;
        // a JSONException it throws passes straight to the caller.
        return new ResetPasswordResponse().setFieldsFromJSON(json);
    }

    /* set fields from JSON for this and subclasses */

    protected ResetPasswordResponse setFieldsFromJSON(JSONObject json) throws JSONException {
        // Each key is looked up on its own, so a missing or mistyped key affects only its own
        // field. What an absent key leaves in a field is whatever JSONUtils.optURI or optString
        // returns. The key strings here must stay identical to those in toJSON for a round trip to
        // restore every field.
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
        setRest_end_point(JSONUtils.optURI(json, "rest_end_point"));
        setStatus(JSONUtils.optString(json, "status"));
        return this;
    }

    /* convert to JSON */

    public JSONObject toJSON() throws JSONException {
        // A fresh object is built on each call, so changing the returned JSON never touches this
        // instance. typeName goes in first, then each field under the same key that
        // setFieldsFromJSON reads. How a null field is written is left to JSONUtils.putURI and
        // putString.
        JSONObject json = new JSONObject();
        json.put("typeName", "resetPasswordResponse");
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
        JSONUtils.putString(json, "status", mStatus);
        return json;
    }

    @Override
    public boolean equals(Object obj) {
        // Same reference returns true before any field is read.
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // instanceof is false for null, so the explicit null test above only returns earlier.
        // instanceof also admits subclass instances, which are then compared on these nineteen
        // fields alone.
        if (!(obj instanceof ResetPasswordResponse)) {
            return false;
        }

        ResetPasswordResponse other = (ResetPasswordResponse) obj;
        // Every field follows the same null-safe pattern: both null counts as a match, one null
        // and one set is a mismatch, and otherwise the field's own equals decides. The first
        // mismatch returns false without checking later fields.
        if (mOpenSocialEndPoint == null) {
            if (other.mOpenSocialEndPoint != null) {
                return false;
            }
        } else if (!mOpenSocialEndPoint.equals(other.mOpenSocialEndPoint)) {
            return false;
        }
        if (mUploadEndPoint == null) {
            if (other.mUploadEndPoint != null) {
                return false;
            }
        } else if (!mUploadEndPoint.equals(other.mUploadEndPoint)) {
            return false;
        }
        if (mExternalAPIEndPoint == null) {
            if (other.mExternalAPIEndPoint != null) {
                return false;
            }
        } else if (!mExternalAPIEndPoint.equals(other.mExternalAPIEndPoint)) {
            return false;
        }
        if (mExternalAPIToken == null) {
            if (other.mExternalAPIToken != null) {
                return false;
            }
        } else if (!mExternalAPIToken.equals(other.mExternalAPIToken)) {
            return false;
        }
        if (mOAuthToken == null) {
            if (other.mOAuthToken != null) {
                return false;
            }
        } else if (!mOAuthToken.equals(other.mOAuthToken)) {
            return false;
        }
        if (mOAuthTokenSecret == null) {
            if (other.mOAuthTokenSecret != null) {
                return false;
            }
        } else if (!mOAuthTokenSecret.equals(other.mOAuthTokenSecret)) {
            return false;
        }
        if (mUserId == null) {
            if (other.mUserId != null) {
                return false;
            }
        } else if (!mUserId.equals(other.mUserId)) {
            return false;
        }
        if (mOriginalCountryCode == null) {
            if (other.mOriginalCountryCode != null) {
                return false;
            }
        } else if (!mOriginalCountryCode.equals(other.mOriginalCountryCode)) {
            return false;
        }
        if (mOriginalCobrandName == null) {
            if (other.mOriginalCobrandName != null) {
                return false;
            }
        } else if (!mOriginalCobrandName.equals(other.mOriginalCobrandName)) {
            return false;
        }
        if (mContextCobrandName == null) {
            if (other.mContextCobrandName != null) {
                return false;
            }
        } else if (!mContextCobrandName.equals(other.mContextCobrandName)) {
            return false;
        }
        if (mOAuth2RefreshToken == null) {
            if (other.mOAuth2RefreshToken != null) {
                return false;
            }
        } else if (!mOAuth2RefreshToken.equals(other.mOAuth2RefreshToken)) {
            return false;
        }
        if (mOAuth2AccessToken == null) {
            if (other.mOAuth2AccessToken != null) {
                return false;
            }
        } else if (!mOAuth2AccessToken.equals(other.mOAuth2AccessToken)) {
            return false;
        }
        if (mOpenSocialEndPoint2 == null) {
            if (other.mOpenSocialEndPoint2 != null) {
                return false;
            }
        } else if (!mOpenSocialEndPoint2.equals(other.mOpenSocialEndPoint2)) {
            return false;
        }
        if (mUploadEndPoint2 == null) {
            if (other.mUploadEndPoint2 != null) {
                return false;
            }
        } else if (!mUploadEndPoint2.equals(other.mUploadEndPoint2)) {
            return false;
        }
        if (mNon_secure_access_token == null) {
            if (other.mNon_secure_access_token != null) {
                return false;
            }
        } else if (!mNon_secure_access_token.equals(other.mNon_secure_access_token)) {
            return false;
        }
        if (mAccess_token == null) {
            if (other.mAccess_token != null) {
                return false;
            }
        } else if (!mAccess_token.equals(other.mAccess_token)) {
            return false;
        }
        if (mRefresh_token == null) {
            if (other.mRefresh_token != null) {
                return false;
            }
        } else if (!mRefresh_token.equals(other.mRefresh_token)) {
            return false;
        }
        if (mRest_end_point == null) {
            if (other.mRest_end_point != null) {
                return false;
            }
        } else if (!mRest_end_point.equals(other.mRest_end_point)) {
            return false;
        }
        if (mStatus == null) {
            if (other.mStatus != null) {
                return false;
            }
        } else if (!mStatus.equals(other.mStatus)) {
            return false;
        }
        // Reached only when all nineteen fields matched.
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the same nineteen fields that equals compares, multiplying by 31 at each step and
        // counting a null field as 0, so equal instances get equal hashes. Example: with every
        // field null, result runs 1, 31, 961 and so on up to 31 to the 19th power, which wraps
        // around in int arithmetic. Because each step multiplies the previous result, swapping the
        // order of two lines changes every hash.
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
        result = prime * result + ((mStatus == null) ? 0 : mStatus.hashCode());
        return result;
    }
}
