/*
 * Holds an end-point URI, a rendered-format string, a high-resolution URI and an md5sum, and maps
 * them to and from org.json objects. newFromJSON returns null for null input, or else a new
 * instance filled by setFieldsFromJSON. toJSON writes the four keys plus a "typeName" tag, using
 * the key names that parsing reads, so output can be parsed back. equals and hashCode walk the
 * four fields in the same order.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * No constructor is declared, so every field starts null; setters return this so they chain.
 */
public class RenderedOutputType {
    private URI mEndPoint;
    private String mRenderedFormat;
    private URI mHiresUrl;
    private String mMd5sum;

    public URI getEndPoint() {
        return mEndPoint;
    }

    public RenderedOutputType setEndPoint(URI data) {
        mEndPoint = data;
        return this;
    }

    public String getRenderedFormat() {
        return mRenderedFormat;
    }

    public RenderedOutputType setRenderedFormat(String data) {
        mRenderedFormat = data;
        return this;
    }

    public URI getHiresUrl() {
        return mHiresUrl;
    }

    public RenderedOutputType setHiresUrl(URI data) {
        mHiresUrl = data;
        return this;
    }

    public String getMd5sum() {
        return mMd5sum;
    }

    public RenderedOutputType setMd5sum(String data) {
        mMd5sum = data;
        return this;
    }

    /** Create a RenderedOutputType.
     * @return The RenderedOutputType or null if JSONObject is null. */
    public static RenderedOutputType newFromJSON(JSONObject data) 
            throws JSONException {
        if (data != null) {
            return new RenderedOutputType().setFieldsFromJSON(data);
        }
        return null;
    }

    protected RenderedOutputType setFieldsFromJSON(JSONObject data) 
            throws JSONException {

        // Both URI keys go through JSONUtils.optURI, and whatever it returns for an absent or
        // unparsable value is stored unchanged.
        setEndPoint(JSONUtils.optURI(data, "endPoint"));

        // The format is kept as free text; nothing in this class checks it against a set of
        // values.
        setRenderedFormat(JSONUtils.optString(data, "renderedFormat"));

        setHiresUrl(JSONUtils.optURI(data, "hiresUrl"));

        setMd5sum(JSONUtils.optString(data, "md5sum"));
        return this;
    }

    /** Convert this RenderedOutputType to a JSONObject.
     * @return The JSONObject.
     * @throws JSONException If the members of this class do not all conform
     * to valid JSON. */
    public JSONObject toJSON() throws JSONException {
        JSONObject data = new JSONObject();

        // Fixed tag naming this bean, never read back by setFieldsFromJSON.
        data.put("typeName", "renderedOutputType");

        // Null handling for each field is left to the JSONUtils put helpers.
        JSONUtils.putURI(data, "endPoint", mEndPoint);
        JSONUtils.putString(data, "renderedFormat", mRenderedFormat);
        JSONUtils.putURI(data, "hiresUrl", mHiresUrl);
        JSONUtils.putString(data, "md5sum", mMd5sum);
        return data;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }

        if (o == null) {
            return false;
        }

        if (!(o instanceof RenderedOutputType)) {
            return false;
        }

        RenderedOutputType r = (RenderedOutputType) o;

        // Null-safe pattern repeated for each field: two nulls match, a single null fails,
        // otherwise the field's own equals decides, and the first mismatch returns false.
        if (mEndPoint == null) {
            if (r.mEndPoint != null) {
                return false;
            }
        } 
        else if (!mEndPoint.equals(r.mEndPoint)) {
            return false;
        }

        if (mRenderedFormat == null) {
            if (r.mRenderedFormat != null) {
                return false;
            }
        } 
        else if (!mRenderedFormat.equals(r.mRenderedFormat)) {
            return false;
        }

        if (mHiresUrl == null) {
            if (r.mHiresUrl != null) {
                return false;
            }
        } 
        else if (!mHiresUrl.equals(r.mHiresUrl)) {
            return false;
        }

        if (mMd5sum == null) {
            if (r.mMd5sum != null) {
                return false;
            }
        } 
        else if (!mMd5sum.equals(r.mMd5sum)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses result = 31 * result + h in the same order as equals, with null counting as 0.
        // Example: with all four fields null, result goes 1, 31, 961, 29791, 923521.
        final int prime = 31;

        int result = 1;

        result = prime * result + ((mEndPoint == null) ? 0 : mEndPoint.hashCode());

        result = prime * result + ((mRenderedFormat == null) ? 0 : mRenderedFormat.hashCode());

        result = prime * result + ((mHiresUrl == null) ? 0 : mHiresUrl.hashCode());

        result = prime * result + ((mMd5sum == null) ? 0 : mMd5sum.hashCode());
        return result;
    }
}
