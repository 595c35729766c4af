/*
 * Describes one stock photo placed on a product surface: its numeric id, its URL and its pixel
 * size. Instances are built from server JSON by newFromJSON, which delegates to setFieldsFromJSON,
 * and serialized back by toJSON with a typeName tag. equals and hashCode cover all four fields, so
 * two images are equal only when id, URL, width and height all match.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>GENERATED BEAN for the "stockPhotoImage" entity type.
 * A stock photo placed on a product surface.
 */
public class StockPhotoImage {

    /**
     * A Long, so equals never matches it against an Integer of the same number.
     */
    private Long mImageId;
    private String mUrl;
    /**
     * Width and height are boxed and may stay null; they are not checked for being positive.
     */
    private Integer mWidth;
    private Integer mHeight;

    public Long getImageId() {
        return mImageId;
    }

    public StockPhotoImage setImageId(Long value) {
        mImageId = value;
        return this;
    }

    public String getUrl() {
        return mUrl;
    }

    public StockPhotoImage setUrl(String value) {
        mUrl = value;
        return this;
    }

    public Integer getWidth() {
        return mWidth;
    }

    public StockPhotoImage setWidth(Integer value) {
        mWidth = value;
        return this;
    }

    public Integer getHeight() {
        return mHeight;
    }

    public StockPhotoImage setHeight(Integer value) {
        mHeight = value;
        return this;
    }

    public static StockPhotoImage newFromJSON(JSONObject json) throws JSONException {
        // A null object maps to null, not to an image with every field empty.
        return json == null ? null : new StockPhotoImage().setFieldsFromJSON(json);
    }

    protected StockPhotoImage setFieldsFromJSON(JSONObject json) throws JSONException {
        // The four keys read here are the same four that toJSON writes.
        setImageId(JSONUtils.optLong(json, "imageId"));
        setUrl(JSONUtils.optString(json, "url"));
        setWidth(JSONUtils.optInteger(json, "width"));
        setHeight(JSONUtils.optInteger(json, "height"));
        return this;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // The tag is output-only, since setFieldsFromJSON ignores it.
        json.put("typeName", "stockPhotoImage");
        JSONUtils.putLong(json, "imageId", mImageId);
        JSONUtils.putString(json, "url", mUrl);
        JSONUtils.putInteger(json, "width", mWidth);
        JSONUtils.putInteger(json, "height", mHeight);
        return json;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof StockPhotoImage)) return false;
        StockPhotoImage other = (StockPhotoImage) obj;
        // Each field is compared null-safely: null equals only null.
        if (mImageId == null ? other.mImageId != null : !mImageId.equals(other.mImageId)) return false;
        if (mUrl == null ? other.mUrl != null : !mUrl.equals(other.mUrl)) return false;
        if (mWidth == null ? other.mWidth != null : !mWidth.equals(other.mWidth)) return false;
        if (mHeight == null ? other.mHeight != null : !mHeight.equals(other.mHeight)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // The hash folds the fields in equals order; four null fields give 31 to the fourth,
        // 923521.
        int result = 1;
        result = 31 * result + (mImageId == null ? 0 : mImageId.hashCode());
        result = 31 * result + (mUrl == null ? 0 : mUrl.hashCode());
        result = 31 * result + (mWidth == null ? 0 : mWidth.hashCode());
        result = 31 * result + (mHeight == null ? 0 : mHeight.hashCode());
        return result;
    }
}
