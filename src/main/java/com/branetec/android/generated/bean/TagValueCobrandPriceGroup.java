/*
 * Holds a list of PriceEntry objects as one TagValue variant, parsed and written under the
 * priceEntry key. TagValue.newFromJSON picks this class when typeName is
 * tagValueCobrandPriceGroup, and toJSON writes that same name, so its output parses back to this
 * class. Both conversion methods run the base version first and then handle the list, passing each
 * element to PriceEntry.newFromJSON or to its toJSON.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Package com.branetec.android.generated.bean
 */
public class TagValueCobrandPriceGroup extends TagValue {

    /**
     * Starts empty and mutable, and the getter returns this same list. setPriceEntryList stores
     * the caller's list itself, which must then be non-null and mutable for addPriceEntry.
     */
    private List<PriceEntry> mPriceEntry = new ArrayList<PriceEntry>();

    public TagValueCobrandPriceGroup() {

    }

    public List<PriceEntry> getPriceEntryList() {
        return mPriceEntry;
    }

    public TagValueCobrandPriceGroup setPriceEntryList(List<PriceEntry> value) {
        mPriceEntry = value;
        return this;
    }

    public TagValueCobrandPriceGroup addPriceEntry(PriceEntry value) {
        mPriceEntry.add(value);
        return this;
    }

    public static TagValueCobrandPriceGroup newFromJSON(JSONObject json) throws JSONException {
        return json == null ? null : new TagValueCobrandPriceGroup().setFieldsFromJSON(json);
    }

    @Override
    protected TagValueCobrandPriceGroup setFieldsFromJSON(JSONObject json) throws JSONException {
        // Runs the base parse first so any base fields are filled before the list. A missing
        // priceEntry key leaves the list empty.
        super.setFieldsFromJSON(json);
        JSONArray pliceEntryJsonArray = JSONUtils.optJSONArray(json, "priceEntry");
        if (pliceEntryJsonArray != null) {
            int size = pliceEntryJsonArray.length();
            for (int i = 0; i < size; i++) {
                // Appends in array order. A non-object element makes getJSONObject throw
                // JSONException.
                addPriceEntry(PriceEntry.newFromJSON(pliceEntryJsonArray.getJSONObject(i)));
            }
        }
        return this;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject json = super.toJSON();
        // Must come after super.toJSON, which writes the base name under the same key. Reversing
        // the order would tag the output as plain tagValue, which TagValue.newFromJSON rejects
        // with IllegalArgumentException.
        json.put("typeName", "tagValueCobrandPriceGroup");
        // A null list omits the key, while an empty list writes an empty array. Both parse back to
        // an empty list.
        if (mPriceEntry != null) {
            int size = mPriceEntry.size();
            JSONArray pliceEntryJsonArray = new JSONArray();
            for (int i = 0; i < size; i++) {
                pliceEntryJsonArray.put(mPriceEntry.get(i).toJSON());
            }
            json.put("priceEntry", pliceEntryJsonArray);
        }
        return json;
    }

    /**
     * Compares only the price list, element by element and in order. The base equals is not
     * consulted, and since the base has no fields nothing is lost by that.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof TagValueCobrandPriceGroup)) {
            return false;
        }
        TagValueCobrandPriceGroup other = (TagValueCobrandPriceGroup)obj;
        if (mPriceEntry == null) {
            if (other.mPriceEntry != null) {
                return false;
            }
        } else if (!mPriceEntry.equals(other.mPriceEntry)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // For a fresh instance the empty list hashes to 1, giving 31*1+1 = 32.
        final int prime = 31;
        int hash = 1;
        hash = prime * hash + (mPriceEntry == null ? 0 : mPriceEntry.hashCode());
        return hash;
    }

}
