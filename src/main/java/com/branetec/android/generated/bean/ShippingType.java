/*
 * Holds one saved shipping address as twelve string fields and converts it to and from org.json
 * objects on top of the Entry base class. newFromJSON creates an empty bean and passes it to
 * setFieldsFromJSON, which lets Entry read its fields first and then reads each address field by a
 * fixed key. toJSON starts from Entry's output, stamps the type name and writes the same keys
 * back, so a parsed bean serialises under identical names. equals and hashCode cover the same
 * twelve fields in the same order.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>GENERATED BEAN for the "shippingType" entity type.
 * An account's saved shipping address.
 */
public class ShippingType extends Entry {

    /**
     * No field has a default, so a new bean has every field null until it is set or parsed.
     */
    private String mOid;
    private String mAccountoid;
    private String mFirstname;
    private String mLastname;
    private String mStreet1;
    private String mStreet2;
    private String mStreet3;
    private String mCity;
    private String mState;
    private String mPostalcode;
    private String mPhone;
    private String mCountry;

    public String getOid() {
        return mOid;
    }

    /**
     * Each setter stores the value as given, with no checks, and returns this so calls can be
     * chained, as in new ShippingType().setCity(a).setState(b).
     */
    public ShippingType setOid(String value) {
        mOid = value;
        return this;
    }

    public String getAccountoid() {
        return mAccountoid;
    }

    public ShippingType setAccountoid(String value) {
        mAccountoid = value;
        return this;
    }

    public String getFirstname() {
        return mFirstname;
    }

    public ShippingType setFirstname(String value) {
        mFirstname = value;
        return this;
    }

    public String getLastname() {
        return mLastname;
    }

    public ShippingType setLastname(String value) {
        mLastname = value;
        return this;
    }

    public String getStreet1() {
        return mStreet1;
    }

    public ShippingType setStreet1(String value) {
        mStreet1 = value;
        return this;
    }

    public String getStreet2() {
        return mStreet2;
    }

    public ShippingType setStreet2(String value) {
        mStreet2 = value;
        return this;
    }

    public String getStreet3() {
        return mStreet3;
    }

    public ShippingType setStreet3(String value) {
        mStreet3 = value;
        return this;
    }

    public String getCity() {
        return mCity;
    }

    public ShippingType setCity(String value) {
        mCity = value;
        return this;
    }

    public String getState() {
        return mState;
    }

    public ShippingType setState(String value) {
        mState = value;
        return this;
    }

    public String getPostalcode() {
        return mPostalcode;
    }

    public ShippingType setPostalcode(String value) {
        mPostalcode = value;
        return this;
    }

    public String getPhone() {
        return mPhone;
    }

    public ShippingType setPhone(String value) {
        mPhone = value;
        return this;
    }

    public String getCountry() {
        return mCountry;
    }

    public ShippingType setCountry(String value) {
        mCountry = value;
        return this;
    }

    public static ShippingType newFromJSON(JSONObject json) throws JSONException {
        // A null input gives null rather than a bean with all fields null.
        return json == null ? null : new ShippingType().setFieldsFromJSON(json);
    }

    @Override
    protected ShippingType setFieldsFromJSON(JSONObject json) throws JSONException {
        // Runs first so that Entry's fields are read before this class adds its own.
        super.setFieldsFromJSON(json);
        // Keys are all lower case, as in "postalcode" and "accountoid". They must match the keys
        // toJSON writes, or a round trip would lose that field.
        setOid(JSONUtils.optString(json, "oid"));
        setAccountoid(JSONUtils.optString(json, "accountoid"));
        setFirstname(JSONUtils.optString(json, "firstname"));
        setLastname(JSONUtils.optString(json, "lastname"));
        setStreet1(JSONUtils.optString(json, "street1"));
        setStreet2(JSONUtils.optString(json, "street2"));
        setStreet3(JSONUtils.optString(json, "street3"));
        setCity(JSONUtils.optString(json, "city"));
        setState(JSONUtils.optString(json, "state"));
        setPostalcode(JSONUtils.optString(json, "postalcode"));
        setPhone(JSONUtils.optString(json, "phone"));
        setCountry(JSONUtils.optString(json, "country"));
        return this;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject json = super.toJSON();
        // Put after super.toJSON, so this value replaces any typeName the base object set.
        json.put("typeName", "shippingType");
        // Every field goes through JSONUtils.putString, so however that helper handles null
        // applies equally to all twelve fields.
        JSONUtils.putString(json, "oid", mOid);
        JSONUtils.putString(json, "accountoid", mAccountoid);
        JSONUtils.putString(json, "firstname", mFirstname);
        JSONUtils.putString(json, "lastname", mLastname);
        JSONUtils.putString(json, "street1", mStreet1);
        JSONUtils.putString(json, "street2", mStreet2);
        JSONUtils.putString(json, "street3", mStreet3);
        JSONUtils.putString(json, "city", mCity);
        JSONUtils.putString(json, "state", mState);
        JSONUtils.putString(json, "postalcode", mPostalcode);
        JSONUtils.putString(json, "phone", mPhone);
        JSONUtils.putString(json, "country", mCountry);
        return json;
    }

