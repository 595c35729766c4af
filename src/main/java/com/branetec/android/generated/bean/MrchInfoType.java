/*
 * Holds one merchandise record, made of an id, several descriptive strings, a list of fulfillment
 * channel strings and a list of retailer entries, and converts it to and from org.json objects. It
 * has no base class, so newFromJSON, setFieldsFromJSON and toJSON handle every key themselves. The
 * static factory creates an empty instance and fills it through setFieldsFromJSON, and toJSON
 * writes the same keys back plus a fixed typeName. equals and hashCode use the same seven fields
 * in the same order.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Information about a merchandise type and the retailers offering it.
 */
public class MrchInfoType {

    // Private fields //
    private Long mMrchId;
    
    private String mMrchDescription;
    
    private String mProductTypeCode;
    
    private String mMrchCategory;
    
    private String mMrchShortDescription;
    
    /**
     * Non-null by default so addFulfillmentChannels works on a new instance, but setFieldsFromJSON
     * replaces it with whatever list JSONUtils.optStringList returns.
     */
    private List<String> mFulfillmentChannels = new ArrayList<String>();
    
    /**
     * Unlike the channels, retailers parsed from JSON are appended to this list, so it keeps any
     * entries added before parsing.
     */
    private List<RetailerType> mRetailers = new ArrayList<RetailerType>();

    
    //Getters & Setters
    public Long getMrchId() {
        return mMrchId;
    }
    
    public MrchInfoType setMrchId(Long pMrchId) {
        mMrchId = pMrchId;
        return this;
    }
    
    public String getMrchDescription() {
        return mMrchDescription;
    }
    
    public MrchInfoType setMrchDescription(String pMrchDescription) {
        mMrchDescription = pMrchDescription;
        return this;
    }
    
    public String getProductTypeCode() {
        return mProductTypeCode;
    }
    
    public MrchInfoType setProductTypeCode(String pProductTypeCode) {
        mProductTypeCode = pProductTypeCode;
        return this;
    }
    
    public String getMrchCategory() {
        return mMrchCategory;
    }
    
    public MrchInfoType setMrchCategory(String pMrchCategory) {
        mMrchCategory = pMrchCategory;
        return this;
    }
    
    public String getMrchShortDescription() {
        return mMrchShortDescription;
    }
    
    public MrchInfoType setMrchShortDescription(String pMrchShortDescription) {
        mMrchShortDescription = pMrchShortDescription;
        return this;
    }
    
    /**
     * Returns the live list, so edits through it change what toJSON writes and what equals sees.
     */
    public List<String> getFulfillmentChannelsList() {
        return mFulfillmentChannels;
    }
    
    /**
     * Keeps the caller's list itself; passing null makes the next addFulfillmentChannels throw a
     * NullPointerException.
     */
    public MrchInfoType setFulfillmentChannelsList(List<String> pFulfillmentChannels) {
        mFulfillmentChannels = pFulfillmentChannels;
        return this;
    }
    
    public MrchInfoType addFulfillmentChannels(String pFulfillmentChannels) {
        mFulfillmentChannels.add(pFulfillmentChannels);
        return this;
    }
    
    public List<RetailerType> getRetailersList() {
        return mRetailers;
    }
    
    /**
     * Stores the given reference, and setFieldsFromJSON and addRetailers then append into that
     * list.
     */
    public MrchInfoType setRetailersList(List<RetailerType> pRetailers) {
        mRetailers = pRetailers;
        return this;
    }
    
    public MrchInfoType addRetailers(RetailerType pRetailers) {
        mRetailers.add(pRetailers);
        return this;
    }

    
    //From JSON Object
    public static MrchInfoType newFromJSON(final JSONObject pJSONObject)
        throws JSONException {
        // A null JSON object yields null, not an empty instance, so callers must check before use.
        if (pJSONObject == null) {
            return null;
        }
        
        MrchInfoType lMrchInfoType = new MrchInfoType();
        lMrchInfoType.setFieldsFromJSON(pJSONObject);
        
        return lMrchInfoType;
    }
    
  //Setting fields from JSON Object
    protected MrchInfoType setFieldsFromJSON(final JSONObject pJSONObject)
        throws JSONException {
        // Generating field mrchId
        setMrchId(JSONUtils.optLong(pJSONObject, "mrchId"));
        
        // Generating field mrchDescription
        setMrchDescription(JSONUtils.optString(pJSONObject, "mrchDescription"));
        
        // Generating field productTypeCode
        setProductTypeCode(JSONUtils.optString(pJSONObject, "productTypeCode"));
        
        // Generating field mrchCategory
        setMrchCategory(JSONUtils.optString(pJSONObject, "mrchCategory"));
        
        // Generating field mrchShortDescription
        setMrchShortDescription(JSONUtils.optString(pJSONObject, "mrchShortDescription"));
        
        // Generating field fulfillmentChannels
        setFulfillmentChannelsList(JSONUtils.optStringList(pJSONObject, "fulfillmentChannels"));
        
        // A missing retailers array leaves the list as it is; otherwise each element is parsed in
        // order and appended, so parsing the same two-retailer input twice into one instance
        // leaves four entries.
        JSONArray lRetailersJSONArray = JSONUtils.optJSONArray(pJSONObject,
                "retailers");
        if (lRetailersJSONArray != null) {
            int larjSize = lRetailersJSONArray.length();
            for (int i = 0; i < larjSize; i++) {
                // getJSONObject throws JSONException when an element is not an object, which stops
                // the parse after the scalar fields and the channel list have already been
                // replaced.
                addRetailers(RetailerType.newFromJSON(lRetailersJSONArray
                        .getJSONObject(i)));
            }
        }
        return this;
    }

