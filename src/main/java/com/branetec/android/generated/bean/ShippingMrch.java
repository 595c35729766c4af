package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>GENERATED BEAN for the "shippingMrch" entity type.
 * A lightweight structure that represents an API entity.
 *
 * <p>Eventually, these beans are represented by JSON, so any String values must
 * be JSON compatible.
 */
public class ShippingMrch
{
    /**
     * Long wrapper, so a missing id stays null instead of becoming 0.
     */
    private Long mMrchId;
    /**
     * Starts empty so addMrchIdShippingOptions works on a new bean; the list setter may replace it
     * with null.
     */
    private List<MrchShippingOption> mMrchIdShippingOptions = new ArrayList<MrchShippingOption>();
    
    
    /**
     * Gets the mrchId of this bean.
     * @return the mrchId of this bean; or null if null
     */
    public Long getMrchId()
    {
        return mMrchId;
    }
    /**
     * Sets the mrchId of this bean.
     * @param mrchId the mrchId of this bean; may be null
     * @return this object
     */
    public ShippingMrch setMrchId(Long mrchId)
    {
        mMrchId = mrchId;
        return this;
    }
    
    /**
     * Gets the mrchIdShippingOptions of this bean.
     * @return the mrchIdShippingOptions of this bean.
     */
    public List<MrchShippingOption> getMrchIdShippingOptionsList()
    {
        // Returns the live list; changes through it affect equals, hashCode and toJSON.
        return mMrchIdShippingOptions;
    }
    /**
     * Sets the mrchIdShippingOptions of this bean.
     * @param mrchIdShippingOptions the mrchIdShippingOptions of this bean.
     * @return this object
     */
    public ShippingMrch setMrchIdShippingOptionsList(List<MrchShippingOption> mrchIdShippingOptions)
    {
        // Stores the given reference without copying; null is accepted, and it causes
        // NullPointerException in addMrchIdShippingOptions.
        mMrchIdShippingOptions = mrchIdShippingOptions;
        return this;
    }
    /**
     * Adds a mrchIdShippingOptions item.
     * @param mrchIdShippingOptions the item to be added.
     * @return this object
     */
    public ShippingMrch addMrchIdShippingOptions(MrchShippingOption mrchIdShippingOptions)
    {
        // Appends in call order and keeps duplicates.
        this.mMrchIdShippingOptions.add(mrchIdShippingOptions);
        return this;
    }
    
    
    /**
     * Utility for decoding JSON into this bean or a subclass.
     * @param jsonObject this JSON to be decoded; may be null
     * @return the decoded JSON; or null if input is null
     * @throws JSONException if the JSON can not be decoded.
     */
    public static ShippingMrch newFromJSON(JSONObject jsonObject)
        throws JSONException
    {
        // A null input returns null rather than an empty bean.
        return (jsonObject == null) ? null : new ShippingMrch().setFieldsFromJSON(jsonObject);
    }
    
    /**
     * Sets the fields of this bean or subclass from the JSON given.
     * @param jsonObject this JSON to be set from; may not be null.
     * @throws JSONException if the JSON can not be decoded.
     * @return this object
     */
    protected ShippingMrch setFieldsFromJSON(JSONObject jsonObject)
        throws JSONException
    {
        setMrchId(JSONUtils.optLong(jsonObject, "mrchId"));
        // Unlike the scalar fields, the options are appended to the existing list rather than
        // replacing it. A fresh bean from newFromJSON starts empty, but calling this again on a
        // populated bean duplicates entries.
        JSONArray items0 = JSONUtils.optJSONArray(jsonObject, "mrchIdShippingOptions");
        // A missing array leaves the list untouched.
        if (items0 != null)
        {
            int len = items0.length();
            for (int i=0; i<len; i++)
            {
                // getJSONObject throws JSONException if an element is not a JSON object, which
                // aborts decoding partway with some options already added.
                addMrchIdShippingOptions(MrchShippingOption.newFromJSON(items0.getJSONObject(i)));
            }
        }
        return this;
    }
    
    /**
     * Exports the fields of this bean to JSON.
     * @return the JSON representation of this object
     * @throws JSONException if the JSON can not be encoded
     */
    public JSONObject toJSON()
        throws JSONException
    {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("typeName", "shippingMrch");
        // A null id is passed through as is; the helper decides whether the key is written.
        JSONUtils.putLong(jsonObject, "mrchId", mMrchId);
        // A null list leaves the key out, while an empty list writes an empty array. The two cases
        // produce different JSON.
        if (mMrchIdShippingOptions != null)
        {
            int len = mMrchIdShippingOptions.size();
            JSONArray items0 = new JSONArray();
            for (int i=0; i<len; i++)
            {
                // Element order is preserved; a null element would throw NullPointerException
                // here.
                items0.put(mMrchIdShippingOptions.get(i).toJSON());
            }
            jsonObject.put("mrchIdShippingOptions", items0);
        }
        return jsonObject;
    }
    
    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object that)
    {
        if ( this == that ) return true;
        if ( that == null ) return false;
        if ( !(that instanceof ShippingMrch) ) return false;
        ShippingMrch thatBean = (ShippingMrch)that;
        if ( this.mMrchId == null ) { if (thatBean.mMrchId != null ) return false;} else { if (!this.mMrchId.equals(thatBean.mMrchId)) return false;}
        // List equality is order-sensitive and uses MrchShippingOption.equals for each element.
        if ( this.mMrchIdShippingOptions == null ) { if (thatBean.mMrchIdShippingOptions != null ) return false;} else { if (!this.mMrchIdShippingOptions.equals(thatBean.mMrchIdShippingOptions)) return false;}
        return true;
    }
    
    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Uses the same two fields as equals, so equal beans always hash equally.
        result = prime * result + (( mMrchId == null ) ? 0 : mMrchId.hashCode());
        result = prime * result + (( mMrchIdShippingOptions == null ) ? 0 : mMrchIdShippingOptions.hashCode());
        return result;
    }
}