    @Override
    public boolean equals(Object obj) {
        // The same instance is equal to itself without any field checks.
        if (this == obj) return true;
        // instanceof also rejects null, so equals(null) returns false here.
        if (!(obj instanceof ShippingType)) return false;
        ShippingType other = (ShippingType) obj;
        // Each line treats two nulls as equal and null versus non-null as different. It returns
        // false at the first differing field, checking in declaration order.
        if (mOid == null ? other.mOid != null : !mOid.equals(other.mOid)) return false;
        if (mAccountoid == null ? other.mAccountoid != null : !mAccountoid.equals(other.mAccountoid)) return false;
        if (mFirstname == null ? other.mFirstname != null : !mFirstname.equals(other.mFirstname)) return false;
        if (mLastname == null ? other.mLastname != null : !mLastname.equals(other.mLastname)) return false;
        if (mStreet1 == null ? other.mStreet1 != null : !mStreet1.equals(other.mStreet1)) return false;
        if (mStreet2 == null ? other.mStreet2 != null : !mStreet2.equals(other.mStreet2)) return false;
        if (mStreet3 == null ? other.mStreet3 != null : !mStreet3.equals(other.mStreet3)) return false;
        if (mCity == null ? other.mCity != null : !mCity.equals(other.mCity)) return false;
        if (mState == null ? other.mState != null : !mState.equals(other.mState)) return false;
        if (mPostalcode == null ? other.mPostalcode != null : !mPostalcode.equals(other.mPostalcode)) return false;
        if (mPhone == null ? other.mPhone != null : !mPhone.equals(other.mPhone)) return false;
        if (mCountry == null ? other.mCountry != null : !mCountry.equals(other.mCountry)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the twelve fields in the same order as equals, so beans that are equal always get
        // equal hashes.
        int result = 1;
        // A null field adds 0. The order matters: if only mOid is set, with hash h, the result
        // starts as 31 + h and is then multiplied by 31 eleven more times, wrapping on int
        // overflow. Moving that value into a different field gives a different hash.
        result = 31 * result + (mOid == null ? 0 : mOid.hashCode());
        result = 31 * result + (mAccountoid == null ? 0 : mAccountoid.hashCode());
        result = 31 * result + (mFirstname == null ? 0 : mFirstname.hashCode());
        result = 31 * result + (mLastname == null ? 0 : mLastname.hashCode());
        result = 31 * result + (mStreet1 == null ? 0 : mStreet1.hashCode());
        result = 31 * result + (mStreet2 == null ? 0 : mStreet2.hashCode());
        result = 31 * result + (mStreet3 == null ? 0 : mStreet3.hashCode());
        result = 31 * result + (mCity == null ? 0 : mCity.hashCode());
        result = 31 * result + (mState == null ? 0 : mState.hashCode());
        result = 31 * result + (mPostalcode == null ? 0 : mPostalcode.hashCode());
        result = 31 * result + (mPhone == null ? 0 : mPhone.hashCode());
        result = 31 * result + (mCountry == null ? 0 : mCountry.hashCode());
        // Not reached early: all twelve steps always run.
        return result;
    }
}
