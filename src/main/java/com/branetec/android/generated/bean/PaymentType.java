/*
 * Holds one card-payment record as a mutable bean of twenty-one nullable strings and two nullable
 * booleans, and converts it to and from an org.json JSONObject. The record covers card data,
 * billing name, address and contact values. To read, newFromJSON creates an empty instance and
 * hands it to setFieldsFromJSON, which lets Entry fill its part first and then fills each field
 * here from a lowercase key of the same name. toJSON goes the other way, adding these keys onto
 * the object Entry builds. The same twenty-three fields drive equals and hashCode. A new field
 * therefore needs its setter pair, a line in both JSON methods, and a line in equals and in
 * hashCode, or round trips and hashing drift apart.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Business object class that (almost) directly maps to JSON object
 * 
 */
public class PaymentType extends Entry {

    /**
     * Every field is a reference type, so null means unset; equals and hashCode treat null as a
     * value of its own rather than as empty.
     */
    private String mOid;

    private String mAccountoid;

    private String mSecuritynumber;

    private String mCardnumber;

    private String mCardtype;

    /**
     * Timestamps are kept as text and compared as text, so two different spellings of the same
     * instant make two records unequal.
     */
    private String mCreated;

    /**
     * Kept as a string, so equals compares characters: an expmonth of "1" and one of "01" count as
     * different.
     */
    private String mExpmonth;

    private String mIpaddress;

    private String mExpyear;

    private String mLastupdate;

    private String mPhone;

    private String mFirstname;

    private String mLastname;

    private String mFullname;

    private String mStreet1;

    private String mStreet2;

    private String mStreet3;

    private String mCity;

    private String mState;

    private String mCountry;

    private String mPostalcode;

    /**
     * Boxed Boolean gives three states, null, TRUE and FALSE, and all three are distinct for
     * equals and hashCode.
     */
    private Boolean mInvalidcard;

    private Boolean mSavecctoaccount;

    /**
     * Leaves every field null; fields are filled afterwards through the chained setters or
     * setFieldsFromJSON.
     */
    public PaymentType () {
    }

    //public getter/setter oid

    public String getOid () {
        return mOid;
    }

    /**
     * Each setter stores the value as given, with no check or conversion, and returns this so
     * calls chain, as in new PaymentType().setOid(a).setCity(b).
     */
    public PaymentType setOid (String value) {
        mOid = value;
        return this;
    }

    //public getter/setter accountoid

    public String getAccountoid () {
        return mAccountoid;
    }

    public PaymentType setAccountoid (String value) {
        mAccountoid = value;
        return this;
    }

    //public getter/setter securitynumber

    public String getSecuritynumber () {
        return mSecuritynumber;
    }

    public PaymentType setSecuritynumber (String value) {
        mSecuritynumber = value;
        return this;
    }

    //public getter/setter cardnumber

    public String getCardnumber () {
        return mCardnumber;
    }

    /**
     * No format check is made; the exact string passed here is what toJSON later hands to
     * JSONUtils.putString under "cardnumber".
     */
    public PaymentType setCardnumber (String value) {
        mCardnumber = value;
        return this;
    }

    //public getter/setter cardtype

    public String getCardtype () {
        return mCardtype;
    }

    public PaymentType setCardtype (String value) {
        mCardtype = value;
        return this;
    }

    //public getter/setter created

    public String getCreated () {
        return mCreated;
    }

    public PaymentType setCreated (String value) {
        mCreated = value;
        return this;
    }

    //public getter/setter expmonth

    public String getExpmonth () {
        return mExpmonth;
    }

    public PaymentType setExpmonth (String value) {
        mExpmonth = value;
        return this;
    }

    //public getter/setter ipaddress

    public String getIpaddress () {
        return mIpaddress;
    }

    public PaymentType setIpaddress (String value) {
        mIpaddress = value;
        return this;
    }

    //public getter/setter expyear

    public String getExpyear () {
        return mExpyear;
    }

    public PaymentType setExpyear (String value) {
        mExpyear = value;
        return this;
    }

    //public getter/setter lastupdate

    public String getLastupdate () {
        return mLastupdate;
    }

    public PaymentType setLastupdate (String value) {
        mLastupdate = value;
        return this;
    }

    //public getter/setter phone

    public String getPhone () {
        return mPhone;
    }

    public PaymentType setPhone (String value) {
        mPhone = value;
        return this;
    }

    //public getter/setter firstname

    public String getFirstname () {
        return mFirstname;
    }

    public PaymentType setFirstname (String value) {
        mFirstname = value;
        return this;
    }

    //public getter/setter lastname

    public String getLastname () {
        return mLastname;
    }

