package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One tag value that can hold a plain string, a translated string, a whole number, a decimal or an
 * asset string; nothing here stops more than one being set at once.
 */
public class TagValueContent extends TagValue {

    private String mStringValue;

    private TranslatedString mTranslatedStringValue;

    private Long mLongValue;

    private BigDecimal mDecimalValue;

    private String mAssetValue;


    /**
     * Returns the value of the {@code StringValue} property for this {@code TagValueContent}.
     *
     * @return The value of the {@code StringValue} property for this {@code TagValueContent}
     */
    public String getStringValue() {
        return mStringValue;
    }


    /**
     * Sets the value of the {@code StringValue} property for this {@code TagValueContent}.
     *
     * @param stringValue
     *            The new value for the {@code StringValue} property
     *
     * @return this
     */
    public TagValueContent setStringValue(final String stringValue) {
        this.mStringValue = stringValue;
        return this;
    }


    /**
     * Returns the value of the {@code TranslatedStringValue} property for this {@code TagValueContent}.
     *
     * @return The value of the {@code TranslatedStringValue} property for this {@code TagValueContent}
     */
    public TranslatedString getTranslatedStringValue() {
        return mTranslatedStringValue;
    }


    /**
     * Sets the value of the {@code TranslatedStringValue} property for this {@code TagValueContent}.
     *
     * @param translatedStringValue
     *            The new value for the {@code TranslatedStringValue} property
     *
     * @return this
     */
    public TagValueContent setTranslatedStringValue(final TranslatedString translatedStringValue) {
        this.mTranslatedStringValue = translatedStringValue;
        return this;
    }


    /**
     * Returns the value of the {@code LongValue} property for this {@code TagValueContent}.
     *
     * @return The value of the {@code LongValue} property for this {@code TagValueContent}
     */
    public Long getLongValue() {
        return mLongValue;
    }


    /**
     * Sets the value of the {@code LongValue} property for this {@code TagValueContent}.
     *
     * @param longValue
     *            The new value for the {@code LongValue} property
     *
     * @return this
     */
    public TagValueContent setLongValue(final Long longValue) {
        this.mLongValue = longValue;
        return this;
    }


    /**
     * Returns the value of the {@code DecimalValue} property for this {@code TagValueContent}.
     *
     * @return The value of the {@code DecimalValue} property for this {@code TagValueContent}
     */
    public BigDecimal getDecimalValue() {
        return mDecimalValue;
    }


    /**
     * Sets the value of the {@code DecimalValue} property for this {@code TagValueContent}.
     *
     * @param decimalValue
     *            The new value for the {@code DecimalValue} property
     *
     * @return this
     */
    public TagValueContent setDecimalValue(final BigDecimal decimalValue) {
        this.mDecimalValue = decimalValue;
        return this;
    }


    /**
     * Returns the value of the {@code AssetValue} property for this {@code TagValueContent}.
     *
     * @return The value of the {@code AssetValue} property for this {@code TagValueContent}
     */
    public String getAssetValue() {
        return mAssetValue;
    }


    /**
     * Sets the value of the {@code AssetValue} property for this {@code TagValueContent}.
     *
     * @param assetValue
     *            The new value for the {@code AssetValue} property
     *
     * @return this
     */
    public TagValueContent setAssetValue(final String assetValue) {
        this.mAssetValue = assetValue;
        return this;
    }

    /**
     * Returns null for a null object, so callers can pass an optional nested object straight
     * through.
     */
    public static TagValueContent newFromJSON(final JSONObject json) throws JSONException {
        return json == null ? null : new TagValueContent().setFieldsFromJSON(json);
    }

    @Override
    protected TagValueContent setFieldsFromJSON(final JSONObject json) throws JSONException {
        // Base fields are read first, then this class's own fields; every field is optional and is
        // left null when its key is absent.
        super.setFieldsFromJSON(json);
        setStringValue(JSONUtils.optString(json, "stringValue"));
        // A missing or non-object "translatedStringValue" gives null here, which newFromJSON turns
        // into a null field.
        setTranslatedStringValue(TranslatedString.newFromJSON(JSONUtils.optJSONObject(json, "translatedStringValue")));
        setLongValue(JSONUtils.optLong(json, "longValue"));
        setDecimalValue(JSONUtils.optBigDecimal(json, "decimalValue"));
        setAssetValue(JSONUtils.optString(json, "assetValue"));

        return this;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        // The base object is built first and "typeName" is then overwritten, so the parsers can
        // tell this subclass from its parent by that key.
        final JSONObject json = super.toJSON();
        json.put("typeName", "tagValueContent");

        JSONUtils.putString(json, "stringValue", mStringValue);

        // The translated string is written only when set, so a null field leaves the key out
        // rather than storing a JSON null.
        if (mTranslatedStringValue != null) {
            json.put("translatedStringValue", mTranslatedStringValue.toJSON());
        }

        JSONUtils.putLong(json, "longValue", mLongValue);

        JSONUtils.putBigDecimal(json, "decimalValue", mDecimalValue);

        JSONUtils.putString(json, "assetValue", mAssetValue);

        return json;
    }

    /**
     * Equality covers only this class's five fields, not the fields of the base class, and any
     * subclass instance may compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof TagValueContent)) {
            return false;
        }
        TagValueContent other = (TagValueContent) obj;
        if (mStringValue == null) {
            if (other.mStringValue != null) {
                return false;
            }
        } else if (!mStringValue.equals(other.mStringValue)) {
            return false;
        }
        if (mTranslatedStringValue == null) {
            if (other.mTranslatedStringValue != null) {
                return false;
            }
        } else if (!mTranslatedStringValue.equals(other.mTranslatedStringValue)) {
            return false;
        }
        if (mLongValue == null) {
            if (other.mLongValue != null) {
                return false;
            }
        } else if (!mLongValue.equals(other.mLongValue)) {
            return false;
        }
        if (mDecimalValue == null) {
            if (other.mDecimalValue != null) {
                return false;
            }
        } else if (!mDecimalValue.equals(other.mDecimalValue)) {
            // BigDecimal.equals counts scale, so 1.0 and 1.00 are not equal here, and their hash
            // codes differ too.
            return false;
        }
        if (mAssetValue == null) {
            if (other.mAssetValue != null) {
                return false;
            }
        } else if (!mAssetValue.equals(other.mAssetValue)) {
            return false;
        }
        return true;
    }

    /**
     * Must stay in step with equals: the same five fields, nulls hashed as 0, each step multiplied
     * by 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
            + ((mStringValue == null) ? 0 : mStringValue.hashCode());
        result = prime
            * result
            + ((mTranslatedStringValue == null) ? 0 : mTranslatedStringValue
                .hashCode());
        result = prime * result
            + ((mLongValue == null) ? 0 : mLongValue.hashCode());
        result = prime * result
            + ((mDecimalValue == null) ? 0 : mDecimalValue.hashCode());
        result = prime * result
            + ((mAssetValue == null) ? 0 : mAssetValue.hashCode());
        return result;
    }


}
