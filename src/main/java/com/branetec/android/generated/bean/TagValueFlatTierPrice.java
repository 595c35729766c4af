package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A price given as a list of tiers; its JSON type name is "tagValueFlatTierPrice".
 */
public class TagValueFlatTierPrice extends TagValuePrice {

    /**
     * Starts empty so addPriceTier works at once; after setPriceTierList(null), addPriceTier
     * throws.
     */
    private List<PriceTier> mPriceTier = new ArrayList<PriceTier>();


    /**
     * Returns the list value of the {@code PriceTier} property for this {@code TagValueFlatTierPrice}.
     *
     * @return The list value of the {@code PriceTier} property for this {@code TagValueFlatTierPrice}
     */
    public List<PriceTier> getPriceTierList() {
        // Returns the live list, not a copy.
        return mPriceTier;
    }


    /**
     * Sets the value of the {@code PriceTier} property for this {@code TagValueFlatTierPrice}.
     *
     * @param priceTier
     *            The new value for the {@code PriceTier} property
     *
     * @return this
     */
    public TagValueFlatTierPrice setPriceTierList(final List<PriceTier> priceTier) {
        this.mPriceTier = priceTier;
        return this;
    }


    /**
     * Adds a new element to the {@code PriceTier} list property for this {@code TagValueFlatTierPrice}.
     *
     * @param element
     *            the new element to add to the {@code PriceTier} list property
     * @return this
     */
    public TagValueFlatTierPrice addPriceTier(final PriceTier element) {
        this.mPriceTier.add(element);
        return this;
    }

    public static TagValueFlatTierPrice newFromJSON(final JSONObject json) throws JSONException {
        return json == null ? null : new TagValueFlatTierPrice().setFieldsFromJSON(json);
    }

    @Override
    protected TagValueFlatTierPrice setFieldsFromJSON(final JSONObject json) throws JSONException {
        super.setFieldsFromJSON(json);
        // Parsed tiers are appended to any tiers already held; a missing array leaves the list as
        // it is.
        JSONArray jsonArray = JSONUtils.optJSONArray(json, "priceTier");
        if (jsonArray != null) {
            final int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                addPriceTier(PriceTier.newFromJSON(jsonArray.getJSONObject(i)));
            }
        }

        return this;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        final JSONObject json = super.toJSON();
        json.put("typeName", "tagValueFlatTierPrice");
        // A null list drops the key, while an empty list writes an empty array.
        if (this.mPriceTier != null) {
            final int size = this.mPriceTier.size();
            final JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < size; i++) {
                // A null tier in the list throws a NullPointerException here.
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
        if (!(obj instanceof TagValueFlatTierPrice)) {
            return false;
        }
        TagValueFlatTierPrice other = (TagValueFlatTierPrice) obj;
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