    public PaymentType setLastname (String value) {
        mLastname = value;
        return this;
    }

    //public getter/setter fullname

    public String getFullname () {
        return mFullname;
    }

    /**
     * Not derived from firstname and lastname; the three names are stored, serialized and compared
     * independently, so changing one leaves the others as they were.
     */
    public PaymentType setFullname (String value) {
        mFullname = value;
        return this;
    }

    //public getter/setter street1

    public String getStreet1 () {
        return mStreet1;
    }

    /**
     * The three street lines are separate fields, each read, written and compared under its own
     * key.
     */
    public PaymentType setStreet1 (String value) {
        mStreet1 = value;
        return this;
    }

    //public getter/setter street2

    public String getStreet2 () {
        return mStreet2;
    }

    public PaymentType setStreet2 (String value) {
        mStreet2 = value;
        return this;
    }

    //public getter/setter street3

    public String getStreet3 () {
        return mStreet3;
    }

    public PaymentType setStreet3 (String value) {
        mStreet3 = value;
        return this;
    }

    //public getter/setter city

    public String getCity () {
        return mCity;
    }

    public PaymentType setCity (String value) {
        mCity = value;
        return this;
    }

    //public getter/setter state

    public String getState () {
        return mState;
    }

    public PaymentType setState (String value) {
        mState = value;
        return this;
    }

    //public getter/setter country

    public String getCountry () {
        return mCountry;
    }

    public PaymentType setCountry (String value) {
        mCountry = value;
        return this;
    }

    //public getter/setter postalcode

    public String getPostalcode () {
        return mPostalcode;
    }

    public PaymentType setPostalcode (String value) {
        mPostalcode = value;
        return this;
    }

    //public getter/setter invalidcard

    public Boolean getInvalidcard () {
        return mInvalidcard;
    }

    /**
     * Passing null returns the flag to the unset state, which equals treats as different from
     * FALSE.
     */
    public PaymentType setInvalidcard (Boolean value) {
        mInvalidcard = value;
        return this;
    }

    //public getter/setter savecctoaccount

    public Boolean getSavecctoaccount () {
        return mSavecctoaccount;
    }

    public PaymentType setSavecctoaccount (Boolean value) {
        mSavecctoaccount = value;
        return this;
    }

    /**
     * A null argument yields null instead of an exception, so callers must check the result.
     * Otherwise a fresh instance is filled and returned, and any JSONException raised while
     * filling propagates to the caller.
     */
    public static PaymentType newFromJSON (JSONObject json) throws JSONException {
        return json == null ? null : new PaymentType().setFieldsFromJSON (json);
    }

    /**
     * Fills the inherited Entry state first and then this class's fields. Every setter runs on
     * every call, so reusing an instance replaces all earlier values with whatever JSONUtils
     * returns for the new object's keys. The PaymentType return type lets newFromJSON return the
     * result with no cast.
     */
    @Override
    protected PaymentType setFieldsFromJSON (JSONObject json) throws JSONException {
        super.setFieldsFromJSON (json);

        // Keys here are all lowercase and must match the keys toJSON writes, or the field is lost
        // on a write-then-read round trip.
        setOid (JSONUtils.optString (json, "oid"));

        setAccountoid (JSONUtils.optString (json, "accountoid"));

        setSecuritynumber (JSONUtils.optString (json, "securitynumber"));

        setCardnumber (JSONUtils.optString (json, "cardnumber"));

        setCardtype (JSONUtils.optString (json, "cardtype"));

        setCreated (JSONUtils.optString (json, "created"));

        setExpmonth (JSONUtils.optString (json, "expmonth"));

        setIpaddress (JSONUtils.optString (json, "ipaddress"));

        setExpyear (JSONUtils.optString (json, "expyear"));

        setLastupdate (JSONUtils.optString (json, "lastupdate"));

        setPhone (JSONUtils.optString (json, "phone"));

        setFirstname (JSONUtils.optString (json, "firstname"));

        setLastname (JSONUtils.optString (json, "lastname"));

        setFullname (JSONUtils.optString (json, "fullname"));

        setStreet1 (JSONUtils.optString (json, "street1"));

        setStreet2 (JSONUtils.optString (json, "street2"));

        setStreet3 (JSONUtils.optString (json, "street3"));

        setCity (JSONUtils.optString (json, "city"));

        setState (JSONUtils.optString (json, "state"));

        setCountry (JSONUtils.optString (json, "country"));

        setPostalcode (JSONUtils.optString (json, "postalcode"));

        // The two flags are read through optBoolean rather than optString, matching their Boolean
        // fields.
        setInvalidcard (JSONUtils.optBoolean (json, "invalidcard"));

        setSavecctoaccount (JSONUtils.optBoolean (json, "savecctoaccount"));

        return this;
    }

