/*
 * Entry subtype carrying one string, cities, with JSON parsing and writing layered on Entry's.
 * newFromJSON fills a fresh instance, and setFieldsFromJSON lets Entry read its keys before
 * reading "cities". toJSON starts from Entry's object, retags it "codCitiesType" and adds
 * "cities".
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CodCitiesType extends Entry {

    private String mCities;

    public String getCities() {
        return mCities;
    }

    public CodCitiesType setCities(final String cities) {
        mCities = cities;
        return this;
    }

    public static CodCitiesType newFromJSON(final JSONObject pJSONObj)
            throws JSONException {
        // A null object yields null; otherwise the chained call fills a fresh instance.
        return pJSONObj == null ? null : new CodCitiesType()
                .setFieldsFromJSON(pJSONObj);
    }

    protected CodCitiesType setFieldsFromJSON(final JSONObject pJSONObj)
            throws JSONException {
        super.setFieldsFromJSON(pJSONObj);

        this.setCities(JSONUtils.optString(pJSONObj, "cities"));

        return this;
    }

    public JSONObject toJSON() throws JSONException {
        final JSONObject result = super.toJSON();

        // Put after super.toJSON() so this tag replaces any the parent wrote, since JSONObject.put
        // overwrites.
        result.put("typeName", "codCitiesType");
        JSONUtils.putString(result, "cities", mCities);
        return result;
    }

    /**
     * Only mCities takes part, so two instances with equal cities compare equal whatever their
     * inherited fields hold.
     */
    @Override
    public boolean equals(final Object obj) {
        boolean isEquals = true;
        if (this == obj) {
            isEquals = true;
        } else if (obj == null) {
            isEquals = false;
        } else if (obj instanceof CodCitiesType) {
            final CodCitiesType other = (CodCitiesType) obj;
            if (mCities == null) {
                if (other.mCities != null)
                    isEquals = false;
            } else if (!mCities.equals(other.mCities))
                isEquals = false;
        } else {
            isEquals = false;
        }

        return isEquals;
    }

    @Override
    public int hashCode() {
        // With mCities null the result is 31*1 + 0 = 31; otherwise it is 31 + mCities.hashCode().
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((mCities == null) ? 0 : mCities.hashCode());
        return result;
    }
}
