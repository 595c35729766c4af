/*
 * Entry subtype for a contact: an id, first and last name, email, phone number and a nested
 * AddressType. Parsing lets Entry read its keys, reads the strings by key and builds the address
 * from the "address" sub-object through AddressType.newFromJSON. toJSON reverses this, nesting
 * mAddress.toJSON() under "address". equals and hashCode include the address through AddressType's
 * own equals and hashCode.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactType extends Entry {

    private String mContactId;

    public String getContactId() {
        return mContactId;
    }

    public ContactType setContactId(final String contactId) {
        mContactId = contactId;
        return this;
    }

    private String mFirstName;

    public String getFirstName() {
        return mFirstName;
    }

    public ContactType setFirstName(final String firstName) {
        mFirstName = firstName;
        return this;
    }

    private String mLastName;

    public String getLastName() {
        return mLastName;
    }

    public ContactType setLastName(final String lastName) {
        mLastName = lastName;
        return this;
    }

    private String mEmail;

    public String getEmail() {
        return mEmail;
    }

    public ContactType setEmail(final String email) {
        mEmail = email;
        return this;
    }

    /**
     * Held by reference: setAddress stores the given instance and getAddress returns that same
     * instance, so changes made through either are seen by this contact.
     */
    private AddressType mAddress;

    public AddressType getAddress() {
        return mAddress;
    }

    public ContactType setAddress(final AddressType address) {
        mAddress = address;
        return this;
    }

    private String mPhoneNumber;

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public ContactType setPhoneNumber(final String phoneNumber) {
        mPhoneNumber = phoneNumber;
        return this;
    }

    public static ContactType newFromJSON(final JSONObject pJSONObj)
            throws JSONException {
        // A null object yields null; otherwise a new contact is filled by the chained call.
        return pJSONObj == null ? null : new ContactType()
                .setFieldsFromJSON(pJSONObj);
    }

    protected ContactType setFieldsFromJSON(final JSONObject pJSONObj)
            throws JSONException {
        // Runs first so Entry's fields are set before the contact's own keys are read.
        super.setFieldsFromJSON(pJSONObj);

        this.setContactId(JSONUtils.optString(pJSONObj, "contactId"));
        this.setFirstName(JSONUtils.optString(pJSONObj, "firstName"));
        this.setLastName(JSONUtils.optString(pJSONObj, "lastName"));
        this.setEmail(JSONUtils.optString(pJSONObj, "email"));
        // Parsing of the sub-object is delegated to AddressType, and whatever it returns is stored
        // as the address.
        this.setAddress(AddressType.newFromJSON(JSONUtils
                .optJSONObject(pJSONObj, "address")));
        this.setPhoneNumber(JSONUtils.optString(pJSONObj, "phoneNumber"));

        return this;
    }

    public JSONObject toJSON() throws JSONException {
        final JSONObject result = super.toJSON();

        // Put after super.toJSON() so this tag replaces the parent's in the same object.
        result.put("typeName", "contactType");
        JSONUtils.putString(result, "contactId", mContactId);
        JSONUtils.putString(result, "firstName", mFirstName);
        JSONUtils.putString(result, "lastName", mLastName);
        JSONUtils.putString(result, "email", mEmail);
        // Guarded so a null address writes no "address" key and toJSON is never called on null.
        if (mAddress != null) {
            result.put("address", mAddress.toJSON());
        }
        JSONUtils.putString(result, "phoneNumber", mPhoneNumber);
        return result;
    }

    /**
     * Compares the five strings and the address in declared order, with two nulls counting as a
     * match, and returns false at the first mismatch. Inherited Entry fields are not compared.
     */
    @Override
    public boolean equals(final Object obj) {
        boolean isEquals = true;
        if (this == obj) {
            isEquals = true;
        } else if (obj == null) {
            isEquals = false;
        } else if (obj instanceof ContactType) {
            final ContactType other = (ContactType) obj;
            if (mContactId == null) {
                if (other.mContactId != null)
                    return false;
            } else if (!mContactId.equals(other.mContactId))
                return false;
            if (mFirstName == null) {
                if (other.mFirstName != null)
                    return false;
            } else if (!mFirstName.equals(other.mFirstName))
                return false;
            if (mLastName == null) {
                if (other.mLastName != null)
                    return false;
            } else if (!mLastName.equals(other.mLastName))
                return false;
            if (mEmail == null) {
                if (other.mEmail != null)
                    return false;
            } else if (!mEmail.equals(other.mEmail))
                return false;
            // The address comparison goes through AddressType.equals, so how deep it goes depends
            // on that class.
            if (mAddress == null) {
                if (other.mAddress != null)
                    return false;
            } else if (!mAddress.equals(other.mAddress))
                return false;
            if (mPhoneNumber == null) {
                if (other.mPhoneNumber != null)
                    return false;
            } else if (!mPhoneNumber.equals(other.mPhoneNumber))
                return false;
        } else {
            isEquals = false;
        }

        return isEquals;
    }

    /**
     * Folds the same six fields as equals, so equal contacts hash alike. With every field null the
     * result is 31^6 = 887503681.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((mContactId == null) ? 0 : mContactId.hashCode());
        result = prime * result
                + ((mFirstName == null) ? 0 : mFirstName.hashCode());
        result = prime * result
                + ((mLastName == null) ? 0 : mLastName.hashCode());
        result = prime * result
                + ((mEmail == null) ? 0 : mEmail.hashCode());
        result = prime * result
                + ((mAddress == null) ? 0 : mAddress.hashCode());
        result = prime * result
                + ((mPhoneNumber == null) ? 0 : mPhoneNumber.hashCode());

        return result;
    }
}
