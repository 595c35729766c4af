/*
 * Extends Entry with six string fields and hooks them into the same JSON round trip.
 * setFieldsFromJSON calls Entry's version first on the same instance and then reads six more keys.
 * toJSON starts from the object Entry builds, sets typeName to restEndpoints and adds the six
 * keys. newFromJSON is the static way in that creates and fills an instance, while equals and
 * hashCode look only at the six fields declared here.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generated entity bean.
 */
public class RestEndpoints extends Entry {

    /**
     * Unlike ResetPasswordResponse, the endpoint fields here are plain strings, read with
     * optString and written with putString, so no URI conversion takes place.
     */
    private String mUploadEndPoint;
    private String mRequestTokenEndPoint;
    private String mAccessTokenEndPoint;
    private String mAuthorizeEndPoint;
    private String mRestEndpoint;
    private String mPodName;

    /* getters and setters for all fields */

    public String getUploadEndPoint() {
        return mUploadEndPoint;
    }

    /**
     * Setters store the value as given, null included, and return this so calls can chain.
     */
    public RestEndpoints setUploadEndPoint(String uploadEndPoint) {
        mUploadEndPoint = uploadEndPoint;
        return this;
    }

    public String getRequestTokenEndPoint() {
        return mRequestTokenEndPoint;
    }

    public RestEndpoints setRequestTokenEndPoint(String requestTokenEndPoint) {
        mRequestTokenEndPoint = requestTokenEndPoint;
        return this;
    }

    public String getAccessTokenEndPoint() {
        return mAccessTokenEndPoint;
    }

    public RestEndpoints setAccessTokenEndPoint(String accessTokenEndPoint) {
        mAccessTokenEndPoint = accessTokenEndPoint;
        return this;
    }

    public String getAuthorizeEndPoint() {
        return mAuthorizeEndPoint;
    }

    public RestEndpoints setAuthorizeEndPoint(String authorizeEndPoint) {
        mAuthorizeEndPoint = authorizeEndPoint;
        return this;
    }

    public String getRestEndpoint() {
        return mRestEndpoint;
    }

    public RestEndpoints setRestEndpoint(String restEndpoint) {
        mRestEndpoint = restEndpoint;
        return this;
    }

    public String getPodName() {
        return mPodName;
    }

    public RestEndpoints setPodName(String podName) {
        mPodName = podName;
        return this;
    }

    /* new instance from JSON */

    public static RestEndpoints newFromJSON(JSONObject json) throws JSONException {
        // A null object yields null, not an empty instance.
        if (json == null) {
            return null;
        }
        return new RestEndpoints().setFieldsFromJSON(json);
    }

    /* set fields from JSON for this and subclasses */

    @Override
    protected RestEndpoints setFieldsFromJSON(JSONObject json) throws JSONException {
        // The superclass fills its part first on this same object, so after the method returns,
        // the inherited state and the six fields below all come from one JSON object.
        super.setFieldsFromJSON(json);
        setUploadEndPoint(JSONUtils.optString(json, "uploadEndPoint"));
        setRequestTokenEndPoint(JSONUtils.optString(json, "requestTokenEndPoint"));
        setAccessTokenEndPoint(JSONUtils.optString(json, "accessTokenEndPoint"));
        setAuthorizeEndPoint(JSONUtils.optString(json, "authorizeEndPoint"));
        setRestEndpoint(JSONUtils.optString(json, "restEndpoint"));
        setPodName(JSONUtils.optString(json, "podName"));
        return this;
    }

    /* convert to JSON */

    @Override
    public JSONObject toJSON() throws JSONException {
        // Starting from super.toJSON keeps the superclass's keys. JSONObject.put replaces any
        // typeName already present, so the output names restEndpoints.
        JSONObject json = super.toJSON();
        json.put("typeName", "restEndpoints");
        JSONUtils.putString(json, "uploadEndPoint", mUploadEndPoint);
        JSONUtils.putString(json, "requestTokenEndPoint", mRequestTokenEndPoint);
        JSONUtils.putString(json, "accessTokenEndPoint", mAccessTokenEndPoint);
        JSONUtils.putString(json, "authorizeEndPoint", mAuthorizeEndPoint);
        JSONUtils.putString(json, "restEndpoint", mRestEndpoint);
        JSONUtils.putString(json, "podName", mPodName);
        return json;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Matching uses instanceof and compares only the six fields declared here, each null-safe,
        // so inherited state takes no part. The first differing field returns false.
        if (!(obj instanceof RestEndpoints)) {
            return false;
        }

        RestEndpoints other = (RestEndpoints) obj;
        if (mUploadEndPoint == null) {
            if (other.mUploadEndPoint != null) {
                return false;
            }
        } else if (!mUploadEndPoint.equals(other.mUploadEndPoint)) {
            return false;
        }
        if (mRequestTokenEndPoint == null) {
            if (other.mRequestTokenEndPoint != null) {
                return false;
            }
        } else if (!mRequestTokenEndPoint.equals(other.mRequestTokenEndPoint)) {
            return false;
        }
        if (mAccessTokenEndPoint == null) {
            if (other.mAccessTokenEndPoint != null) {
                return false;
            }
        } else if (!mAccessTokenEndPoint.equals(other.mAccessTokenEndPoint)) {
            return false;
        }
        if (mAuthorizeEndPoint == null) {
            if (other.mAuthorizeEndPoint != null) {
                return false;
            }
        } else if (!mAuthorizeEndPoint.equals(other.mAuthorizeEndPoint)) {
            return false;
        }
        if (mRestEndpoint == null) {
            if (other.mRestEndpoint != null) {
                return false;
            }
        } else if (!mRestEndpoint.equals(other.mRestEndpoint)) {
            return false;
        }
        if (mPodName == null) {
            if (other.mPodName != null) {
                return false;
            }
        } else if (!mPodName.equals(other.mPodName)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the same six fields as equals, counting a null field as 0. Example: with all
        // fields null the result is 31^6 = 887503681. If only mPodName is "a" (hash 97), the last
        // step is 31 * 28629151 + 97 = 887503778.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mUploadEndPoint == null) ? 0 : mUploadEndPoint.hashCode());
        result = prime * result + ((mRequestTokenEndPoint == null) ? 0 : mRequestTokenEndPoint.hashCode());
        result = prime * result + ((mAccessTokenEndPoint == null) ? 0 : mAccessTokenEndPoint.hashCode());
        result = prime * result + ((mAuthorizeEndPoint == null) ? 0 : mAuthorizeEndPoint.hashCode());
        result = prime * result + ((mRestEndpoint == null) ? 0 : mRestEndpoint.hashCode());
        result = prime * result + ((mPodName == null) ? 0 : mPodName.hashCode());
        return result;
    }
}
