/*
 * Holds four optional values (a width, height and URL named with hires, plus an image source) and
 * converts them to and from org.json objects. newFromJSON returns null for a null input and
 * otherwise fills a new instance through setFieldsFromJSON. toJSON writes the same keys plus a
 * fixed typeName. MediaItem embeds one instance under its metaData key and relies on this class's
 * equals and hashCode.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaItemMetaData
{

    /**
     * Boxed Integer, so an unset width stays null instead of 0, and equals keeps the two apart.
     */
    private Integer mHiresWidth;
    public Integer getHiresWidth() { return mHiresWidth; }
    public MediaItemMetaData setHiresWidth(Integer hiresWidth) { mHiresWidth = hiresWidth; return this; }
    
    private Integer mHiresHeight;
    public Integer getHiresHeight() { return mHiresHeight; }
    public MediaItemMetaData setHiresHeight(Integer hiresHeight) { mHiresHeight = hiresHeight; return this; }
    
    private String mHiresUrl;
    public String getHiresUrl() { return mHiresUrl; }
    public MediaItemMetaData setHiresUrl(String hiresUrl) { mHiresUrl = hiresUrl; return this; }
    
    private String mImageSource;
    public String getImageSource() { return mImageSource; }
    public MediaItemMetaData setImageSource(String imageSource) { mImageSource = imageSource; return this; }
    

    /**
    * Creates a new MediaItemMetaData instance from the given JSONObject.
    * @param json the JSON representation of the MediaItemMetaData that you want to create.
    * @return a new MediaItemMetaData instance created using the given JSONObject, or null if json is null.
    */
    public static MediaItemMetaData newFromJSON(JSONObject json)
        throws JSONException
    {
        // Null in gives null out; MediaItem relies on this when it gets no metaData object.
        return json == null ? null : new MediaItemMetaData().setFieldsFromJSON(json);
    }

    /**
     * Protected and returning this, so a subclass can extend it and newFromJSON can return the
     * filled instance directly.
     */
    protected MediaItemMetaData setFieldsFromJSON(JSONObject json)
        throws JSONException
    {
        setHiresWidth(JSONUtils.optInteger(json, "hiresWidth"));
        setHiresHeight(JSONUtils.optInteger(json, "hiresHeight"));
        setHiresUrl(JSONUtils.optString(json, "hiresUrl"));
        setImageSource(JSONUtils.optString(json, "imageSource"));
        return this;
    }

    /**
    * Returns a JSONObject representing this MediaItemMetaData.
    * @return a JSONObject representing this MediaItemMetaData.
    */
    public JSONObject toJSON()
        throws JSONException
    {
        JSONObject json = new JSONObject();
        // The fixed typeName mediaItemMetaData is not read back by setFieldsFromJSON.
        json.put("typeName", "mediaItemMetaData");
        JSONUtils.putInteger(json, "hiresWidth", mHiresWidth);
        JSONUtils.putInteger(json, "hiresHeight", mHiresHeight);
        JSONUtils.putString(json, "hiresUrl", mHiresUrl);
        JSONUtils.putString(json, "imageSource", mImageSource);
        return json;
    }

    @Override
    public boolean equals(Object obj)
    {
        
        if (this == obj)
        {
            return true;
        }
        
        if (obj == null)
        {
            return false;
        }
        
        // instanceof rejects null as well and lets subclass instances through to the field checks.
        if (!(obj instanceof MediaItemMetaData))
        {
            return false;
        }
        
        final MediaItemMetaData other = (MediaItemMetaData)obj;
        
        // Each field counts as a match when both are null, fails when exactly one is null, and
        // otherwise compares by value, so two separately boxed 640 widths still match.
        if (mHiresWidth == null)
        {
            if (other.mHiresWidth != null)
            {
                return false;
            }
        }
        else if (!mHiresWidth.equals(other.mHiresWidth))
        {
            return false;
        }
        
        if (mHiresHeight == null)
        {
            if (other.mHiresHeight != null)
            {
                return false;
            }
        }
        else if (!mHiresHeight.equals(other.mHiresHeight))
        {
            return false;
        }
        
        if (mHiresUrl == null)
        {
            if (other.mHiresUrl != null)
            {
                return false;
            }
        }
        else if (!mHiresUrl.equals(other.mHiresUrl))
        {
            return false;
        }
        
        if (mImageSource == null)
        {
            if (other.mImageSource != null)
            {
                return false;
            }
        }
        else if (!mImageSource.equals(other.mImageSource))
        {
            return false;
        }
        
        return true;
    }

    @Override
    public int hashCode()
    {
        // Worked example: with all fields null the result is 31^4 = 923521. With only hiresWidth =
        // 640 the first step gives 31 + 640 = 671, and the three remaining multiplications by 31
        // give 20801, 644831 and 19989761.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mHiresWidth == null) ? 0 : mHiresWidth.hashCode());
        result = prime * result + ((mHiresHeight == null) ? 0 : mHiresHeight.hashCode());
        result = prime * result + ((mHiresUrl == null) ? 0 : mHiresUrl.hashCode());
        result = prime * result + ((mImageSource == null) ? 0 : mImageSource.hashCode());
        return result;
    }

}
