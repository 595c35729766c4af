package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two nested tag values, left and right, each of any tag value type and each optional.
 */
public class TagValuePair extends TagValue {

    private TagValue mLeft;

    private TagValue mRight;


    /**
     * Returns the value of the {@code Left} property for this {@code TagValuePair}.
     *
     * @return The value of the {@code Left} property for this {@code TagValuePair}
     */
    public TagValue getLeft() {
        return mLeft;
    }


    /**
     * Sets the value of the {@code Left} property for this {@code TagValuePair}.
     *
     * @param left
     *            The new value for the {@code Left} property
     *
     * @return this
     */
    public TagValuePair setLeft(final TagValue left) {
        this.mLeft = left;
        return this;
    }


    /**
     * Returns the value of the {@code Right} property for this {@code TagValuePair}.
     *
     * @return The value of the {@code Right} property for this {@code TagValuePair}
     */
    public TagValue getRight() {
        return mRight;
    }


    /**
     * Sets the value of the {@code Right} property for this {@code TagValuePair}.
     *
     * @param right
     *            The new value for the {@code Right} property
     *
     * @return this
     */
    public TagValuePair setRight(final TagValue right) {
        this.mRight = right;
        return this;
    }

    public static TagValuePair newFromJSON(final JSONObject json) throws JSONException {
        return json == null ? null : new TagValuePair().setFieldsFromJSON(json);
    }

    @Override
    protected TagValuePair setFieldsFromJSON(final JSONObject json) throws JSONException {
        super.setFieldsFromJSON(json);
        // A missing "left" or "right" object gives null, which newFromJSON passes through as a
        // null side.
        setLeft(TagValue.newFromJSON(JSONUtils.optJSONObject(json, "left")));
        setRight(TagValue.newFromJSON(JSONUtils.optJSONObject(json, "right")));

        return this;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        final JSONObject json = super.toJSON();
        json.put("typeName", "tagValuePair");

        // Each side is written only when set, so a null side drops its key instead of storing a
        // JSON null.
        if (mLeft != null) {
            json.put("left", mLeft.toJSON());
        }

        if (mRight != null) {
            json.put("right", mRight.toJSON());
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
        if (!(obj instanceof TagValuePair)) {
            return false;
        }
        TagValuePair other = (TagValuePair) obj;
        if (mLeft == null) {
            if (other.mLeft != null) {
                return false;
            }
        } else if (!mLeft.equals(other.mLeft)) {
            return false;
        }
        if (mRight == null) {
            if (other.mRight != null) {
                return false;
            }
        } else if (!mRight.equals(other.mRight)) {
            return false;
        }
        return true;
    }

    /**
     * Nulls hash as 0, matching equals, which treats two null sides as equal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
            + ((mLeft == null) ? 0 : mLeft.hashCode());
        result = prime * result + ((mRight == null) ? 0 : mRight.hashCode());
        return result;
    }


}
