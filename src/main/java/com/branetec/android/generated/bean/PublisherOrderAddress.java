/*
 * Holds one address as ten nullable fields, converts it to and from org.json objects, and compares
 * instances by value. newFromJSON creates an empty instance and fills it through
 * setFieldsFromJSON, which first lets BaseAddress read its own keys and then reads each key
 * declared here through JSONUtils. toJSON runs the same path in reverse, starting from the object
 * BaseAddress builds. The setters return this so calls can be chained, as the factory does. equals
 * and hashCode walk the same ten fields in the same order, so instances that compare equal also
 * hash alike.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The text-field setters override BaseAddress but narrow the return type to this class, so a chain
 * of setter calls started on a PublisherOrderAddress keeps its concrete type.
 */
public class PublisherOrderAddress extends BaseAddress {
    private String mName;
    private String mStreet1;
    private String mStreet2;
    private String mStreet3;
    private String mCity;
    private String mProvince;
    private String mPostalCode;
    private String mCountry;
    private String mPhone;
    /**
     * Boxed Long so an absent id can be held as null and told apart from any number; equals and
     * hashCode treat null as a value of its own.
     */
    private Long mAddressId;


    @Override
    public String getName() {
        return mName;
    }

    @Override
    public PublisherOrderAddress setName(String name) {
        mName = name;
        return this;
    }

    @Override
    public String getStreet1() {
        return mStreet1;
    }

    @Override
    public PublisherOrderAddress setStreet1(String street1) {
        mStreet1 = street1;
        return this;
    }

    @Override
    public String getStreet2() {
        return mStreet2;
    }

    @Override
    public PublisherOrderAddress setStreet2(String street2) {
        mStreet2 = street2;
        return this;
    }

    @Override
    public String getStreet3() {
        return mStreet3;
    }

    @Override
    public PublisherOrderAddress setStreet3(String street3) {
        mStreet3 = street3;
        return this;
    }

    @Override
    public String getCity() {
        return mCity;
    }

    @Override
    public PublisherOrderAddress setCity(String city) {
        mCity = city;
        return this;
    }

    @Override
    public String getProvince() {
        return mProvince;
    }

    @Override
    public PublisherOrderAddress setProvince(String province) {
        mProvince = province;
        return this;
    }

    @Override
    public String getPostalCode() {
        return mPostalCode;
    }

    @Override
    public PublisherOrderAddress setPostalCode(String postalCode) {
        mPostalCode = postalCode;
        return this;
    }

    @Override
    public String getCountry() {
        return mCountry;
    }

    @Override
    public PublisherOrderAddress setCountry(String country) {
        mCountry = country;
        return this;
    }

    @Override
    public String getPhone() {
        return mPhone;
    }

    @Override
    public PublisherOrderAddress setPhone(String phone) {
        mPhone = phone;
        return this;
    }

    public Long getAddressId() {
        return mAddressId;
    }

    public PublisherOrderAddress setAddressId(Long addressId) {
        mAddressId = addressId;
        return this;
    }

    /**
     * A null object yields null instead of an empty address, so callers must check the result; a
     * JSONException raised while reading a key reaches the caller and no partly filled instance is
     * returned.
     */
    public static PublisherOrderAddress newFromJSON(JSONObject jsonBean) throws JSONException {
        if (jsonBean == null) {
            return null;
        }
        return new PublisherOrderAddress().setFieldsFromJSON(jsonBean);
    }

