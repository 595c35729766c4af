/*
 * Wraps one list of PromotionType entries under the JSON key promotion and converts it to and from
 * org.json objects on top of Entry. newFromJSON starts from an empty list and appends each parsed
 * element. toJSON writes the list into the superclass object after setting typeName, and equals
 * and hashCode use the list alone.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrantPromotionType extends Entry
{
    /**
     * Starts empty so addPromotion works at once. The getter hands out this same list, and the
     * setter stores the given one as is.
     */
    private List<PromotionType> mPromotion = new ArrayList<PromotionType>();

    public List<PromotionType> getPromotionList()
    {
        return mPromotion;
    }

    public GrantPromotionType setPromotionList(final List<PromotionType> promotion)
    {
        mPromotion = promotion;
        return this;
    }

    public GrantPromotionType addPromotion(final PromotionType promotion)
    {		
        mPromotion.add(promotion);
        return this;
    }

    public static GrantPromotionType newFromJSON(final JSONObject jsonObj)
    throws JSONException
    {
        return jsonObj == null ? null : new GrantPromotionType().setFieldsFromJSON(jsonObj);
    }

    @Override
    protected GrantPromotionType setFieldsFromJSON(final JSONObject jsonObj)
    throws JSONException
    {
        super.setFieldsFromJSON(jsonObj);

        final JSONArray promotion = JSONUtils.optJSONArray(jsonObj, "promotion");
        // Elements are appended, so reading into an instance that already holds promotions keeps
        // the old ones ahead of the new ones.
        if (promotion != null) {
            final int promotionLength = promotion.length();
            // getJSONObject throws JSONException for an entry that is not an object, which aborts
            // the whole read.
            for(int i = 0; i < promotionLength; i++)
                addPromotion(PromotionType.newFromJSON(promotion.getJSONObject(i)));
        }

        return this;
    }

    @Override
    public JSONObject toJSON()
    throws JSONException
    {
        final JSONObject jsonObj = super.toJSON();

        jsonObj.put("typeName", "grantPromotionType");

        // A null list drops the promotion key; an empty list becomes an empty array.
        if(mPromotion != null) {
            final int promotionLength = mPromotion.size();
            final JSONArray promotion = new JSONArray();
            for(int i = 0; i < promotionLength; i++)
                promotion.put(mPromotion.get(i).toJSON());
            jsonObj.put("promotion", promotion);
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
        if(!(o instanceof GrantPromotionType))
            return false;

        final GrantPromotionType other = (GrantPromotionType)o;

        if(mPromotion == null) {
            if(other.mPromotion != null) return false;
        }
        else if(!mPromotion.equals(other.mPromotion))
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;

        // An empty list hashes to 1, giving 32; a null list gives 31.
        result = prime * result +  ((mPromotion == null) ? 0 : mPromotion.hashCode());

        return result;
    }
}
