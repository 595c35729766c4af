package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A price given as a list of tiers; its JSON type name is "tagValueRateBracketsPrice".
 */
public class TagValueRateBracketsPrice extends TagValuePrice {

    /**
     * Starts empty so addPriceTier works at once; setPriceTierList(null) would make addPriceTier
     * throw.
     */
    private List<PriceTier> mPriceTier = new ArrayList<PriceTier>();


    /**
     * Returns the list value of the {@code PriceTier} property for this {@code TagValueRateBracketsPrice}.
     *
     * @return The list value of the {@code PriceTier} property for this {@code TagValueRateBracketsPrice}
     */
    public List<PriceTier> getPriceTierList() {
        // Returns the live list, so callers can change this object through it.
        return mPriceTier;
    }


    /**
     * Sets the value of the {@code PriceTier} property for this {@code TagValueRateBracketsPrice}.
     *
     * @param priceTier
     *            The new value for the {@code PriceTier} property
     *
     * @return this
     */
    public TagValueRateBracketsPrice setPriceTierList(final List<PriceTier> priceTier) {
        this.mPriceTier = priceTier;
        return this;
    }


    /**
     * Adds a new element to the {@code PriceTier} list property for this {@code TagValueRateBracketsPrice}.
     *
     * @param element
     *            the new element to add to the {@code PriceTier} list property
     * @return this
     */
    public TagValueRateBracketsPrice addPriceTier(final PriceTier element) {
        this.mPriceTier.add(element);
        return this;
    }

    public static TagValueRateBracketsPrice newFromJSON(final JSONObject json) throws JSONException {
        return json == null ? null : new TagValueRateBracketsPrice().setFieldsFromJSON(json);
    }

    @Override
    protected TagValueRateBracketsPrice setFieldsFromJSON(final JSONObject json) throws JSONException {
        super.setFieldsFromJSON(json);
        // Tiers are appended to the current list; a missing array leaves the list as it is.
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
        json.put("typeName", "tagValueRateBracketsPrice");
        // A null list drops the key, while an empty list writes an empty array.
        if (this.mPriceTier != null) {
            final int size = this.mPriceTier.size();
            final JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < size; i++) {
                // A null tier throws a NullPointerException here.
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
        if (!(obj instanceof TagValueRateBracketsPrice)) {
            return false;
        }
        TagValueRateBracketsPrice other = (TagValueRateBracketsPrice) obj;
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
