/*
 * Holds an account record as string fields, a list of identity strings and one nested Accountdata,
 * and converts it to and from org.json objects. newFromJSON builds an empty instance and fills it
 * through setFieldsFromJSON, which lets the Entry parent read its part first and then reads each
 * key of this class. toJSON goes the other way, starting from the parent's object and adding this
 * class's keys. Setters return this so calls can be chained. equals and hashCode look at the same
 * fourteen fields, so equal objects hash alike.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All values, including lastlogin, created and lastupdate, are stored as the raw strings read from
 * JSON; nothing here parses or validates them.
 */
public class AccountType extends Entry {

    private String mOid;
    private String mLanguage;
    private String mCountry;
    private String mLastlogin;
    private String mCreated;
    private String mLastupdate;
    private String mFirstname;
    private String mLastname;
    /**
     * Starts as an empty ArrayList from the constructor, but setIdentitiesList and
     * setFieldsFromJSON replace it by reference, so it holds whatever list those are given, null
     * included.
     */
    private List<String> mIdentities;
    private String mSalutation;
    private String mCustomersegment;
    private String mHomecontext;
    private String mPhone;
    private Accountdata mAccountdata;

    public AccountType() {
        super();
        // Gives addIdentities a list to append to on a freshly built object; without it the first
        // add would throw NullPointerException.
        mIdentities = new ArrayList<String>();
    }

    public String getOid() {
        return mOid;
    }

