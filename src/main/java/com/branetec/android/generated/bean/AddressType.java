/*
 * Holds a postal address as nine string fields on top of BaseAddress and converts it to and from
 * org.json objects. newFromJSON builds an empty instance and fills it through setFieldsFromJSON,
 * which lets the parent read its part first and then reads each key here. toJSON starts from the
 * parent's object, tags it with typeName "addressType" and adds the nine keys. Setters return this
 * for chaining, and equals and hashCode cover the same nine fields.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * No constructor is declared, so every field starts null until a setter or setFieldsFromJSON
 * assigns it.
 */
public class AddressType extends BaseAddress {

    private String mName;
    private String mStreet1;
    private String mStreet2;
    private String mStreet3;
    private String mCity;
    private String mProvince;
    /**
     * Its JSON key is spelled "postalCode" in camel case, unlike the all-lower-case keys of the
     * account classes; reading and writing must keep the same spelling.
     */
    private String mPostalCode;
    private String mCountry;
    private String mPhone;

    public String getName() {
        return mName;
    }

    public AddressType setName(String name) {
        mName = name;
        return this;
    }

    public String getStreet1() {
        return mStreet1;
    }

    public AddressType setStreet1(String street1) {
        mStreet1 = street1;
        return this;
    }

    public String getStreet2() {
        return mStreet2;
    }

    public AddressType setStreet2(String street2) {
        mStreet2 = street2;
        return this;
    }

    public String getStreet3() {
        return mStreet3;
    }

    public AddressType setStreet3(String street3) {
        mStreet3 = street3;
        return this;
    }

    public String getCity() {
        return mCity;
    }

    public AddressType setCity(String city) {
        mCity = city;
        return this;
    }

    public String getProvince() {
        return mProvince;
    }

    public AddressType setProvince(String province) {
        mProvince = province;
        return this;
    }

    public String getPostalCode() {
        return mPostalCode;
    }

    public AddressType setPostalCode(String postalCode) {
        mPostalCode = postalCode;
        return this;
    }

    public String getCountry() {
        return mCountry;
    }

    public AddressType setCountry(String country) {
        mCountry = country;
        return this;
    }

    public String getPhone() {
        return mPhone;
    }

    public AddressType setPhone(String phone) {
        mPhone = phone;
        return this;
    }

    /**
     * Null in gives null out instead of throwing, so an absent nested address can be passed
     * straight through.
     */
    public static AddressType newFromJSON(final JSONObject jsonObj) throws JSONException {
        return jsonObj == null ? null : new AddressType().setFieldsFromJSON(jsonObj);
    }

    @Override
    protected AddressType setFieldsFromJSON(final JSONObject jsonObj) throws JSONException {
        // Parent keys are read first; then every setter here runs whether or not its key is
        // present, so a reused instance has all nine fields overwritten.
        super.setFieldsFromJSON(jsonObj);
        setName(JSONUtils.optString(jsonObj, "name"));
        setStreet1(JSONUtils.optString(jsonObj, "street1"));
        setStreet2(JSONUtils.optString(jsonObj, "street2"));
        setStreet3(JSONUtils.optString(jsonObj, "street3"));
        setCity(JSONUtils.optString(jsonObj, "city"));
        setProvince(JSONUtils.optString(jsonObj, "province"));
        setPostalCode(JSONUtils.optString(jsonObj, "postalCode"));
        setCountry(JSONUtils.optString(jsonObj, "country"));
        setPhone(JSONUtils.optString(jsonObj, "phone"));
        return this;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        // Starts from the parent's object; the typeName put next replaces any typeName the parent
        // may have written, since JSONObject.put overwrites an existing key.
        final JSONObject jsonObj = super.toJSON();
        jsonObj.put("typeName", "addressType");
        // Keys match those read in setFieldsFromJSON one to one; renaming a key on only one side
        // breaks the round trip through JSON.
        JSONUtils.putString(jsonObj, "name", mName);
        JSONUtils.putString(jsonObj, "street1", mStreet1);
        JSONUtils.putString(jsonObj, "street2", mStreet2);
        JSONUtils.putString(jsonObj, "street3", mStreet3);
        JSONUtils.putString(jsonObj, "city", mCity);
        JSONUtils.putString(jsonObj, "province", mProvince);
        JSONUtils.putString(jsonObj, "postalCode", mPostalCode);
        JSONUtils.putString(jsonObj, "country", mCountry);
        JSONUtils.putString(jsonObj, "phone", mPhone);
        return jsonObj;
    }

    /**
     * Compares only the nine fields declared here, each null-safely; whatever BaseAddress holds
     * takes no part, so two addresses that differ only in parent state compare equal.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof AddressType))
            return false;
        AddressType other = (AddressType) obj;
        if (mName == null) {
            if (other.mName != null)
                return false;
        } else if (!mName.equals(other.mName))
            return false;
        if (mStreet1 == null) {
            if (other.mStreet1 != null)
                return false;
        } else if (!mStreet1.equals(other.mStreet1))
            return false;
        if (mStreet2 == null) {
            if (other.mStreet2 != null)
                return false;
        } else if (!mStreet2.equals(other.mStreet2))
            return false;
        if (mStreet3 == null) {
            if (other.mStreet3 != null)
                return false;
        } else if (!mStreet3.equals(other.mStreet3))
            return false;
        if (mCity == null) {
            if (other.mCity != null)
                return false;
        } else if (!mCity.equals(other.mCity))
            return false;
        if (mProvince == null) {
            if (other.mProvince != null)
                return false;
        } else if (!mProvince.equals(other.mProvince))
            return false;
        if (mPostalCode == null) {
            if (other.mPostalCode != null)
                return false;
        } else if (!mPostalCode.equals(other.mPostalCode))
            return false;
        if (mCountry == null) {
            if (other.mCountry != null)
                return false;
        } else if (!mCountry.equals(other.mCountry))
            return false;
        if (mPhone == null) {
            if (other.mPhone != null)
                return false;
        } else if (!mPhone.equals(other.mPhone))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Folds each field as result = 31 * result + fieldHash, with null as 0 and int overflow
        // wrapping silently. Order matters, so reordering these lines changes every hash value,
        // and a field added to equals must be added here too to keep equal objects hashing alike.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mName == null) ? 0 : mName.hashCode());
        result = prime * result + ((mStreet1 == null) ? 0 : mStreet1.hashCode());
        result = prime * result + ((mStreet2 == null) ? 0 : mStreet2.hashCode());
        result = prime * result + ((mStreet3 == null) ? 0 : mStreet3.hashCode());
        result = prime * result + ((mCity == null) ? 0 : mCity.hashCode());
        result = prime * result + ((mProvince == null) ? 0 : mProvince.hashCode());
        result = prime * result + ((mPostalCode == null) ? 0 : mPostalCode.hashCode());
        result = prime * result + ((mCountry == null) ? 0 : mCountry.hashCode());
        result = prime * result + ((mPhone == null) ? 0 : mPhone.hashCode());
        return result;
    }

}
