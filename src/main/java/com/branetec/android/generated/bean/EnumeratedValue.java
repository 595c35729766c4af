package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Enumerated value for attribute.
 * This file is auto-generated from the type defintion xml.  Do not modify
 * by hand.
 */
public class EnumeratedValue extends AllowedValue {

    /**
     * Both fields may stay null when the JSON lacks the keys. toJSON, equals and hashCode all
     * accept null.
     */
    private Long mSupplementalMrchId;
    private String mValue;

    /**
     * Product supplemental id, (if any) related to this enumerated value
     * 
     * @return Long
     */
    @Override
    public Long getSupplementalMrchId() {
        return mSupplementalMrchId;
    }

    /**
     * Product supplemental id, (if any) related to this enumerated value
     * 
     * @param supplementalMrchId
     * 
     * @return EnumeratedValue instance
     */
    @Override
    public EnumeratedValue setSupplementalMrchId(Long supplementalMrchId) {
        mSupplementalMrchId = supplementalMrchId;
        return this;
    }

    /**
     * Enumerated value for attribute, (i.e. Matte, Glossy, ... etc)
     * 
     * @return String
     */
    public String getValue() {
        return mValue;
    }

    /**
     * Enumerated value for attribute, (i.e. Matte, Glossy, ... etc)
     * 
     * @param value
     * 
     * @return EnumeratedValue instance
     */
    public EnumeratedValue setValue(String value) {
        mValue = value;
        return this;
    }

    /**
     * Builds the object from JSONObject.
     * 
     * @param jObj
     * 
     * @return the built object
     * 
     * @throws JSONException
     */
    public static EnumeratedValue newFromJSON(JSONObject jObj)
        throws JSONException {
        // A null input gives null rather than an empty bean.
        return jObj == null
            ? null
            : new EnumeratedValue().setFieldsFromJSON(jObj);
    }

    @Override
    protected EnumeratedValue setFieldsFromJSON(JSONObject jObj)
        throws JSONException {

        // The AllowedValue fields are filled first, then the keys of this type are read from the
        // same object.
        super.setFieldsFromJSON(jObj);

        setSupplementalMrchId(JSONUtils.optLong(jObj, "supplementalMrchId"));
        setValue(JSONUtils.optString(jObj, "value"));

        return this;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        // Starting from the parent's output keeps its keys. The "typeName" written by the parent
        // is then replaced with "enumeratedValue".
        JSONObject jObj = super.toJSON();

        jObj.put("typeName", "enumeratedValue");
        JSONUtils.putLong(jObj, "supplementalMrchId", mSupplementalMrchId);
        JSONUtils.putString(jObj, "value", mValue);

        return jObj;
    }

    /**
     * Two EnumeratedValue objects are considered equal if they are identical in
     * value.
     * 
     * @param o
     *          object to compare
     * 
     * @return true if the passed object is equal in value
     * 
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (o == null) { return false; }
        // instanceof lets a subclass instance compare equal when both fields match, which can make
        // equals asymmetric if a subclass adds fields.
        if (!(o instanceof EnumeratedValue)) { return false; }

        EnumeratedValue other = (EnumeratedValue) o;

        if (mSupplementalMrchId == null) {
            if (other.mSupplementalMrchId != null) { return false; }
        } else if (!mSupplementalMrchId.equals(other.mSupplementalMrchId)) {
            return false;
        }
        if (mValue == null) {
            if (other.mValue != null) { return false; }
        } else if (!mValue.equals(other.mValue)) { return false; }

        return true;
    }

    @Override
    public int hashCode() {
        // This is the usual 31-multiplier combination with null counted as 0. For example, both
        // fields null gives 31 * (31 * 1 + 0) + 0 = 961. It must use the same fields as equals.
        final int prime = 31;
        int result = 1;
        result = prime
            * result
            + ((mSupplementalMrchId == null) ? 0 : mSupplementalMrchId.hashCode());
        result = prime * result + ((mValue == null) ? 0 : mValue.hashCode());
        return result;
    }
}
