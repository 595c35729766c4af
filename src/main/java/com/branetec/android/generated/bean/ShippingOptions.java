/*
 * Holds a list of ShippingMrch entries plus a locale and currency code, and converts them to and
 * from org.json objects on top of the Entry base class. newFromJSON builds an empty instance and
 * fills it through setFieldsFromJSON. That method lets Entry read its own fields first, then reads
 * this class's fields. toJSON mirrors this: it starts from Entry's object and adds the type name
 * and these fields. equals and hashCode both use the same three fields.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>GENERATED BEAN for the "shippingOptions" entity type.
 * The shipping options of each merchandise, with their prices.
 */
public class ShippingOptions extends Entry {

    /**
     * Starts as an empty list rather than null, so parsing can append to it at once and toJSON
     * always has something to write. The getter returns this same list, so changes made through it
     * alter the bean.
     */
    private List<ShippingMrch> mShippingMrchIds = new ArrayList<ShippingMrch>();
    private String mLocale;
    private String mCurrencyCode;

    public List<ShippingMrch> getShippingMrchIdsList() {
        return mShippingMrchIds;
    }

    public ShippingOptions addShippingMrchIds(ShippingMrch value) {
        mShippingMrchIds.add(value);
        return this;
    }

    public String getLocale() {
        return mLocale;
    }

    public ShippingOptions setLocale(String value) {
        mLocale = value;
        return this;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public ShippingOptions setCurrencyCode(String value) {
        mCurrencyCode = value;
        return this;
    }

    public static ShippingOptions newFromJSON(JSONObject json) throws JSONException {
        // A null input gives null instead of an empty bean.
        return json == null ? null : new ShippingOptions().setFieldsFromJSON(json);
    }

    @Override
    protected ShippingOptions setFieldsFromJSON(JSONObject json) throws JSONException {
        super.setFieldsFromJSON(json);
        // Each element is read with getJSONObject, which throws JSONException if an element is not
        // an object. Entries are appended after any already present, so a fresh instance from
        // newFromJSON ends up with exactly the array's entries.
        JSONArray shippingMrchIdsArray = JSONUtils.optJSONArray(json, "shippingMrchIds");
        if (shippingMrchIdsArray != null) {
            for (int i = 0; i < shippingMrchIdsArray.length(); i++) {
                addShippingMrchIds(ShippingMrch.newFromJSON(shippingMrchIdsArray.getJSONObject(i)));
            }
        }
        setLocale(JSONUtils.optString(json, "locale"));
        setCurrencyCode(JSONUtils.optString(json, "currencyCode"));
        return this;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject json = super.toJSON();
        // Put after the base fields, so it replaces any typeName the base object already holds.
        json.put("typeName", "shippingOptions");
        JSONArray shippingMrchIdsArray = new JSONArray();
        for (ShippingMrch item : mShippingMrchIds) {
            shippingMrchIdsArray.put(item.toJSON());
        }
        // Written even when the list is empty, as an empty array.
        json.put("shippingMrchIds", shippingMrchIdsArray);
        JSONUtils.putString(json, "locale", mLocale);
        JSONUtils.putString(json, "currencyCode", mCurrencyCode);
        return json;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ShippingOptions)) return false;
        ShippingOptions other = (ShippingOptions) obj;
        // List equality depends on order, so the same entries in a different order make two beans
        // unequal.
        if (mShippingMrchIds == null ? other.mShippingMrchIds != null : !mShippingMrchIds.equals(other.mShippingMrchIds)) return false;
        if (mLocale == null ? other.mLocale != null : !mLocale.equals(other.mLocale)) return false;
        if (mCurrencyCode == null ? other.mCurrencyCode != null : !mCurrencyCode.equals(other.mCurrencyCode)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals, with a null counting as 0. For a fresh bean the
        // empty list hashes to 1, giving 1, then 32, then 992, then 30752.
        int result = 1;
        result = 31 * result + (mShippingMrchIds == null ? 0 : mShippingMrchIds.hashCode());
        result = 31 * result + (mLocale == null ? 0 : mLocale.hashCode());
        result = 31 * result + (mCurrencyCode == null ? 0 : mCurrencyCode.hashCode());
        return result;
    }
}
