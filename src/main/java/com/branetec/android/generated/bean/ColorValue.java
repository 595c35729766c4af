/*
 * AttrValue subtype describing a color as a BigDecimal alpha and Integer red, green and blue
 * channels, each nullable. Parsing lets AttrValue read its keys first, then reads "alpha" as a
 * BigDecimal and the three channels as Integers. toJSON extends the parent's object, retags it
 * "colorValue" and writes the four values back under the same keys. equals and hashCode cover only
 * these four fields.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class ColorValue extends AttrValue {

    /**
     * BigDecimal.equals counts scale, so an alpha of 0.5 and one of 0.50 make two otherwise
     * identical ColorValue instances unequal.
     */
    private BigDecimal mAlpha;

    public BigDecimal getAlpha() {
        return mAlpha;
    }

    public ColorValue setAlpha(final BigDecimal alpha) {
        mAlpha = alpha;
        return this;
    }

    private Integer mRed;

    public Integer getRed() {
        return mRed;
    }

    public ColorValue setRed(final Integer red) {
        mRed = red;
        return this;
    }

    private Integer mGreen;

    public Integer getGreen() {
        return mGreen;
    }

    public ColorValue setGreen(final Integer green) {
        mGreen = green;
        return this;
    }

    private Integer mBlue;

    public Integer getBlue() {
        return mBlue;
    }

    public ColorValue setBlue(final Integer blue) {
        mBlue = blue;
        return this;
    }

    /**
     * A null object yields null; otherwise a fresh instance is filled by setFieldsFromJSON.
     */
    public static ColorValue newFromJSON(final JSONObject pJSONObj)
            throws JSONException {
        return pJSONObj == null ? null : new ColorValue()
                .setFieldsFromJSON(pJSONObj);
    }

    protected ColorValue setFieldsFromJSON(final JSONObject pJSONObj)
            throws JSONException {
        // Runs first so AttrValue's fields are set before the color values are read.
        super.setFieldsFromJSON(pJSONObj);

        // Each value comes from its own typed JSONUtils reader, and the keys match those that
        // toJSON writes.
        this.setAlpha(JSONUtils.optBigDecimal(pJSONObj, "alpha"));
        this.setRed(JSONUtils.optInteger(pJSONObj, "red"));
        this.setGreen(JSONUtils.optInteger(pJSONObj, "green"));
        this.setBlue(JSONUtils.optInteger(pJSONObj, "blue"));

        return this;
    }

    public JSONObject toJSON() throws JSONException {
        final JSONObject result = super.toJSON();

        // Put after super.toJSON() so this tag overwrites the parent's in the shared object.
        result.put("typeName", "colorValue");
        JSONUtils.putBigDecimal(result, "alpha", mAlpha);
        JSONUtils.putInteger(result, "red", mRed);
        JSONUtils.putInteger(result, "green", mGreen);
        JSONUtils.putInteger(result, "blue", mBlue);
        return result;
    }

    /**
     * Compares alpha, red, green and blue in that order, with two nulls counting as a match and
     * the first mismatch returning false. Channels are compared with Integer.equals rather than
     * ==, so large values still match by value.
     */
    @Override
    public boolean equals(final Object obj) {
        boolean isEquals = true;
        if (this == obj) {
            isEquals = true;
        } else if (obj == null) {
            isEquals = false;
        } else if (obj instanceof ColorValue) {
            final ColorValue other = (ColorValue) obj;
            if (mAlpha == null) {
                if (other.mAlpha != null)
                    return false;
            } else if (!mAlpha.equals(other.mAlpha))
                return false;
            if (mRed == null) {
                if (other.mRed != null)
                    return false;
            } else if (!mRed.equals(other.mRed))
                return false;
            if (mGreen == null) {
                if (other.mGreen != null)
                    return false;
            } else if (!mGreen.equals(other.mGreen))
                return false;
            if (mBlue == null) {
                if (other.mBlue != null)
                    return false;
            } else if (!mBlue.equals(other.mBlue))
                return false;
        } else {
            isEquals = false;
        }

        return isEquals;
    }

    /**
     * Folds the four fields with 31 as multiplier. With only red set to 255: alpha gives 31, red
     * gives 31*31 + 255 = 1216, green gives 37696 and blue gives 1168576.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((mAlpha == null) ? 0 : mAlpha.hashCode());
        result = prime * result
                + ((mRed == null) ? 0 : mRed.hashCode());
        result = prime * result
                + ((mGreen == null) ? 0 : mGreen.hashCode());
        result = prime * result
                + ((mBlue == null) ? 0 : mBlue.hashCode());

        return result;
    }
}