    @Override
    protected PublisherOrderAddress setFieldsFromJSON(JSONObject jsonBean) throws JSONException {
        // Base-class keys are read first, so the setters below run last on this instance.
        super.setFieldsFromJSON(jsonBean);

        // Each setter runs whether or not its key is present, so on a reused instance every field
        // is replaced by whatever JSONUtils.optString yields, never merged with the old value.
        setName(JSONUtils.optString(jsonBean, "name"));
        setStreet1(JSONUtils.optString(jsonBean, "street1"));
        setStreet2(JSONUtils.optString(jsonBean, "street2"));
        setStreet3(JSONUtils.optString(jsonBean, "street3"));
        setCity(JSONUtils.optString(jsonBean, "city"));
        setProvince(JSONUtils.optString(jsonBean, "province"));
        setPostalCode(JSONUtils.optString(jsonBean, "postalCode"));
        setCountry(JSONUtils.optString(jsonBean, "country"));
        setPhone(JSONUtils.optString(jsonBean, "phone"));
        // The key names here must stay identical to those written by toJSON for a round trip to
        // restore the same values.
        setAddressId(JSONUtils.optLong(jsonBean, "addressId"));
        return this;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        // Starts from the object the base class fills, so the keys below are added alongside the
        // inherited ones.
        JSONObject jsonBean = super.toJSON();

        // JSONObject.put replaces an existing key, so this typeName wins over any value
        // BaseAddress may have written under the same key.
        jsonBean.put("typeName", "publisherOrderAddress");
        JSONUtils.putString(jsonBean, "name", mName);
        JSONUtils.putString(jsonBean, "street1", mStreet1);
        JSONUtils.putString(jsonBean, "street2", mStreet2);
        JSONUtils.putString(jsonBean, "street3", mStreet3);
        JSONUtils.putString(jsonBean, "city", mCity);
        JSONUtils.putString(jsonBean, "province", mProvince);
        JSONUtils.putString(jsonBean, "postalCode", mPostalCode);
        JSONUtils.putString(jsonBean, "country", mCountry);
        JSONUtils.putString(jsonBean, "phone", mPhone);
        JSONUtils.putLong(jsonBean, "addressId", mAddressId);
        return jsonBean;
    }

    /**
     * Compares only the ten fields declared here, with null equal only to null; super.equals is
     * not called, so two addresses that differ only in base-class state compare equal. Because the
     * type test uses instanceof, a subclass instance can compare equal to a plain one.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof PublisherOrderAddress)) {
            return false;
        }
        PublisherOrderAddress other = (PublisherOrderAddress) obj;
        // Each block returns false at the first field that differs, so later fields are not
        // examined; the field order matches hashCode.
        if (mName == null) {
            if (other.mName != null)
                return false;
        }
        else if (!mName.equals(other.mName))
            return false;
        if (mStreet1 == null) {
            if (other.mStreet1 != null)
                return false;
        }
        else if (!mStreet1.equals(other.mStreet1))
            return false;
        if (mStreet2 == null) {
            if (other.mStreet2 != null)
                return false;
        }
        else if (!mStreet2.equals(other.mStreet2))
            return false;
        if (mStreet3 == null) {
            if (other.mStreet3 != null)
                return false;
        }
        else if (!mStreet3.equals(other.mStreet3))
            return false;
        if (mCity == null) {
            if (other.mCity != null)
                return false;
        }
        else if (!mCity.equals(other.mCity))
            return false;
        if (mProvince == null) {
            if (other.mProvince != null)
                return false;
        }
        else if (!mProvince.equals(other.mProvince))
            return false;
        if (mPostalCode == null) {
            if (other.mPostalCode != null)
                return false;
        }
        else if (!mPostalCode.equals(other.mPostalCode))
            return false;
        if (mCountry == null) {
            if (other.mCountry != null)
                return false;
        }
        else if (!mCountry.equals(other.mCountry))
            return false;
        if (mPhone == null) {
            if (other.mPhone != null)
                return false;
        }
        else if (!mPhone.equals(other.mPhone))
            return false;
        if (mAddressId == null) {
            if (other.mAddressId != null)
                return false;
        }
        else if (!mAddressId.equals(other.mAddressId))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // result starts at 1 and each step is 31 times the previous result plus the field hash, or
        // 0 for null. With mName and mStreet1 both null, result goes 1, 31, 961. On later steps
        // int overflow wraps silently, and the wrapped value is still a usable hash.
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
        result = prime * result + ((mAddressId == null) ? 0 : mAddressId.hashCode());
        return result;
    }

}
