package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A price held as one decimal; its JSON type name is "tagValueRateSimplePrice".
 */
public class TagValueRateSimplePrice extends TagValuePrice {

    private BigDecimal mPrice;


    /**
     * Returns the value of the {@code Price} property for this {@code TagValueRateSimplePrice}.
     *
     * @return The value of the {@code Price} property for this {@code TagValueRateSimplePrice}
     */
    public BigDecimal getPrice() {
        return mPrice;
    }


    /**
     * Sets the value of the {@code Price} property for this {@code TagValueRateSimplePrice}.
     *
     * @param price
     *            The new value for the {@code Price} property
     *
     * @return this
     */
    public TagValueRateSimplePrice setPrice(final BigDecimal price) {
        this.mPrice = price;
        return this;
    }

    public static TagValueRateSimplePrice newFromJSON(final JSONObject json) throws JSONException {
        return json == null ? null : new TagValueRateSimplePrice().setFieldsFromJSON(json);
    }

    @Override
    protected TagValueRateSimplePrice setFieldsFromJSON(final JSONObject json) throws JSONException {
        super.setFieldsFromJSON(json);
        // A missing "price" key leaves the price null.
        setPrice(JSONUtils.optBigDecimal(json, "price"));

        return this;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        final JSONObject json = super.toJSON();
        // Replaces the parent's "typeName" so that TagValuePrice.newFromJSON picks this class when
        // reading it back.
        json.put("typeName", "tagValueRateSimplePrice");

        JSONUtils.putBigDecimal(json, "price", mPrice);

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
        if (!(obj instanceof TagValueRateSimplePrice)) {
            return false;
        }
        TagValueRateSimplePrice other = (TagValueRateSimplePrice) obj;
        if (mPrice == null) {
            if (other.mPrice != null) {
                return false;
            }
        } else if (!mPrice.equals(other.mPrice)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
            + ((mPrice == null) ? 0 : mPrice.hashCode());
        return result;
    }


}