    /**
     * Starts from the object built by Entry.toJSON, so inherited keys are already present. It then
     * adds typeName and this class's keys, and returns that same object.
     */
    @Override
    public JSONObject toJSON () throws JSONException {
        JSONObject json = super.toJSON ();

        // Tags the object kind as "paymentType"; org.json put replaces any existing mapping, so
        // this value wins over a typeName set by the superclass.
        json.put ("typeName", "paymentType");

        // Each field goes through JSONUtils.putString under the same key that setFieldsFromJSON
        // reads.
        JSONUtils.putString (json, "oid", mOid);

        JSONUtils.putString (json, "accountoid", mAccountoid);

        JSONUtils.putString (json, "securitynumber", mSecuritynumber);

        JSONUtils.putString (json, "cardnumber", mCardnumber);

        JSONUtils.putString (json, "cardtype", mCardtype);

        JSONUtils.putString (json, "created", mCreated);

        JSONUtils.putString (json, "expmonth", mExpmonth);

        JSONUtils.putString (json, "ipaddress", mIpaddress);

        JSONUtils.putString (json, "expyear", mExpyear);

        JSONUtils.putString (json, "lastupdate", mLastupdate);

        JSONUtils.putString (json, "phone", mPhone);

        JSONUtils.putString (json, "firstname", mFirstname);

        JSONUtils.putString (json, "lastname", mLastname);

        JSONUtils.putString (json, "fullname", mFullname);

        JSONUtils.putString (json, "street1", mStreet1);

        JSONUtils.putString (json, "street2", mStreet2);

        JSONUtils.putString (json, "street3", mStreet3);

        JSONUtils.putString (json, "city", mCity);

        JSONUtils.putString (json, "state", mState);

        JSONUtils.putString (json, "country", mCountry);

        JSONUtils.putString (json, "postalcode", mPostalcode);

        // Booleans go through putBoolean, mirroring optBoolean on the reading side.
        JSONUtils.putBoolean (json, "invalidcard", mInvalidcard);

        JSONUtils.putBoolean (json, "savecctoaccount", mSavecctoaccount);

        return json;
    }

