/*
 * Holds a high-resolution URI and an md5sum string and maps them to and from org.json objects.
 * newFromJSON creates an instance and fills it through setFieldsFromJSON, and toJSON writes the
 * same two keys plus a "typeName" tag. equals and hashCode compare and hash both fields
 * null-safely, in the same order.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * No constructor is declared, so both fields stay null until set or parsed.
 */
public class RenderedOutputSurfaceType {
    private URI mHiresUrl;
    private String mMd5sum;

    public URI getHiresUrl() {
        return mHiresUrl;
    }

    /**
     * Setters return this so calls chain.
     */
    public RenderedOutputSurfaceType setHiresUrl(URI data) {
        mHiresUrl = data;
        return this;
    }

    public String getMd5sum() {
        return mMd5sum;
    }

    public RenderedOutputSurfaceType setMd5sum(String data) {
        mMd5sum = data;
        return this;
    }

    /** Create a RenderedOutputSurfaceType.
     * @return The RenderedOutputSurfaceType or null if JSONObject is null. */
    public static RenderedOutputSurfaceType newFromJSON(JSONObject data) 
            throws JSONException {
        // A null input gives null rather than an empty object.
        if (data != null) {
            return new RenderedOutputSurfaceType().setFieldsFromJSON(data);
        }
        return null;
    }

    protected RenderedOutputSurfaceType setFieldsFromJSON(JSONObject data) 
            throws JSONException {

        // Converting text to a URI is left to JSONUtils.optURI, and whatever it returns is stored
        // unchanged.
        setHiresUrl(JSONUtils.optURI(data, "hiresUrl"));

        setMd5sum(JSONUtils.optString(data, "md5sum"));
        return this;
    }

    /** Convert this RenderedOutputSurfaceType to a JSONObject.
     * @return The JSONObject.
     * @throws JSONException If the members of this class do not all conform
     * to valid JSON. */
    public JSONObject toJSON() throws JSONException {
        JSONObject data = new JSONObject();

        // Fixed type tag, never read back by setFieldsFromJSON.
        data.put("typeName", "renderedOutputSurfaceType");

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

        if (!(o instanceof RenderedOutputSurfaceType)) {
            return false;
        }

        RenderedOutputSurfaceType r = (RenderedOutputSurfaceType) o;

        // Two nulls match and a single null fails; otherwise URI.equals decides.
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
        // Example: with both fields null, the result is 31 * (31 * 1 + 0) + 0 = 961.
        final int prime = 31;

        int result = 1;

        result = prime * result + ((mHiresUrl == null) ? 0 : mHiresUrl.hashCode());

        result = prime * result + ((mMd5sum == null) ? 0 : mMd5sum.hashCode());
        return result;
    }
}
