/*
 * Entry subtype holding one nullable Boolean, codOptionAvailable, which it reads from and writes
 * to JSON on top of Entry's own fields. newFromJSON fills a fresh instance through
 * setFieldsFromJSON, which lets Entry read its keys first. toJSON extends the parent's object,
 * retags it "codOptionType" and adds the flag.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CodOptionType extends Entry {

    /**
     * Boxed, so it can hold null as well as true and false; equals and hashCode treat null as a
     * third distinct state.
     */
    private Boolean mCodOptionAvailable;

    public Boolean getCodOptionAvailable() {
        return mCodOptionAvailable;
    }

    public CodOptionType setCodOptionAvailable(
            final Boolean codOptionAvailable) {
        mCodOptionAvailable = codOptionAvailable;
        return this;
    }

    public static CodOptionType newFromJSON(final JSONObject pJSONObj)
            throws JSONException {
        // A null object yields null; otherwise a new instance is filled by the chained call.
        return pJSONObj == null ? null : new CodOptionType()
                .setFieldsFromJSON(pJSONObj);
    }

    protected CodOptionType setFieldsFromJSON(final JSONObject pJSONObj)
            throws JSONException {
        super.setFieldsFromJSON(pJSONObj);

        // The Boolean from JSONUtils.optBoolean is stored as it is, including null.
        this.setCodOptionAvailable(JSONUtils.optBoolean(pJSONObj, "codOptionAvailable"));

        return this;
    }

    public JSONObject toJSON() throws JSONException {
        final JSONObject result = super.toJSON();

        // Written after super.toJSON() so it replaces the parent's tag in the same object.
        result.put("typeName", "codOptionType");
        JSONUtils.putBoolean(result, "codOptionAvailable",
                mCodOptionAvailable);
        return result;
    }

    /**
     * A null flag matches only another null flag; otherwise Boolean.equals decides. Inherited
     * fields are not compared.
     */
    @Override
    public boolean equals(final Object obj) {
        boolean isEquals = true;
        if (this == obj) {
            isEquals = true;
        } else if (obj == null) {
            isEquals = false;
        } else if (obj instanceof CodOptionType) {
            final CodOptionType other = (CodOptionType) obj;
            if (mCodOptionAvailable == null) {
                if (other.mCodOptionAvailable != null)
                    isEquals = false;
            } else if (!mCodOptionAvailable
                    .equals(other.mCodOptionAvailable))
                isEquals = false;
        } else {
            isEquals = false;
        }

        return isEquals;
    }

    @Override
    public int hashCode() {
        // Boolean.hashCode is 1231 for true and 1237 for false, so the result is 1262 for true,
        // 1268 for false and 31 for null.
        final int prime = 31;
        int result = 1;
        result = prime
                * result
                + ((mCodOptionAvailable == null) ? 0
                : mCodOptionAvailable.hashCode());
        return result;
    }
}
