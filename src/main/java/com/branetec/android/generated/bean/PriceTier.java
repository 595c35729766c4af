/*
 * Holds one pricing tier as five nullable fields (low and high bounds, price, an additional flag
 * and units) and converts it to and from org.json objects. newFromJSON builds an instance and
 * fills it through setFieldsFromJSON, while toJSON writes the same keys back plus a fixed typeName
 * of priceTier. equals and hashCode compare the same five fields, so two tiers built from
 * identical JSON compare equal. Setters return this so calls can be chained.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class PriceTier {
    /**
     * Tier bounds; BigDecimal keeps the scale read from JSON, which matters for equals and
     * hashCode below.
     */
    private BigDecimal mLow;
    private BigDecimal mHigh;
    private BigDecimal mPrice;
    /**
     * Boxed, so null is a separate state from false and compares unequal to either.
     */
    private Boolean mIsAdditional;
    private BigDecimal mUnits;

    public BigDecimal getLow() {
        return mLow;
    }

    public PriceTier setLow(BigDecimal _low) {
        mLow = _low;
        return this;
    }

    public BigDecimal getHigh() {
        return mHigh;
    }

    public PriceTier setHigh(BigDecimal _high) {
        mHigh = _high;
        return this;
    }

    public BigDecimal getPrice() {
        return mPrice;
    }

    public PriceTier setPrice(BigDecimal _price) {
        mPrice = _price;
        return this;
    }

    public Boolean getIsAdditional() {
        return mIsAdditional;
    }

    public PriceTier setIsAdditional(Boolean _isAdditional) {
        mIsAdditional = _isAdditional;
        return this;
    }

    public BigDecimal getUnits() {
        return mUnits;
    }

    public PriceTier setUnits(BigDecimal _units) {
        mUnits = _units;
        return this;
    }

    /**
     * Returns null for a null object instead of an empty tier, so callers must check the result.
     */
    public static PriceTier newFromJSON(JSONObject _in) throws JSONException {
        return ((_in == null) ? null : (new PriceTier()).setFieldsFromJSON(_in));
    }

    protected PriceTier setFieldsFromJSON(JSONObject _in) throws JSONException {
        // Each key is read independently and the value JSONUtils yields for it is stored as-is,
        // with no check that low is below high.
        setLow(JSONUtils.optBigDecimal(_in, "low"));
        setHigh(JSONUtils.optBigDecimal(_in, "high"));
        setPrice(JSONUtils.optBigDecimal(_in, "price"));
        setIsAdditional(JSONUtils.optBoolean(_in, "isAdditional"));
        setUnits(JSONUtils.optBigDecimal(_in, "units"));
        return this;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject retVal = new JSONObject();
        // typeName is written here but setFieldsFromJSON does not read it back.
        retVal.put("typeName", "priceTier");
        JSONUtils.putBigDecimal(retVal, "low", mLow);
        JSONUtils.putBigDecimal(retVal, "high", mHigh);
        JSONUtils.putBigDecimal(retVal, "price", mPrice);
        JSONUtils.putBoolean(retVal, "isAdditional", mIsAdditional);
        JSONUtils.putBigDecimal(retVal, "units", mUnits);
        return retVal;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof PriceTier)) {
            return false;
        }
        PriceTier other = (PriceTier) obj;
        // BigDecimal.equals counts scale, so a low of 1.0 and one of 1.00 make two tiers unequal
        // even though the amounts match.
        if (mLow == null) {
            if (other.mLow != null) {
                return false;
            }
        } else if (!mLow.equals(other.mLow)) {
            return false;
        }
        if (mHigh == null) {
            if (other.mHigh != null) {
                return false;
            }
        } else if (!mHigh.equals(other.mHigh)) {
            return false;
        }
        if (mPrice == null) {
            if (other.mPrice != null) {
                return false;
            }
        } else if (!mPrice.equals(other.mPrice)) {
            return false;
        }
        if (mIsAdditional == null) {
            if (other.mIsAdditional != null) {
                return false;
            }
        } else if (!mIsAdditional.equals(other.mIsAdditional)) {
            return false;
        }
        if (mUnits == null) {
            if (other.mUnits != null) {
                return false;
            }
        } else if (!mUnits.equals(other.mUnits)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Mixes each field in with the multiplier 31, using 0 for null; with every field null the
        // result is 31^5 = 28629151, and larger values wrap in int arithmetic.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mLow == null) ? 0 : mLow.hashCode());
        result = prime * result + ((mHigh == null) ? 0 : mHigh.hashCode());
        result = prime * result + ((mPrice == null) ? 0 : mPrice.hashCode());
        result = prime * result + ((mIsAdditional == null) ? 0 : mIsAdditional.hashCode());
        result = prime * result + ((mUnits == null) ? 0 : mUnits.hashCode());
        return result;
    }

}
