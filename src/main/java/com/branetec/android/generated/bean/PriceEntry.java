/*
 * Carries one price record: merchant identifiers and text, a regular price and a sale price as
 * nested TagValuePrice objects, and a numeric set size and pricing level. It extends nothing but
 * Object, so toJSON builds a fresh JSONObject and setFieldsFromJSON reads only its own keys.
 * newFromJSON creates an instance and fills it, toJSON writes the same keys back under typeName
 * "priceEntry", and equals and hashCode compare all ten fields.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceEntry {
    private String mCobrand;
    /**
     * Boxed like the other numeric fields so that absence can be held as null, which equals treats
     * as different from any number.
     */
    private Long mMrchOid;
    /**
     * The regular price and the sale price are independent: either, both or neither may be set,
     * and toJSON writes only those present.
     */
    private TagValuePrice mPrice;
    private TagValuePrice mSalePrice;
    private String mDeliveryMethod;
    private String mMrchdesc;
    private String mDisplayFormat;
    private String mMrchCategory;
    private Integer mCobrandMrchSetSize;
    private Long mPricingLevel;
    
    public String getCobrand() {
        return mCobrand;
    }
    public PriceEntry setCobrand(String cobrand) {
        mCobrand = cobrand;
        return this;
    }
    public Long getMrchOid() {
        return mMrchOid;
    }
    public PriceEntry setMrchOid(Long mrchOid) {
        mMrchOid = mrchOid;
        return this;
    }
    public TagValuePrice getPrice() {
        return mPrice;
    }
    public PriceEntry setPrice(TagValuePrice price) {
        mPrice = price;
        return this;
    }
    public TagValuePrice getSalePrice() {
        return mSalePrice;
    }
    public PriceEntry setSalePrice(TagValuePrice salePrice) {
        mSalePrice = salePrice;
        return this;
    }
    public String getDeliveryMethod() {
        return mDeliveryMethod;
    }
    public PriceEntry setDeliveryMethod(String deliveryMethod) {
        mDeliveryMethod = deliveryMethod;
        return this;
    }
    public String getMrchdesc() {
        return mMrchdesc;
    }
    public PriceEntry setMrchdesc(String mrchdesc) {
        mMrchdesc = mrchdesc;
        return this;
    }
    public String getDisplayFormat() {
        return mDisplayFormat;
    }
    public PriceEntry setDisplayFormat(String displayFormat) {
        mDisplayFormat = displayFormat;
        return this;
    }
    public String getMrchCategory() {
        return mMrchCategory;
    }
    public PriceEntry setMrchCategory(String mrchCategory) {
        mMrchCategory = mrchCategory;
        return this;
    }
    public Integer getCobrandMrchSetSize() {
        return mCobrandMrchSetSize;
    }
    public PriceEntry setCobrandMrchSetSize(Integer cobrandMrchSetSize) {
        mCobrandMrchSetSize = cobrandMrchSetSize;
        return this;
    }
    public Long getPricingLevel() {
        return mPricingLevel;
    }
    public PriceEntry setPricingLevel(Long pricingLevel) {
        mPricingLevel = pricingLevel;
        return this;
    }
    
    /**
     * Null input gives null rather than an empty entry.
     */
    public static PriceEntry newFromJSON(JSONObject json) throws JSONException {
        return json == null ? null : new PriceEntry().setFieldsFromJSON(json);
    }

    /**
     * Calls all ten setters on every run, so each field is overwritten and reusing an instance
     * keeps nothing from earlier input.
     */
    protected PriceEntry setFieldsFromJSON(JSONObject json) throws JSONException {
        setCobrand(JSONUtils.optString(json, "cobrand"));
        setMrchOid(JSONUtils.optLong(json, "mrchOid"));
        // Nested prices are parsed by TagValuePrice, and whatever it returns is stored as is.
        setPrice(TagValuePrice.newFromJSON(JSONUtils.optJSONObject(json, "price")));
        setSalePrice(TagValuePrice.newFromJSON(JSONUtils.optJSONObject(json, "salePrice")));
        setDeliveryMethod(JSONUtils.optString(json, "deliveryMethod"));
        setMrchdesc(JSONUtils.optString(json, "mrchdesc"));
        setDisplayFormat(JSONUtils.optString(json, "displayFormat"));
        setMrchCategory(JSONUtils.optString(json, "mrchCategory"));
        // Read as Integer, while mrchOid and pricingLevel are read as Long, to match the field
        // types.
        setCobrandMrchSetSize(JSONUtils.optInteger(json, "cobrandMrchSetSize"));
        setPricingLevel(JSONUtils.optLong(json, "pricingLevel"));
        return this;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("typeName", "priceEntry");
        JSONUtils.putString(json, "cobrand", mCobrand);
        JSONUtils.putLong(json, "mrchOid", mMrchOid);
        // A null price is left out of the output instead of being written as JSON null, and each
        // price that is present is serialized by its own toJSON.
        if (mPrice != null) {
            json.put("price", mPrice.toJSON());
        }
        if (mSalePrice != null) {
            json.put("salePrice", mSalePrice.toJSON());
        }
        JSONUtils.putString(json, "deliveryMethod", mDeliveryMethod);
        JSONUtils.putString(json, "mrchdesc", mMrchdesc);
        JSONUtils.putString(json, "displayFormat", mDisplayFormat);
        JSONUtils.putString(json, "mrchCategory", mMrchCategory);
        JSONUtils.putInteger(json, "cobrandMrchSetSize", mCobrandMrchSetSize);
        JSONUtils.putLong(json, "pricingLevel", mPricingLevel);
        return json;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof PriceEntry)) return false;
        final PriceEntry o = (PriceEntry) other;

        if (mCobrand == null) {
            if (o.mCobrand != null)
                return false;
        } else if (!mCobrand.equals(o.mCobrand))
            return false;

        if (mMrchOid == null) {
            if (o.mMrchOid != null)
                return false;
        } else if (!mMrchOid.equals(o.mMrchOid))
            return false;

        if (mPrice == null) {
            if (o.mPrice != null)
                return false;
        } else if (!mPrice.equals(o.mPrice))
            return false;

        if (mSalePrice == null) {
            if (o.mSalePrice != null)
                return false;
        } else if (!mSalePrice.equals(o.mSalePrice))
            return false;

        if (mDeliveryMethod == null) {
            if (o.mDeliveryMethod != null)
                return false;
        } else if (!mDeliveryMethod.equals(o.mDeliveryMethod))
            return false;

        if (mMrchdesc == null) {
            if (o.mMrchdesc != null)
                return false;
        } else if (!mMrchdesc.equals(o.mMrchdesc))
            return false;

        if (mDisplayFormat == null) {
            if (o.mDisplayFormat != null)
                return false;
        } else if (!mDisplayFormat.equals(o.mDisplayFormat))
            return false;

        if (mMrchCategory == null) {
            if (o.mMrchCategory != null)
                return false;
        } else if (!mMrchCategory.equals(o.mMrchCategory))
            return false;

        if (mCobrandMrchSetSize == null) {
            if (o.mCobrandMrchSetSize != null)
                return false;
        } else if (!mCobrandMrchSetSize.equals(o.mCobrandMrchSetSize))
            return false;

        if (mPricingLevel == null) {
            if (o.mPricingLevel != null)
                return false;
        } else if (!mPricingLevel.equals(o.mPricingLevel))
            return false;

        return true;

    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;

        result = prime * result + ((mCobrand == null) ? 0 : mCobrand.hashCode());
        result = prime * result + ((mMrchOid == null) ? 0 : mMrchOid.hashCode());
        result = prime * result + ((mPrice == null) ? 0 : mPrice.hashCode());
        result = prime * result + ((mSalePrice == null) ? 0 : mSalePrice.hashCode());
        result = prime * result + ((mDeliveryMethod == null) ? 0 : mDeliveryMethod.hashCode());
        result = prime * result + ((mMrchdesc == null) ? 0 : mMrchdesc.hashCode());
        result = prime * result + ((mDisplayFormat == null) ? 0 : mDisplayFormat.hashCode());
        result = prime * result + ((mMrchCategory == null) ? 0 : mMrchCategory.hashCode());
        result = prime * result + ((mCobrandMrchSetSize == null) ? 0 : mCobrandMrchSetSize.hashCode());
        result = prime * result + ((mPricingLevel == null) ? 0 : mPricingLevel.hashCode());

        return result;
    }
}
