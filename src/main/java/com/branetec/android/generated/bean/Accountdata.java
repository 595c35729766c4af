/*
 * Holds three string fields stored under an account record's accountdata key and converts them to
 * and from org.json objects. newFromJSON fills a fresh instance through setFieldsFromJSON, toJSON
 * builds a new object tagged with typeName "accountdata", and equals and hashCode cover the same
 * three fields.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Accountdata {

    private String mTaxexempt;
    private String mMigratestatus;
    private String mDatacenter;

    public String getTaxexempt() {
        return mTaxexempt;
    }

    public Accountdata setTaxexempt(String taxexempt) {
        mTaxexempt = taxexempt;
        return this;
    }

    public String getMigratestatus() {
        return mMigratestatus;
    }

    public Accountdata setMigratestatus(String migratestatus) {
        mMigratestatus = migratestatus;
        return this;
    }

    public String getDatacenter() {
        return mDatacenter;
    }

    public Accountdata setDatacenter(String datacenter) {
        mDatacenter = datacenter;
        return this;
    }

    /**
     * Null in gives null out; AccountType relies on this to leave its accountdata unset when the
     * nested object is absent.
     */
    public static Accountdata newFromJSON(final JSONObject jsonObj) throws JSONException {
        return jsonObj == null ? null : new Accountdata().setFieldsFromJSON(jsonObj);
    }

    /**
     * Has no parent to call, unlike AccountType; every field is overwritten whether or not its key
     * is present, so a reused instance keeps none of its earlier values.
     */
    protected Accountdata setFieldsFromJSON(final JSONObject jsonObj) throws JSONException {
        setTaxexempt(JSONUtils.optString(jsonObj, "taxexempt"));
        setMigratestatus(JSONUtils.optString(jsonObj, "migratestatus"));
        setDatacenter(JSONUtils.optString(jsonObj, "datacenter"));
        return this;
    }

    public JSONObject toJSON() throws JSONException {
        // Starts from an empty object rather than a parent's, so typeName and the three fields are
        // the only keys this method writes.
        final JSONObject jsonObj = new JSONObject();
        jsonObj.put("typeName", "accountdata");
        JSONUtils.putString(jsonObj, "taxexempt", mTaxexempt);
        JSONUtils.putString(jsonObj, "migratestatus", mMigratestatus);
        JSONUtils.putString(jsonObj, "datacenter", mDatacenter);
        return jsonObj;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof Accountdata))
            return false;
        Accountdata other = (Accountdata) obj;
        if (mTaxexempt == null) {
            if (other.mTaxexempt != null)
                return false;
        } else if (!mTaxexempt.equals(other.mTaxexempt))
            return false;
        if (mMigratestatus == null) {
            if (other.mMigratestatus != null)
                return false;
        } else if (!mMigratestatus.equals(other.mMigratestatus))
            return false;
        if (mDatacenter == null) {
            if (other.mDatacenter != null)
                return false;
        } else if (!mDatacenter.equals(other.mDatacenter))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // With all three fields null the result is ((1*31+0)*31+0)*31+0 = 29791; each non-null
        // field adds its String hash at its position, so field order matters.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mTaxexempt == null) ? 0 : mTaxexempt.hashCode());
        result = prime * result + ((mMigratestatus == null) ? 0 : mMigratestatus.hashCode());
        result = prime * result + ((mDatacenter == null) ? 0 : mDatacenter.hashCode());
        return result;
    }

}
