/*
 * Holds ten string fields, from name and identity through key and secret, and copies them to and
 * from org.json objects. newFromJSON builds an instance by running setFieldsFromJSON, which reads
 * each field under its own key. toJSON writes the same keys back under the type tag
 * "exprAccountRequest". Setters return this so calls can be chained. equals and hashCode both
 * cover all ten fields, so two instances with the same values match in hash-based collections.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bean for the exprAccountRequest type. This file is auto-generated from the
 * type defintion xml. Do not modify by hand.
 */
public class ExprAccountRequest {

    /**
     * All ten fields start null and change only through the setters. The fill step from JSON also
     * goes through those setters.
     */
    private String mFirstName;
    private String mLastName;
    private String mIdentity;
    private String mPassword;
    private String mCampaignName;
    private String mCountryCode;
    private String mTermsAndConditions;
    private String mSubscription;
    private String mKey;
    private String mSecret;

    public String getFirstName() {
        return mFirstName;
    }

    /**
     * Returning this lets calls chain, e.g. new
     * ExprAccountRequest().setFirstName("A").setLastName("B") yields one object with both fields
     * set.
     */
    public ExprAccountRequest setFirstName(String firstName) {
        mFirstName = firstName;
        return this;
    }

    public String getLastName() {
        return mLastName;
    }

    public ExprAccountRequest setLastName(String lastName) {
        mLastName = lastName;
        return this;
    }

    public String getIdentity() {
        return mIdentity;
    }

    public ExprAccountRequest setIdentity(String identity) {
        mIdentity = identity;
        return this;
    }

    public String getPassword() {
        return mPassword;
    }

    public ExprAccountRequest setPassword(String password) {
        mPassword = password;
        return this;
    }

    public String getCampaignName() {
        return mCampaignName;
    }

