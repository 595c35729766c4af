/*
 * Holds the nine string fields of a postal address (name, three street lines, city, province,
 * postal code, country, phone) and moves them to and from org.json objects. The static newFromJSON
 * reads the "typeName" key and hands the object to AddressType or PublisherOrderAddress, whose
 * parsing can call the protected setFieldsFromJSON to fill these fields. toJSON writes each field
 * back under the key it is read from. Setters return this so calls can be chained, and equals and
 * hashCode walk the same nine fields in the same order, so equal objects hash alike.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseAddress {

    /**
     * One of nine nullable address fields; each is set through its setter, filled by
     * setFieldsFromJSON and read directly by toJSON, equals and hashCode.
     */
    private String mName;

    public String getName() {
        return mName;
    }

    /**
     * Returns this typed as BaseAddress, so a setter chain started on a subclass instance yields
     * the base type and needs a cast to reach subclass setters.
     */
    public BaseAddress setName(final String name) {
        mName = name;
        return this;
    }

    private String mStreet1;

    public String getStreet1() {
        return mStreet1;
    }

    public BaseAddress setStreet1(final String street1) {
        mStreet1 = street1;
        return this;
    }

    private String mStreet2;

    public String getStreet2() {
        return mStreet2;
    }

    public BaseAddress setStreet2(final String street2) {
        mStreet2 = street2;
        return this;
    }

    private String mStreet3;

    public String getStreet3() {
        return mStreet3;
    }

    public BaseAddress setStreet3(final String street3) {
        mStreet3 = street3;
        return this;
    }

    private String mCity;

    public String getCity() {
        return mCity;
    }

    public BaseAddress setCity(final String city) {
        mCity = city;
        return this;
    }

    private String mProvince;

    public String getProvince() {
        return mProvince;
    }

    public BaseAddress setProvince(final String province) {
        mProvince = province;
        return this;
    }

    private String mPostalCode;

    public String getPostalCode() {
        return mPostalCode;
    }

    public BaseAddress setPostalCode(final String postalCode) {
        mPostalCode = postalCode;
        return this;
    }

    private String mCountry;

    public String getCountry() {
        return mCountry;
    }

    public BaseAddress setCountry(final String country) {
        mCountry = country;
        return this;
    }

    private String mPhone;

    public String getPhone() {
        return mPhone;
    }

    public BaseAddress setPhone(final String phone) {
        mPhone = phone;
        return this;
    }

    /**
     * Dispatches on the "typeName" key: "addressType" goes to AddressType.newFromJSON and
     * "publisherOrderAddress" to PublisherOrderAddress.newFromJSON. A null object returns null
     * rather than throwing, and any other non-null name throws IllegalArgumentException.
     */
    public static BaseAddress newFromJSON(final JSONObject pJSONObj)
            throws JSONException {
        BaseAddress result = null;
        if (pJSONObj != null) {
            String typeName = JSONUtils.optString(pJSONObj, "typeName");
            // When optString yields null the method skips the dispatch and returns null, so a
            // non-null object can still produce a null result.
            if (typeName != null) {
                if (typeName.equals("addressType")) {
                    result = AddressType.newFromJSON(pJSONObj);
                }else if(typeName.equals("publisherOrderAddress")){
                    result = PublisherOrderAddress.newFromJSON(pJSONObj);
                } else {
                    // The message embeds the name that was read, e.g. "Unexpected type: 'foo'
                    // while parsing BaseAddress".
                    throw new IllegalArgumentException("Unexpected type: '" + typeName + "' while parsing BaseAddress");
                }
            }
        }
        return result;
    }

    /**
     * Copies each field from its same-named JSON key through JSONUtils.optString and returns this,
     * so a subclass factory can write new X().setFieldsFromJSON(obj) and then read its own keys.
     */
    protected BaseAddress setFieldsFromJSON(final JSONObject pJSONObj)
            throws JSONException {
        this.setName(JSONUtils.optString(pJSONObj, "name"));
        this.setStreet1(JSONUtils.optString(pJSONObj, "street1"));
        this.setStreet2(JSONUtils.optString(pJSONObj, "street2"));
        this.setStreet3(JSONUtils.optString(pJSONObj, "street3"));
        this.setCity(JSONUtils.optString(pJSONObj, "city"));
        this.setProvince(JSONUtils.optString(pJSONObj, "province"));
        this.setPostalCode(JSONUtils.optString(pJSONObj, "postalCode"));
        this.setCountry(JSONUtils.optString(pJSONObj, "country"));
        this.setPhone(JSONUtils.optString(pJSONObj, "phone"));

        return this;
    }

    /**
     * Builds a new JSONObject tagged "baseAddress" and writes each field under the same key
     * setFieldsFromJSON reads. A caller that later puts a different "typeName" replaces this tag,
     * since JSONObject.put overwrites an existing key.
     */
    public JSONObject toJSON() throws JSONException {
        final JSONObject result = new JSONObject();
        result.put("typeName", "baseAddress");
        JSONUtils.putString(result, "name", mName);
        JSONUtils.putString(result, "street1", mStreet1);
        JSONUtils.putString(result, "street2", mStreet2);
        JSONUtils.putString(result, "street3", mStreet3);
        JSONUtils.putString(result, "city", mCity);
        JSONUtils.putString(result, "province", mProvince);
        JSONUtils.putString(result, "postalCode", mPostalCode);
        JSONUtils.putString(result, "country", mCountry);
        JSONUtils.putString(result, "phone", mPhone);
        return result;
    }

    /**
     * Compares the nine fields pairwise, treating two nulls as equal, and returns false at the
     * first mismatch. The test is instanceof BaseAddress, so any two instances, whatever their
     * subclass, compare equal when their nine fields match.
     */
    @Override
    public boolean equals(final Object obj) {
        // Stays true only for the same-reference case and for an instance whose fields all match;
        // the null and other-type branches set it false.
        boolean isEquals = true;
        if (this == obj) {
            isEquals = true;
        } else if (obj == null) {
            isEquals = false;
        } else if (obj instanceof BaseAddress) {
            final BaseAddress other = (BaseAddress) obj;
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
        } else {
            isEquals = false;
        }

        return isEquals;
    }

    /**
     * A 31-based fold over the same nine fields that equals checks, with a null field adding 0, so
     * objects equal under equals get the same value. For example, with only name set to a string
     * whose hashCode is h, the result is 31^9 + h*31^8 in int arithmetic, which wraps on overflow.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((mName == null) ? 0 : mName.hashCode());
        result = prime * result
                + ((mStreet1 == null) ? 0 : mStreet1.hashCode());
        result = prime * result
                + ((mStreet2 == null) ? 0 : mStreet2.hashCode());
        result = prime * result
                + ((mStreet3 == null) ? 0 : mStreet3.hashCode());
        result = prime * result
                + ((mCity == null) ? 0 : mCity.hashCode());
        result = prime * result
                + ((mProvince == null) ? 0 : mProvince.hashCode());
        result = prime * result
                + ((mPostalCode == null) ? 0 : mPostalCode.hashCode());
        result = prime * result
                + ((mCountry == null) ? 0 : mCountry.hashCode());
        result = prime * result
                + ((mPhone == null) ? 0 : mPhone.hashCode());

        return result;
    }
}
