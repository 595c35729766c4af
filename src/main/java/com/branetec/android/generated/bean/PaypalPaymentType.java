/*
 * Holds nine nullable values tied to a PayPal payment as a mutable bean: account, payer, token,
 * method, payment and email identifiers, an integer error code, an error message and a status. It
 * converts the bean to and from an org.json JSONObject. newFromJSON creates an instance, and
 * setFieldsFromJSON fills the Entry part and then each field from a camelCase key. toJSON adds the
 * same keys onto the object Entry builds, tagged with typeName "paypalPaymentType". equals and
 * hashCode cover the same nine fields, so a field change must be made in the setter pair, both
 * JSON methods, equals and hashCode together.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Business object class that (almost) directly maps to JSON object
 * 
 */
public class PaypalPaymentType extends Entry {

    private String mAcctId;

    private String mPayerId;

    private String mPaypalToken;

    private String mPaymentMethod;

    private String mPaymentId;

    private String mEmailId;

    /**
     * The only numeric field, boxed so null means unset. Null and 0 both add 0 to the hash yet are
     * unequal, which is allowed because equal hashes need not mean equal objects.
     */
    private Integer mErrorCode;

    private String mErrorMsg;

    private String mStatus;

    /**
     * Leaves every field null until setters or setFieldsFromJSON fill it.
     */
    public PaypalPaymentType () {
    }

    //public getter/setter acctId

    public String getAcctId () {
        return mAcctId;
    }

    /**
     * Setters store the value unchecked and return this, so calls chain.
     */
    public PaypalPaymentType setAcctId (String value) {
        mAcctId = value;
        return this;
    }

    //public getter/setter payerId

    public String getPayerId () {
        return mPayerId;
    }

    public PaypalPaymentType setPayerId (String value) {
        mPayerId = value;
        return this;
    }

    //public getter/setter paypalToken

    public String getPaypalToken () {
        return mPaypalToken;
    }

    public PaypalPaymentType setPaypalToken (String value) {
        mPaypalToken = value;
        return this;
    }

    //public getter/setter paymentMethod

    public String getPaymentMethod () {
        return mPaymentMethod;
    }

    public PaypalPaymentType setPaymentMethod (String value) {
        mPaymentMethod = value;
        return this;
    }

    //public getter/setter paymentId

    public String getPaymentId () {
        return mPaymentId;
    }

    public PaypalPaymentType setPaymentId (String value) {
        mPaymentId = value;
        return this;
    }

    //public getter/setter emailId

    public String getEmailId () {
        return mEmailId;
    }

    public PaypalPaymentType setEmailId (String value) {
        mEmailId = value;
        return this;
    }

    //public getter/setter errorCode

    public Integer getErrorCode () {
        return mErrorCode;
    }

    /**
     * Accepts a boxed Integer, so null is stored as the unset state.
     */
    public PaypalPaymentType setErrorCode (Integer value) {
        mErrorCode = value;
        return this;
    }

    //public getter/setter errorMsg

    public String getErrorMsg () {
        return mErrorMsg;
    }

    public PaypalPaymentType setErrorMsg (String value) {
        mErrorMsg = value;
        return this;
    }

    //public getter/setter status

    public String getStatus () {
        return mStatus;
    }

    public PaypalPaymentType setStatus (String value) {
        mStatus = value;
        return this;
    }

    /**
     * Returns null for a null argument instead of throwing; any JSONException from filling the new
     * instance propagates.
     */
    public static PaypalPaymentType newFromJSON (JSONObject json) throws JSONException {
        return json == null ? null : new PaypalPaymentType().setFieldsFromJSON (json);
    }

    /**
     * Fills Entry's state first, then assigns every field on each call, so earlier values on a
     * reused instance are always replaced.
     */
    @Override
    protected PaypalPaymentType setFieldsFromJSON (JSONObject json) throws JSONException {
        super.setFieldsFromJSON (json);

        // Keys here are camelCase and must match the strings toJSON writes, or the field is lost
        // on a round trip.
        setAcctId (JSONUtils.optString (json, "acctId"));

        setPayerId (JSONUtils.optString (json, "payerId"));

        setPaypalToken (JSONUtils.optString (json, "paypalToken"));

        setPaymentMethod (JSONUtils.optString (json, "paymentMethod"));

        setPaymentId (JSONUtils.optString (json, "paymentId"));

        setEmailId (JSONUtils.optString (json, "emailId"));

        // errorCode is read through optInteger rather than optString, matching its Integer field.
        setErrorCode (JSONUtils.optInteger (json, "errorCode"));

        setErrorMsg (JSONUtils.optString (json, "errorMsg"));

        setStatus (JSONUtils.optString (json, "status"));

        return this;
    }

