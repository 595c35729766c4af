/*
 * Extends Entry with a list of fulfiller entries and a currency code string, and converts both to
 * and from org.json objects. newFromJSON builds an empty instance and passes the JSON to
 * setFieldsFromJSON, which lets Entry read first and then adds the fulfillers and currency. toJSON
 * extends the parent's object the same way and sets a fixed typeName.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Merchandise price entry with its fulfillers and currency code.
 */
public class MrchPrice extends Entry {

    // Private fields //
    private List<FulfillerType> mFulfillers = new ArrayList<FulfillerType>();
    
    private String mCurrencyCode;
    
    
    // Getters & Setters
    
    public List<FulfillerType> getFulfillersList() {
        return mFulfillers;
    }
    
    public MrchPrice setFulfillersList(List<FulfillerType> pFulfillers) {
        mFulfillers = pFulfillers;
        return this;
    }
    
    public MrchPrice addFulfillers(FulfillerType pFulfillers) {
        mFulfillers.add(pFulfillers);
        return this;
    }
    
    public String getCurrencyCode() {
        return mCurrencyCode;
    }
    
    public MrchPrice setCurrencyCode(String pCurrencyCode) {
        mCurrencyCode = pCurrencyCode;
        return this;
    }
    
    
    
    //From JSON Object
    public static MrchPrice newFromJSON(final JSONObject pJSONObject)
        throws JSONException {
        // A null input yields null rather than an empty price.
        if (pJSONObject == null) {
            return null;
        }
        
        MrchPrice lMrchPrice = new MrchPrice();
        lMrchPrice.setFieldsFromJSON(pJSONObject);
        
        return lMrchPrice;
    }
    
    //Setting fields from JSON Object
    @Override
    protected MrchPrice setFieldsFromJSON(final JSONObject pJSONObject)
        throws JSONException {
        
        // Entry's keys are read before this class's, into the same instance.
        super.setFieldsFromJSON(pJSONObject);

        // Fulfillers are appended, so existing entries stay and a missing array changes nothing;
        // an element that is not an object makes getJSONObject throw JSONException.
        JSONArray lFulfillersJSONArray = JSONUtils.optJSONArray(pJSONObject,
                "fulfillers");
        if (lFulfillersJSONArray != null) {
            int lArjSize = lFulfillersJSONArray.length();
            for (int i = 0; i < lArjSize; i++) {
                addFulfillers(FulfillerType.newFromJSON(lFulfillersJSONArray
                        .getJSONObject(i)));
            }
        }

        setCurrencyCode(JSONUtils.optString(pJSONObject, "currencyCode"));
        return this;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject lJSONObject = super.toJSON();
        // put overwrites any typeName the parent set, so the result is tagged "mrchPrice".
        lJSONObject.put("typeName", "mrchPrice");

        // An empty list gives an empty fulfillers array, and only a null list omits the key.
        if (mFulfillers != null) {
            int lFulSize = mFulfillers.size();
            JSONArray lFullfillerJSONArray = new JSONArray();
            for (int i = 0; i < lFulSize; i++) {
                lFullfillerJSONArray.put(mFulfillers.get(i).toJSON());
            }
            lJSONObject.put("fulfillers", lFullfillerJSONArray);
        }

        JSONUtils.putString(lJSONObject, "currencyCode", mCurrencyCode);

        return lJSONObject;
    }

    // Bean methods

    @Override
    public boolean equals(final Object pObject) {
        if (this == pObject)
            return true;
        if (pObject == null)
            return false;
        if (!(pObject instanceof MrchPrice)) {
            return false;
        }
        // Only the fulfillers and the currency code are compared; super.equals is not called, so
        // Entry state takes no part in equality.
        MrchPrice lComparedMrchPrice = (MrchPrice) pObject;

        //Generating equals for field mFulfillers
        if (mFulfillers == null) {
            if (lComparedMrchPrice.mFulfillers != null) {
                return false;
            }
        } else if (!mFulfillers.equals(lComparedMrchPrice.mFulfillers)) {
            return false;
        }
        
        //Generating equals for field mCurrencyCode
        if (mCurrencyCode == null) {
            if (lComparedMrchPrice.mCurrencyCode != null) {
                return false;
            }
        } else if (!mCurrencyCode.equals(lComparedMrchPrice.mCurrencyCode)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Mixes the two fields in equals order; with an empty fulfillers list (hash 1) and a null
        // currency the result is 31 times (31 plus 1) plus 0, which is 992.
        final int lPrime = 31;
        int lResult = 1;
        
        //Generating HashCode for field mFulfillers
        lResult = lPrime * lResult + ((mFulfillers == null) ? 0 : mFulfillers.hashCode());
        
      //Generating HashCode for field mCurrencyCode
        lResult = lPrime * lResult + ((mCurrencyCode == null) ? 0 : mCurrencyCode.hashCode());
        
        return lResult;
    }

}