    public ExprAccountRequest setCampaignName(String campaignName) {
        mCampaignName = campaignName;
        return this;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public ExprAccountRequest setCountryCode(String countryCode) {
        mCountryCode = countryCode;
        return this;
    }

    public String getTermsAndConditions() {
        return mTermsAndConditions;
    }

    public ExprAccountRequest setTermsAndConditions(String termsAndConditions) {
        mTermsAndConditions = termsAndConditions;
        return this;
    }

    public String getSubscription() {
        return mSubscription;
    }

    public ExprAccountRequest setSubscription(String subscription) {
        mSubscription = subscription;
        return this;
    }

    public String getKey() {
        return mKey;
    }

    public ExprAccountRequest setKey(String key) {
        mKey = key;
        return this;
    }

    public String getSecret() {
        return mSecret;
    }

    public ExprAccountRequest setSecret(String secret) {
        mSecret = secret;
        return this;
    }

    /**
     * Builds the object from JSONObject.
     * 
     * @param jObj
     * @return the built object
     * @throws JSONException
     */
    public static ExprAccountRequest newFromJSON(JSONObject jObj)
        throws JSONException {
        // A null input gives a null result instead of an empty bean, so callers must check the
        // return value before using it.
        return jObj == null
            ? null
            : new ExprAccountRequest().setFieldsFromJSON(jObj);
    }

    /**
     * Each setter call overwrites its field with whatever JSONUtils.optString returns for that
     * key. On an existing instance, any earlier value is replaced even when the new result is
     * null.
     */
    protected ExprAccountRequest setFieldsFromJSON(JSONObject jObj)
        throws JSONException {

        // The keys read here match, one for one, the keys toJSON writes. A renamed key must change
        // in both places or a round trip will lose that field.
        setFirstName(JSONUtils.optString(jObj, "firstName"));
        setLastName(JSONUtils.optString(jObj, "lastName"));
        setIdentity(JSONUtils.optString(jObj, "identity"));
        setPassword(JSONUtils.optString(jObj, "password"));
        setCampaignName(JSONUtils.optString(jObj, "campaignName"));
        setCountryCode(JSONUtils.optString(jObj, "countryCode"));
        setTermsAndConditions(JSONUtils.optString(jObj, "termsAndConditions"));
        setSubscription(JSONUtils.optString(jObj, "subscription"));
        setKey(JSONUtils.optString(jObj, "key"));
        setSecret(JSONUtils.optString(jObj, "secret"));

        return this;
    }

    /**
     * Starts from a fresh JSONObject, so the output holds only the type tag and the ten fields
     * written below, in no particular order.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject jObj = new JSONObject();

        // This tag is not among the names Entry.newFromJSON dispatches on, so this output is read
        // back with this class's own newFromJSON.
        jObj.put("typeName", "exprAccountRequest");
        JSONUtils.putString(jObj, "firstName", mFirstName);
        JSONUtils.putString(jObj, "lastName", mLastName);
        JSONUtils.putString(jObj, "identity", mIdentity);
        // The password and secret values go into the output exactly like the other fields. Any
        // caller that logs or stores this JSON carries them along.
        JSONUtils.putString(jObj, "password", mPassword);
        JSONUtils.putString(jObj, "campaignName", mCampaignName);
        JSONUtils.putString(jObj, "countryCode", mCountryCode);
        JSONUtils.putString(jObj, "termsAndConditions", mTermsAndConditions);
        JSONUtils.putString(jObj, "subscription", mSubscription);
        JSONUtils.putString(jObj, "key", mKey);
        JSONUtils.putString(jObj, "secret", mSecret);
        return jObj;
    }

    /**
     * Two ExprAccountRequest objects are considered equal if they are identical
     * in value.
     * 
     * @param o
     *          object to compare
     * 
     * @return true if the passed object is equal in value
     * 
     */
    @Override
    public boolean equals(Object o) {
        // Checks the same reference first, then null, then type. Because instanceof accepts
        // subclasses, a subclass instance with the same field values compares equal.
        if (this == o) { return true; }
        if (o == null) { return false; }
        if (!(o instanceof ExprAccountRequest)) { return false; }

        ExprAccountRequest other = (ExprAccountRequest) o;

        // Each pair of fields is compared null-aware: two nulls match, while null against a value
        // does not. The first difference returns false, so later fields are never read.
        if (mFirstName == null) {
            if (other.mFirstName != null) { return false; }
        } else if (!mFirstName.equals(other.mFirstName)) { return false; }
        if (mLastName == null) {
            if (other.mLastName != null) { return false; }
        } else if (!mLastName.equals(other.mLastName)) { return false; }
        if (mIdentity == null) {
            if (other.mIdentity != null) { return false; }
        } else if (!mIdentity.equals(other.mIdentity)) { return false; }
        if (mPassword == null) {
            if (other.mPassword != null) { return false; }
        } else if (!mPassword.equals(other.mPassword)) { return false; }
        if (mCampaignName == null) {
            if (other.mCampaignName != null) { return false; }
        } else if (!mCampaignName.equals(other.mCampaignName)) { return false; }
        if (mCountryCode == null) {
            if (other.mCountryCode != null) { return false; }
        } else if (!mCountryCode.equals(other.mCountryCode)) { return false; }
        if (mTermsAndConditions == null) {
            if (other.mTermsAndConditions != null) { return false; }
        } else if (!mTermsAndConditions.equals(other.mTermsAndConditions)) { return false; }
        if (mSubscription == null) {
            if (other.mSubscription != null) { return false; }
        } else if (!mSubscription.equals(other.mSubscription)) { return false; }
        if (mKey == null) {
            if (other.mKey != null) { return false; }
        } else if (!mKey.equals(other.mKey)) { return false; }
        if (mSecret == null) {
            if (other.mSecret != null) { return false; }
        } else if (!mSecret.equals(other.mSecret)) { return false; }

        // Reached only when all ten fields matched.
        return true;
    }

    /**
     * Uses the usual multiply-by-31 scheme over the same ten fields that equals compares, in the
     * same order. This keeps equal objects on equal hashes.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Each step is result = 31 * result + fieldHash, with a null field adding 0. The int
        // arithmetic wraps on overflow from the seventh step on. With all ten fields null the
        // result is 31^10 wrapped to int, which is -1796951359.
        result = prime * result
            + ((mFirstName == null) ? 0 : mFirstName.hashCode());
        result = prime * result
            + ((mLastName == null) ? 0 : mLastName.hashCode());
        result = prime * result
            + ((mIdentity == null) ? 0 : mIdentity.hashCode());
        result = prime * result
            + ((mPassword == null) ? 0 : mPassword.hashCode());
        result = prime * result
            + ((mCampaignName == null) ? 0 : mCampaignName.hashCode());
        result = prime * result
            + ((mCountryCode == null) ? 0 : mCountryCode.hashCode());
        result = prime
            * result
            + ((mTermsAndConditions == null) ? 0 : mTermsAndConditions.hashCode());
        result = prime * result
            + ((mSubscription == null) ? 0 : mSubscription.hashCode());
        result = prime * result + ((mKey == null) ? 0 : mKey.hashCode());
        result = prime * result + ((mSecret == null) ? 0 : mSecret.hashCode());
        return result;
    }
}