    public JSONObject toJSON() throws JSONException {
        // Starts from a fresh object, since there is no parent class to contribute keys.
        JSONObject lJSONObject = new JSONObject();
        // The type tag is written first; setFieldsFromJSON never reads it, so it has no effect on
        // parsing.
        lJSONObject.put("typeName", "mrchInfoType");
        
        //Generating field mrchId
        JSONUtils.putLong(lJSONObject, "mrchId", mMrchId);
        
        //Generating field mrchDescription
        JSONUtils.putString(lJSONObject, "mrchDescription", mMrchDescription);
        
        //Generating field productTypeCode
        JSONUtils.putString(lJSONObject, "productTypeCode", mProductTypeCode);
        
        //Generating field mrchCategory
        JSONUtils.putString(lJSONObject, "mrchCategory", mMrchCategory);
        
        //Generating field mrchShortDescription
        JSONUtils.putString(lJSONObject, "mrchShortDescription", mMrchShortDescription);
        
        //Generating field fulfillmentChannels
        JSONUtils.putStringList(lJSONObject, "fulfillmentChannels", mFulfillmentChannels);
       
        // An empty retailer list writes an empty array, and only a null list leaves the retailers
        // key out.
        if (mRetailers != null) {
            int lRetSize = mRetailers.size();
            JSONArray lRetailerJSONArray = new JSONArray();
            for (int i = 0; i < lRetSize; i++) {
                // A null element in the list causes a NullPointerException here.
                lRetailerJSONArray.put(mRetailers.get(i).toJSON());
            }
            lJSONObject.put("retailers", lRetailerJSONArray);
        }
        return lJSONObject;
    }

    // Bean methods

    @Override
    public boolean equals(final Object pObject) {
        // The same reference returns true before any field is compared.
        if (this == pObject)
            return true;
        if (pObject == null)
            return false;
        // instanceof lets a subclass instance compare equal when its fields match.
        if (!(pObject instanceof MrchInfoType)) {
            return false;
        }
        // Every field below follows the same rule: both null is equal, exactly one null is
        // unequal, and otherwise the field's own equals decides.
        MrchInfoType lComparedMrchInfoType = (MrchInfoType) pObject;

        
        //Generating equals for field mMrchId
        if (mMrchId == null) {
            // The id is a Long, so equals compares values, not references; two separate Long
            // objects both holding 5 match.
            if (lComparedMrchInfoType.mMrchId != null) {
                return false;
            }
        } else if (!mMrchId.equals(lComparedMrchInfoType.mMrchId)) {
            return false;
        }
        
        //Generating equals for field mMrchDescription
        if (mMrchDescription == null) {
            if (lComparedMrchInfoType.mMrchDescription != null) {
                return false;
            }
        } else if (!mMrchDescription.equals(lComparedMrchInfoType.mMrchDescription)) {
            return false;
        }
        
        //Generating equals for field mProductTypeCode
        if (mProductTypeCode == null) {
            if (lComparedMrchInfoType.mProductTypeCode != null) {
                return false;
            }
        } else if (!mProductTypeCode.equals(lComparedMrchInfoType.mProductTypeCode)) {
            return false;
        }
        
        //Generating equals for field mMrchCategory
        if (mMrchCategory == null) {
            if (lComparedMrchInfoType.mMrchCategory != null) {
                return false;
            }
        } else if (!mMrchCategory.equals(lComparedMrchInfoType.mMrchCategory)) {
            return false;
        }
        
      //Generating equals for field mMrchShortDescription
        if (mMrchShortDescription == null) {
            if (lComparedMrchInfoType.mMrchShortDescription != null) {
                return false;
            }
        } else if (!mMrchShortDescription.equals(lComparedMrchInfoType.mMrchShortDescription)) {
            return false;
        }
        
        //Generating equals for field mFulfillmentChannels
        if (mFulfillmentChannels == null) {
            // Lists are compared element by element in order, so the same channels listed in
            // another order are unequal.
            if (lComparedMrchInfoType.mFulfillmentChannels != null) {
                return false;
            }
        } else if (!mFulfillmentChannels.equals(lComparedMrchInfoType.mFulfillmentChannels)) {
            return false;
        }
        
        
        //Generating equals for field mRetailers
        if (mRetailers == null) {
            if (lComparedMrchInfoType.mRetailers != null) {
                return false;
            }
        } else if (!mRetailers.equals(lComparedMrchInfoType.mRetailers)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the fields in the equals order, each step taking 31 times the running value
        // plus the field hash, or 0 for a null field, so instances that are equal always produce
        // the same result.
        final int lPrime = 31;
        int lResult = 1;
       
        //Generating HashCode for field mMrchId
        lResult = lPrime * lResult + ((mMrchId == null) ? 0 : mMrchId.hashCode());
        
        //Generating HashCode for field mMrchDescription
        lResult = lPrime * lResult + ((mMrchDescription == null) ? 0 : mMrchDescription.hashCode());
        
        //Generating HashCode for field mProductTypeCode
        lResult = lPrime * lResult + ((mProductTypeCode == null) ? 0 : mProductTypeCode.hashCode());
        
        //Generating HashCode for field mMrchCategory
        lResult = lPrime * lResult + ((mMrchCategory == null) ? 0 : mMrchCategory.hashCode());
        
        //Generating HashCode for field mMrchShortDescription
        lResult = lPrime * lResult + ((mMrchShortDescription == null) ? 0 : mMrchShortDescription.hashCode());
        
      //Generating HashCode for field mFulfillmentChannels
        lResult = lPrime * lResult + ((mFulfillmentChannels == null) ? 0 : mFulfillmentChannels.hashCode());
       
        
        //Generating HashCode for field mRetailers
        lResult = lPrime * lResult + ((mRetailers == null) ? 0 : mRetailers.hashCode());
        
        return lResult;
    }

}
