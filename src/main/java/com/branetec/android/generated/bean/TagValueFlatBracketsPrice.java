package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A price given as a list of tiers; its JSON type name is "tagValueFlatBracketsPrice".
 */
public class TagValueFlatBracketsPrice extends TagValuePrice {

    /**
     * Starts empty so addPriceTier works without a prior setter call; setPriceTierList(null) would
     * make addPriceTier throw.
     */
    private List<PriceTier> mPriceTier = new ArrayList<PriceTier>();


    /**
     * Returns the list value of the {@code PriceTier} property for this {@code TagValueFlatBracketsPrice}.
     *
     * @return The list value of the {@code PriceTier} property for this {@code TagValueFlatBracketsPrice}
     */
    public List<PriceTier> getPriceTierList() {
        // Returns the live list, so changes made through it change this object.
        return mPriceTier;
    }


    /**
     * Sets the value of the {@code PriceTier} property for this {@code TagValueFlatBracketsPrice}.
     *
     * @param priceTier
     *            The new value for the {@code PriceTier} property
     *
     * @return this
     */
    public TagValueFlatBracketsPrice setPriceTierList(final List<PriceTier> priceTier) {
        this.mPriceTier = priceTier;
        return this;
    }


    /**
     * Adds a new element to the {@code PriceTier} list property for this {@code TagValueFlatBracketsPrice}.
     *
     * @param element
     *            the new element to add to the {@code PriceTier} list property
     * @return this
     */
    public TagValueFlatBracketsPrice addPriceTier(final PriceTier element) {
        this.mPriceTier.add(element);
        return this;
    }

    public static TagValueFlatBracketsPrice newFromJSON(final JSONObject json) throws JSONException {
        return json == null ? null : new TagValueFlatBracketsPrice().setFieldsFromJSON(json);
    }

    @Override
    protected TagValueFlatBracketsPrice setFieldsFromJSON(final JSONObject json) throws JSONException {
        super.setFieldsFromJSON(json);
        // Tiers read from JSON are appended to the current list rather than replacing it, and a
        // missing array leaves the list unchanged.
        JSONArray jsonArray = JSONUtils.optJSONArray(json, "priceTier");
        if (jsonArray != null) {
            final int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                // getJSONObject throws JSONException when an element is not an object.
                addPriceTier(PriceTier.newFromJSON(jsonArray.getJSONObject(i)));
            }
        }

        return this;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        final JSONObject json = super.toJSON();
        json.put("typeName", "tagValueFlatBracketsPrice");
        // A null list leaves "priceTier" out, while an empty list writes an empty array.
        if (this.mPriceTier != null) {
            final int size = this.mPriceTier.size();
            final JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < size; i++) {
                // A null element in the list throws a NullPointerException here.
                jsonArray.put(this.mPriceTier.get(i).toJSON());
            }
            json.put("priceTier", jsonArray);
        }

        return json;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof TagValueFlatBracketsPrice)) {
            return false;
        }
        TagValueFlatBracketsPrice other = (TagValueFlatBracketsPrice) obj;
        if (mPriceTier == null) {
            if (other.mPriceTier != null) {
                return false;
            }
        } else if (!mPriceTier.equals(other.mPriceTier)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
            + ((mPriceTier == null) ? 0 : mPriceTier.hashCode());
        return result;
    }


}