    /**
     * Extends the object from Entry.toJSON with typeName and the nine keys, then returns it.
     */
    @Override
    public JSONObject toJSON () throws JSONException {
        JSONObject json = super.toJSON ();

        // org.json put replaces an existing mapping, so this typeName overrides one set by the
        // superclass.
        json.put ("typeName", "paypalPaymentType");

        JSONUtils.putString (json, "acctId", mAcctId);

        JSONUtils.putString (json, "payerId", mPayerId);

        JSONUtils.putString (json, "paypalToken", mPaypalToken);

        JSONUtils.putString (json, "paymentMethod", mPaymentMethod);

        JSONUtils.putString (json, "paymentId", mPaymentId);

        JSONUtils.putString (json, "emailId", mEmailId);

        // The error code is written through putInteger, mirroring optInteger on the reading side.
        JSONUtils.putInteger (json, "errorCode", mErrorCode);

        JSONUtils.putString (json, "errorMsg", mErrorMsg);

        JSONUtils.putString (json, "status", mStatus);

        return json;
    }

    /**
     * Compares only the nine fields declared here, null-aware, and stops at the first mismatch.
     */
    @Override
    public boolean equals (Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof PaypalPaymentType))
            return false;
        PaypalPaymentType other = (PaypalPaymentType) obj;
        if (mAcctId == null) {
            if (other.mAcctId != null)
                return false;
        }
        else if (!mAcctId.equals (other.mAcctId))
            return false;
        if (mPayerId == null) {
            if (other.mPayerId != null)
                return false;
        }
        else if (!mPayerId.equals (other.mPayerId))
            return false;
        if (mPaypalToken == null) {
            if (other.mPaypalToken != null)
                return false;
        }
        else if (!mPaypalToken.equals (other.mPaypalToken))
            return false;
        if (mPaymentMethod == null) {
            if (other.mPaymentMethod != null)
                return false;
        }
        else if (!mPaymentMethod.equals (other.mPaymentMethod))
            return false;
        if (mPaymentId == null) {
            if (other.mPaymentId != null)
                return false;
        }
        else if (!mPaymentId.equals (other.mPaymentId))
            return false;
        if (mEmailId == null) {
            if (other.mEmailId != null)
                return false;
        }
        else if (!mEmailId.equals (other.mEmailId))
            return false;
        // Integer.equals compares values, so two separately boxed 500s are equal even though the
        // boxing cache covers only -128 to 127 and == would see different objects.
        if (mErrorCode == null) {
            if (other.mErrorCode != null)
                return false;
        }
        else if (!mErrorCode.equals (other.mErrorCode))
            return false;
        if (mErrorMsg == null) {
            if (other.mErrorMsg != null)
                return false;
        }
        else if (!mErrorMsg.equals (other.mErrorMsg))
            return false;
        if (mStatus == null) {
            if (other.mStatus != null)
                return false;
        }
        else if (!mStatus.equals (other.mStatus))
            return false;
        return true;
    }

    /**
     * Folds the nine fields equals uses with the multiply-by-31 scheme, with 0 for null; with all
     * fields null the result is 31 to the 9th power wrapped to an int.
     */
    @Override
    public int hashCode () {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mAcctId == null) ? 0 : mAcctId.hashCode ());
        result = prime * result + ((mPayerId == null) ? 0 : mPayerId.hashCode ());
        result = prime * result + ((mPaypalToken == null) ? 0 : mPaypalToken.hashCode ());
        result = prime * result + ((mPaymentMethod == null) ? 0 : mPaymentMethod.hashCode ());
        result = prime * result + ((mPaymentId == null) ? 0 : mPaymentId.hashCode ());
        result = prime * result + ((mEmailId == null) ? 0 : mEmailId.hashCode ());
        result = prime * result + ((mErrorCode == null) ? 0 : mErrorCode.hashCode ());
        result = prime * result + ((mErrorMsg == null) ? 0 : mErrorMsg.hashCode ());
        result = prime * result + ((mStatus == null) ? 0 : mStatus.hashCode ());
        return result;
    }

}