    public AccountType setOid(String oid) {
        mOid = oid;
        return this;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public AccountType setLanguage(String language) {
        mLanguage = language;
        return this;
    }

    public String getCountry() {
        return mCountry;
    }

    public AccountType setCountry(String country) {
        mCountry = country;
        return this;
    }

    public String getLastlogin() {
        return mLastlogin;
    }

    public AccountType setLastlogin(String lastlogin) {
        mLastlogin = lastlogin;
        return this;
    }

    public String getCreated() {
        return mCreated;
    }

    public AccountType setCreated(String created) {
        mCreated = created;
        return this;
    }

    public String getLastupdate() {
        return mLastupdate;
    }

    public AccountType setLastupdate(String lastupdate) {
        mLastupdate = lastupdate;
        return this;
    }

    public String getFirstname() {
        return mFirstname;
    }

    public AccountType setFirstname(String firstname) {
        mFirstname = firstname;
        return this;
    }

    public String getLastname() {
        return mLastname;
    }

    public AccountType setLastname(String lastname) {
        mLastname = lastname;
        return this;
    }

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes show up in this
     * object, its toJSON output and its hashCode.
     */
    public List<String> getIdentitiesList() {
        return mIdentities;
    }

    /**
     * Keeps the caller's list by reference, so later changes on either side are shared; passing
     * null makes a later addIdentities throw NullPointerException.
     */
    public AccountType setIdentitiesList(List<String> identities) {
        mIdentities = identities;
        return this;
    }

    /**
     * Appends to whichever list is current and keeps duplicates, so adding "a" twice yields ["a",
     * "a"].
     */
    public AccountType addIdentities(String identity) {
        mIdentities.add(identity);
        return this;
    }

    public String getSalutation() {
        return mSalutation;
    }

    public AccountType setSalutation(String salutation) {
        mSalutation = salutation;
        return this;
    }

    public String getCustomersegment() {
        return mCustomersegment;
    }

    public AccountType setCustomersegment(String customersegment) {
        mCustomersegment = customersegment;
        return this;
    }

    public String getHomecontext() {
        return mHomecontext;
    }

    public AccountType setHomecontext(String homecontext) {
        mHomecontext = homecontext;
        return this;
    }

    public String getPhone() {
        return mPhone;
    }

    public AccountType setPhone(String phone) {
        mPhone = phone;
        return this;
    }

    public Accountdata getAccountdata() {
        return mAccountdata;
    }

    public AccountType setAccountdata(Accountdata accountdata) {
        mAccountdata = accountdata;
        return this;
    }

    /**
     * A null input gives null rather than an exception, which lets callers pass an optional nested
     * object straight through, as setFieldsFromJSON does for accountdata.
     */
    public static AccountType newFromJSON(final JSONObject jsonObj) throws JSONException {
        return jsonObj == null ? null : new AccountType().setFieldsFromJSON(jsonObj);
    }

    @Override
    protected AccountType setFieldsFromJSON(final JSONObject jsonObj) throws JSONException {
        // The parent reads its own keys first; then every setter below runs whether or not its key
        // is present, so on a reused instance each field here is overwritten and nothing carries
        // over from before.
        super.setFieldsFromJSON(jsonObj);
        setOid(JSONUtils.optString(jsonObj, "oid"));
        setLanguage(JSONUtils.optString(jsonObj, "language"));
        setCountry(JSONUtils.optString(jsonObj, "country"));
        setLastlogin(JSONUtils.optString(jsonObj, "lastlogin"));
        setCreated(JSONUtils.optString(jsonObj, "created"));
        setLastupdate(JSONUtils.optString(jsonObj, "lastupdate"));
        setFirstname(JSONUtils.optString(jsonObj, "firstname"));
        setLastname(JSONUtils.optString(jsonObj, "lastname"));
        setIdentitiesList(JSONUtils.optStringList(jsonObj, "identities"));
        setSalutation(JSONUtils.optString(jsonObj, "salutation"));
        setCustomersegment(JSONUtils.optString(jsonObj, "customersegment"));
        setHomecontext(JSONUtils.optString(jsonObj, "homecontext"));
        setPhone(JSONUtils.optString(jsonObj, "phone"));
        // When the lookup yields null, newFromJSON returns null and mAccountdata is cleared;
        // otherwise a fresh Accountdata is built from the nested object.
        Accountdata accountdata = Accountdata.newFromJSON(JSONUtils.optJSONObject(jsonObj, "accountdata"));
        setAccountdata(accountdata);
        return this;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        // Starts from the parent's object; the typeName put next replaces any typeName the parent
        // may have written, since JSONObject.put overwrites an existing key.
        final JSONObject jsonObj = super.toJSON();
        jsonObj.put("typeName", "accountType");
        // Key names here match those read in setFieldsFromJSON one to one, so renaming a key on
        // only one side breaks the round trip through JSON; typeName is written but never read
        // back here.
        JSONUtils.putString(jsonObj, "oid", mOid);
        JSONUtils.putString(jsonObj, "language", mLanguage);
        JSONUtils.putString(jsonObj, "country", mCountry);
        JSONUtils.putString(jsonObj, "lastlogin", mLastlogin);
        JSONUtils.putString(jsonObj, "created", mCreated);
        JSONUtils.putString(jsonObj, "lastupdate", mLastupdate);
        JSONUtils.putString(jsonObj, "firstname", mFirstname);
        JSONUtils.putString(jsonObj, "lastname", mLastname);
        JSONUtils.putStringList(jsonObj, "identities", mIdentities);
        JSONUtils.putString(jsonObj, "salutation", mSalutation);
        JSONUtils.putString(jsonObj, "customersegment", mCustomersegment);
        JSONUtils.putString(jsonObj, "homecontext", mHomecontext);
        JSONUtils.putString(jsonObj, "phone", mPhone);
        // The nested object is emitted only when present, so a null accountdata leaves the key out
        // instead of writing a JSON null; the nested object carries its own typeName.
        if (mAccountdata != null) {
            jsonObj.put("accountdata", mAccountdata.toJSON());
        }
        return jsonObj;
    }

    /**
     * Compares only the fields declared in this class, each null-safely; state held by Entry takes
     * no part. The instanceof test lets a subclass instance compare equal to an AccountType with
     * the same field values.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof AccountType))
            return false;
        AccountType other = (AccountType) obj;
        if (mOid == null) {
            if (other.mOid != null)
                return false;
        } else if (!mOid.equals(other.mOid))
            return false;
        if (mLanguage == null) {
            if (other.mLanguage != null)
                return false;
        } else if (!mLanguage.equals(other.mLanguage))
            return false;
        if (mCountry == null) {
            if (other.mCountry != null)
                return false;
        } else if (!mCountry.equals(other.mCountry))
            return false;
        if (mLastlogin == null) {
            if (other.mLastlogin != null)
                return false;
        } else if (!mLastlogin.equals(other.mLastlogin))
            return false;
        if (mCreated == null) {
            if (other.mCreated != null)
                return false;
        } else if (!mCreated.equals(other.mCreated))
            return false;
        if (mLastupdate == null) {
            if (other.mLastupdate != null)
                return false;
        } else if (!mLastupdate.equals(other.mLastupdate))
            return false;
        if (mFirstname == null) {
            if (other.mFirstname != null)
                return false;
        } else if (!mFirstname.equals(other.mFirstname))
            return false;
        if (mLastname == null) {
            if (other.mLastname != null)
                return false;
        } else if (!mLastname.equals(other.mLastname))
            return false;
        // List equality is element by element in order, so ["a", "b"] and ["b", "a"] are not
        // equal.
        if (mIdentities == null) {
            if (other.mIdentities != null)
                return false;
        } else if (!mIdentities.equals(other.mIdentities))
            return false;
        if (mSalutation == null) {
            if (other.mSalutation != null)
                return false;
        } else if (!mSalutation.equals(other.mSalutation))
            return false;
        if (mCustomersegment == null) {
            if (other.mCustomersegment != null)
                return false;
        } else if (!mCustomersegment.equals(other.mCustomersegment))
            return false;
        if (mHomecontext == null) {
            if (other.mHomecontext != null)
                return false;
        } else if (!mHomecontext.equals(other.mHomecontext))
            return false;
        if (mPhone == null) {
            if (other.mPhone != null)
                return false;
        } else if (!mPhone.equals(other.mPhone))
            return false;
        // Delegates to Accountdata.equals, which compares its three string fields.
        if (mAccountdata == null) {
            if (other.mAccountdata != null)
                return false;
        } else if (!mAccountdata.equals(other.mAccountdata))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Each field folds in as result = 31 * result + fieldHash, with null counting as 0 and int
        // overflow wrapping silently. Order matters, so reordering these lines changes every hash
        // value, and any field added to equals must be added here too.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mOid == null) ? 0 : mOid.hashCode());
        result = prime * result + ((mLanguage == null) ? 0 : mLanguage.hashCode());
        result = prime * result + ((mCountry == null) ? 0 : mCountry.hashCode());
        result = prime * result + ((mLastlogin == null) ? 0 : mLastlogin.hashCode());
        result = prime * result + ((mCreated == null) ? 0 : mCreated.hashCode());
        result = prime * result + ((mLastupdate == null) ? 0 : mLastupdate.hashCode());
        result = prime * result + ((mFirstname == null) ? 0 : mFirstname.hashCode());
        result = prime * result + ((mLastname == null) ? 0 : mLastname.hashCode());
        result = prime * result + ((mIdentities == null) ? 0 : mIdentities.hashCode());
        result = prime * result + ((mSalutation == null) ? 0 : mSalutation.hashCode());
        result = prime * result + ((mCustomersegment == null) ? 0 : mCustomersegment.hashCode());
        result = prime * result + ((mHomecontext == null) ? 0 : mHomecontext.hashCode());
        result = prime * result + ((mPhone == null) ? 0 : mPhone.hashCode());
        result = prime * result + ((mAccountdata == null) ? 0 : mAccountdata.hashCode());
        return result;
    }

}