    /**
     * Compares only the fields declared in this class, in declaration order, and returns false at
     * the first mismatch. The instanceof test also lets an instance of a subclass be compared
     * field by field with a PaymentType.
     */
    @Override
    public boolean equals (Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof PaymentType))
            return false;
        PaymentType other = (PaymentType) obj;
        // Null-aware pattern repeated for every field: if this side is null the other must be null
        // too, otherwise String.equals decides, which is case-sensitive, so "Main St" and "main
        // st" differ.
        if (mOid == null) {
            if (other.mOid != null)
                return false;
        }
        else if (!mOid.equals (other.mOid))
            return false;
        if (mAccountoid == null) {
            if (other.mAccountoid != null)
                return false;
        }
        else if (!mAccountoid.equals (other.mAccountoid))
            return false;
        if (mSecuritynumber == null) {
            if (other.mSecuritynumber != null)
                return false;
        }
        else if (!mSecuritynumber.equals (other.mSecuritynumber))
            return false;
        if (mCardnumber == null) {
            if (other.mCardnumber != null)
                return false;
        }
        else if (!mCardnumber.equals (other.mCardnumber))
            return false;
        if (mCardtype == null) {
            if (other.mCardtype != null)
                return false;
        }
        else if (!mCardtype.equals (other.mCardtype))
            return false;
        if (mCreated == null) {
            if (other.mCreated != null)
                return false;
        }
        else if (!mCreated.equals (other.mCreated))
            return false;
        if (mExpmonth == null) {
            if (other.mExpmonth != null)
                return false;
        }
        else if (!mExpmonth.equals (other.mExpmonth))
            return false;
        if (mIpaddress == null) {
            if (other.mIpaddress != null)
                return false;
        }
        else if (!mIpaddress.equals (other.mIpaddress))
            return false;
        if (mExpyear == null) {
            if (other.mExpyear != null)
                return false;
        }
        else if (!mExpyear.equals (other.mExpyear))
            return false;
        if (mLastupdate == null) {
            if (other.mLastupdate != null)
                return false;
        }
        else if (!mLastupdate.equals (other.mLastupdate))
            return false;
        if (mPhone == null) {
            if (other.mPhone != null)
                return false;
        }
        else if (!mPhone.equals (other.mPhone))
            return false;
        if (mFirstname == null) {
            if (other.mFirstname != null)
                return false;
        }
        else if (!mFirstname.equals (other.mFirstname))
            return false;
        if (mLastname == null) {
            if (other.mLastname != null)
                return false;
        }
        else if (!mLastname.equals (other.mLastname))
            return false;
        if (mFullname == null) {
            if (other.mFullname != null)
                return false;
        }
        else if (!mFullname.equals (other.mFullname))
            return false;
        if (mStreet1 == null) {
            if (other.mStreet1 != null)
                return false;
        }
        else if (!mStreet1.equals (other.mStreet1))
            return false;
        if (mStreet2 == null) {
            if (other.mStreet2 != null)
                return false;
        }
        else if (!mStreet2.equals (other.mStreet2))
            return false;
        if (mStreet3 == null) {
            if (other.mStreet3 != null)
                return false;
        }
        else if (!mStreet3.equals (other.mStreet3))
            return false;
        if (mCity == null) {
            if (other.mCity != null)
                return false;
        }
        else if (!mCity.equals (other.mCity))
            return false;
        if (mState == null) {
            if (other.mState != null)
                return false;
        }
        else if (!mState.equals (other.mState))
            return false;
        if (mCountry == null) {
            if (other.mCountry != null)
                return false;
        }
        else if (!mCountry.equals (other.mCountry))
            return false;
        if (mPostalcode == null) {
            if (other.mPostalcode != null)
                return false;
        }
        else if (!mPostalcode.equals (other.mPostalcode))
            return false;
        // Boolean.equals compares values, so two separately boxed TRUE values are equal even when
        // they are not the same object.
        if (mInvalidcard == null) {
            if (other.mInvalidcard != null)
                return false;
        }
        else if (!mInvalidcard.equals (other.mInvalidcard))
            return false;
        if (mSavecctoaccount == null) {
            if (other.mSavecctoaccount != null)
                return false;
        }
        else if (!mSavecctoaccount.equals (other.mSavecctoaccount))
            return false;
        // Reached only when all twenty-three fields matched.
        return true;
    }

    /**
     * Folds the same fields that equals compares, so equal objects always get equal hashes. Each
     * step multiplies the running result by 31 and adds the field's hash, with 0 for null. Order
     * matters, because the same value in a different field shifts the result differently.
     */
    @Override
    public int hashCode () {
        final int prime = 31;
        // Starting at 1, a record with every field null ends at 31 to the 23rd power, which int
        // arithmetic wraps silently rather than raising an error.
        int result = 1;
        result = prime * result + ((mOid == null) ? 0 : mOid.hashCode ());
        result = prime * result + ((mAccountoid == null) ? 0 : mAccountoid.hashCode ());
        result = prime * result + ((mSecuritynumber == null) ? 0 : mSecuritynumber.hashCode ());
        result = prime * result + ((mCardnumber == null) ? 0 : mCardnumber.hashCode ());
        result = prime * result + ((mCardtype == null) ? 0 : mCardtype.hashCode ());
        result = prime * result + ((mCreated == null) ? 0 : mCreated.hashCode ());
        result = prime * result + ((mExpmonth == null) ? 0 : mExpmonth.hashCode ());
        result = prime * result + ((mIpaddress == null) ? 0 : mIpaddress.hashCode ());
        result = prime * result + ((mExpyear == null) ? 0 : mExpyear.hashCode ());
        result = prime * result + ((mLastupdate == null) ? 0 : mLastupdate.hashCode ());
        result = prime * result + ((mPhone == null) ? 0 : mPhone.hashCode ());
        result = prime * result + ((mFirstname == null) ? 0 : mFirstname.hashCode ());
        result = prime * result + ((mLastname == null) ? 0 : mLastname.hashCode ());
        result = prime * result + ((mFullname == null) ? 0 : mFullname.hashCode ());
        result = prime * result + ((mStreet1 == null) ? 0 : mStreet1.hashCode ());
        result = prime * result + ((mStreet2 == null) ? 0 : mStreet2.hashCode ());
        result = prime * result + ((mStreet3 == null) ? 0 : mStreet3.hashCode ());
        result = prime * result + ((mCity == null) ? 0 : mCity.hashCode ());
        result = prime * result + ((mState == null) ? 0 : mState.hashCode ());
        result = prime * result + ((mCountry == null) ? 0 : mCountry.hashCode ());
        result = prime * result + ((mPostalcode == null) ? 0 : mPostalcode.hashCode ());
        // Boolean.hashCode is 1231 for TRUE and 1237 for FALSE, so unset, true and false each move
        // the hash differently.
        result = prime * result + ((mInvalidcard == null) ? 0 : mInvalidcard.hashCode ());
        result = prime * result + ((mSavecctoaccount == null) ? 0 : mSavecctoaccount.hashCode ());
        return result;
    }

}
