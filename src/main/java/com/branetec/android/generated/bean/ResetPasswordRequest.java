/*
 * Holds an email and three password strings for a password reset and maps them to and from
 * org.json objects. newFromJSON returns null for null input, or else a new instance filled by
 * setFieldsFromJSON from the keys email, tempPassword, password and confirmPassword. toJSON writes
 * those keys back plus a "typeName" tag. equals and hashCode cover all four fields in the same
 * order.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * No constructor is declared, so every field starts null; each setter returns this so a request
 * can be built in one chained expression.
 */
public class ResetPasswordRequest {
    private String mEmail;
    private String mTempPassword;
    private String mPassword;
    private String mConfirmPassword;

    public String getEmail() {
        return mEmail;
    }

    public ResetPasswordRequest setEmail(String data) {
        mEmail = data;
        return this;
    }

    public String getTempPassword() {
        return mTempPassword;
    }

    public ResetPasswordRequest setTempPassword(String data) {
        mTempPassword = data;
        return this;
    }

    public String getPassword() {
        return mPassword;
    }

    public ResetPasswordRequest setPassword(String data) {
        mPassword = data;
        return this;
    }

    public String getConfirmPassword() {
        return mConfirmPassword;
    }

    public ResetPasswordRequest setConfirmPassword(String data) {
        mConfirmPassword = data;
        return this;
    }

    /** Create a ResetPasswordRequest.
     * @return The ResetPasswordRequest or null if JSONObject is null. */
    public static ResetPasswordRequest newFromJSON(JSONObject data) 
            throws JSONException {
        // Null input yields null, never a request with all fields null.
        if (data != null) {
            return new ResetPasswordRequest().setFieldsFromJSON(data);
        }
        return null;
    }

    protected ResetPasswordRequest setFieldsFromJSON(JSONObject data) 
            throws JSONException {

        // Each value is whatever JSONUtils.optString returns for its key, so handling of an absent
        // key is decided there.
        setEmail(JSONUtils.optString(data, "email"));

        setTempPassword(JSONUtils.optString(data, "tempPassword"));

        setPassword(JSONUtils.optString(data, "password"));

        // The two new-password values are stored as read; nothing in this class compares them with
        // each other.
        setConfirmPassword(JSONUtils.optString(data, "confirmPassword"));
        return this;
    }

    /** Convert this ResetPasswordRequest to a JSONObject.
     * @return The JSONObject.
     * @throws JSONException If the members of this class do not all conform
     * to valid JSON. */
    public JSONObject toJSON() throws JSONException {
        JSONObject data = new JSONObject();

        // Fixed type tag written before the fields; setFieldsFromJSON does not read it.
        data.put("typeName", "resetPasswordRequest");

        // The key names match those read in setFieldsFromJSON, so toJSON output can go back
        // through newFromJSON.
        JSONUtils.putString(data, "email", mEmail);
        JSONUtils.putString(data, "tempPassword", mTempPassword);
        JSONUtils.putString(data, "password", mPassword);
        JSONUtils.putString(data, "confirmPassword", mConfirmPassword);
        return data;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }

        if (o == null) {
            return false;
        }

        // instanceof also accepts subclass instances.
        if (!(o instanceof ResetPasswordRequest)) {
            return false;
        }

        ResetPasswordRequest r = (ResetPasswordRequest) o;

        // Each field is compared null-safely: two nulls match, a single null fails, otherwise
        // String.equals decides case-sensitively, and the first mismatch returns false.
        if (mEmail == null) {
            if (r.mEmail != null) {
                return false;
            }
        } 
        else if (!mEmail.equals(r.mEmail)) {
            return false;
        }

        if (mTempPassword == null) {
            if (r.mTempPassword != null) {
                return false;
            }
        } 
        else if (!mTempPassword.equals(r.mTempPassword)) {
            return false;
        }

        if (mPassword == null) {
            if (r.mPassword != null) {
                return false;
            }
        } 
        else if (!mPassword.equals(r.mPassword)) {
            return false;
        }

        if (mConfirmPassword == null) {
            if (r.mConfirmPassword != null) {
                return false;
            }
        } 
        else if (!mConfirmPassword.equals(r.mConfirmPassword)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the fields as result = 31 * result + h, with null counting as 0, in the same
        // order as equals. Example: with all fields null, result goes 1, 31, 961, 29791, 923521.
        final int prime = 31;

        int result = 1;

        result = prime * result + ((mEmail == null) ? 0 : mEmail.hashCode());

        result = prime * result + ((mTempPassword == null) ? 0 : mTempPassword.hashCode());

        result = prime * result + ((mPassword == null) ? 0 : mPassword.hashCode());

        result = prime * result + ((mConfirmPassword == null) ? 0 : mConfirmPassword.hashCode());
        return result;
    }
}
