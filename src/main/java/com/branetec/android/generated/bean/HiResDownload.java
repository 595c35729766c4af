/*
 * Wraps the list of HiRes entries found under the JSON key hiResImages and converts it to and from
 * org.json objects on top of Entry. newFromJSON starts from an empty list, and setFieldsFromJSON
 * appends one HiRes per array element. toJSON nests each HiRes's own object into an array. equals
 * and hashCode depend on the list alone; List.equals compares it in order through each HiRes's
 * equals.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HiResDownload extends Entry
{
    /**
     * Starts empty so addHiResImages works at once; the getter returns this same list rather than
     * a copy.
     */
    private List<HiRes> mHiResImages = new ArrayList<HiRes>();

    public List<HiRes> getHiResImagesList()
    {
        return mHiResImages;
    }

    public HiResDownload setHiResImagesList(final List<HiRes> hiResImages)
    {
        mHiResImages = hiResImages;
        return this;
    }

    public HiResDownload addHiResImages(final HiRes hiResImages)
    {		
        mHiResImages.add(hiResImages);
        return this;
    }

    public static HiResDownload newFromJSON(final JSONObject jsonObj)
    throws JSONException
    {
        return jsonObj == null ? null : new HiResDownload().setFieldsFromJSON(jsonObj);
    }

    @Override
    protected HiResDownload setFieldsFromJSON(final JSONObject jsonObj)
    throws JSONException
    {
        super.setFieldsFromJSON(jsonObj);

        final JSONArray hiResImages = JSONUtils.optJSONArray(jsonObj, "hiResImages");
        if (hiResImages != null) {
            final int hiResImagesLength = hiResImages.length();
            // getJSONObject throws JSONException for an entry that is not an object, so a single
            // bad entry stops the read after the earlier entries have been added.
            for(int i = 0; i < hiResImagesLength; i++)
                addHiResImages(HiRes.newFromJSON(hiResImages.getJSONObject(i)));
        }

        return this;
    }

    @Override
    public JSONObject toJSON()
    throws JSONException
    {
        final JSONObject jsonObj = super.toJSON();

        jsonObj.put("typeName", "hiResDownload");

        // A null list omits hiResImages, and an empty one is written as an empty array. Each
        // element's toJSON builds a new object, so a nested entry carries only its own typeName
        // and three fields.
        if(mHiResImages != null) {
            final int hiResImagesLength = mHiResImages.size();
            final JSONArray hiResImages = new JSONArray();
            for(int i = 0; i < hiResImagesLength; i++)
                hiResImages.put(mHiResImages.get(i).toJSON());
            jsonObj.put("hiResImages", hiResImages);
        }

        return jsonObj;
    }

    @Override
    public boolean equals(final Object o)
    {
        if(this == o)
            return true;
        if(o == null)
            return false;
        if(!(o instanceof HiResDownload))
            return false;

        final HiResDownload other = (HiResDownload)o;

        if(mHiResImages == null) {
            if(other.mHiResImages != null) return false;
        }
        else if(!mHiResImages.equals(other.mHiResImages))
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;

        // An empty list hashes to 1, so an empty instance gives 32; a null list gives 31.
        result = prime * result +  ((mHiResImages == null) ? 0 : mHiResImages.hashCode());

        return result;
    }
}
