/*
 * Holds three string fields (pictId, created and hiResUrl) and converts them to and from org.json
 * objects. Unlike the Entry-based beans it has no superclass state: setFieldsFromJSON reads only
 * these three keys, and toJSON starts from a new JSONObject, adding a typeName and the three
 * values. HiResDownload creates instances through newFromJSON, one per array element.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to parse the JSON objects listed under 'hiResImages'.
 */
public class HiRes
{
    private String mPictId;
    /**
     * Kept as a plain string; nothing here parses or checks its format.
     */
    private String mCreated;
    private String mHiResUrl;
    
    public String getPictId()
    {
        return mPictId;
    }

    public HiRes setPictId(final String pictId)
    {
        mPictId = pictId;
        return this;
    }

    public String getCreated()
    {
        return mCreated;
    }

    public HiRes setCreated(final String created)
    {
        mCreated = created;
        return this;
    }

    public String getHiResUrl()
    {
        return mHiResUrl;
    }

    public HiRes setHiResUrl(final String hiResUrl)
    {
        mHiResUrl = hiResUrl;
        return this;
    }

    public static HiRes newFromJSON(final JSONObject jsonObj)
    throws JSONException
    {
        // A null object yields null rather than an exception.
        return jsonObj == null ? null : new HiRes().setFieldsFromJSON(jsonObj);
    }

    /**
     * Not an override, because this class does not extend Entry. It reads the three keys and
     * returns this for chaining.
     */
    protected HiRes setFieldsFromJSON(final JSONObject jsonObj)
    throws JSONException
    {
        setPictId(JSONUtils.optString(jsonObj, "pictId"));

        setCreated(JSONUtils.optString(jsonObj, "created"));

        setHiResUrl(JSONUtils.optString(jsonObj, "hiResUrl"));

        return this;
    }

    public JSONObject toJSON()
    throws JSONException
    {
        // A new object rather than a superclass one, so the output holds only typeName and the
        // three fields.
        final JSONObject jsonObj = new JSONObject();

        jsonObj.put("typeName", "hiRes");

        JSONUtils.putString(jsonObj, "pictId", mPictId);

        JSONUtils.putString(jsonObj, "created", mCreated);

        JSONUtils.putString(jsonObj, "hiResUrl", mHiResUrl);

        return jsonObj;
    }

    @Override
    public boolean equals(final Object o)
    {
        if(this == o)
            return true;
        if(o == null)
            return false;
        // instanceof admits subclass instances. All three strings must match, and two nulls count
        // as equal.
        if(!(o instanceof HiRes))
            return false;

        final HiRes other = (HiRes)o;

        if(mPictId == null) {
            if(other.mPictId != null) return false;
        }
        else if(!mPictId.equals(other.mPictId))
            return false;

        if(mCreated == null) {
            if(other.mCreated != null) return false;
        }
        else if(!mCreated.equals(other.mCreated))
            return false;

        if(mHiResUrl == null) {
            if(other.mHiResUrl != null) return false;
        }
        else if(!mHiResUrl.equals(other.mHiResUrl))
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;

        // With all three fields null the result is 31 * 31 * 31 = 29791; a non-null string adds
        // its String.hashCode at its step, before the later multiplications.
        result = prime * result +  ((mPictId == null) ? 0 : mPictId.hashCode());
        result = prime * result +  ((mCreated == null) ? 0 : mCreated.hashCode());
        result = prime * result +  ((mHiResUrl == null) ? 0 : mHiResUrl.hashCode());

        return result;
    }

}
