/*
 * Pairs a merchandise id (Long) with a quantity (Integer) and converts the pair to and from
 * org.json objects. newFromJSON returns null for a null input and otherwise fills a new instance
 * through setFieldsFromJSON. toJSON writes both values with a fixed typeName, and equals and
 * hashCode compare and combine the same two fields.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A merchandise id together with a quantity.
 */
public class MrchQuantity {
  
	// Private fields //
	private Long mMrchId;
	
	private Integer mQuantity;
	
	// Getters & Setters
	public Long getMrchId() {
		return mMrchId;
	}
	
	public MrchQuantity setMrchId(Long pMrchId) {
		mMrchId = pMrchId;
		return this;
	}
	
	public Integer getQuantity() {
		return mQuantity;
	}
	
	public MrchQuantity setQuantity(Integer pQuantity) {
		mQuantity = pQuantity;
		return this;
	}
	
	
    
	//From JSON Object
    public static MrchQuantity newFromJSON(final JSONObject pJSONObject)
        throws JSONException {
        // A null JSON object yields null, so callers must check the result before use.
        if (pJSONObject == null) {
            return null;
        }
        
        MrchQuantity lMrchQuantity = new MrchQuantity();
        lMrchQuantity.setFieldsFromJSON(pJSONObject);
        
        return lMrchQuantity;
    }
    
    //Setting fields from JSON Object
    protected MrchQuantity setFieldsFromJSON(final JSONObject pJSONObject)
        throws JSONException {
        
    	// Both values come from JSONUtils helpers and overwrite the current fields; being boxed
    	// types, either can end up null, which equals and hashCode below treat as its own value.
    	setMrchId(JSONUtils.optLong(pJSONObject, "mrchId"));
    	
    	setQuantity(JSONUtils.optInteger(pJSONObject, "quantity"));
    	
       return this;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject lJSONObject = new JSONObject();
        // The type tag is written here but is not read back by setFieldsFromJSON.
        lJSONObject.put("typeName", "mrchQuantity");
        
        JSONUtils.putLong(lJSONObject, "mrchId", mMrchId);
        
        JSONUtils.putInteger(lJSONObject, "quantity", mQuantity);
        
        return lJSONObject;
    }
    
 // Bean methods

    @Override
    public boolean equals(final Object pObject) {
        if (this == pObject)
            return true;
        if (pObject == null)
            return false;
        if (!(pObject instanceof MrchQuantity)) {
            return false;
        }
       // Two instances are equal only when both ids and both quantities match by value, with null
       // matching only null.
       MrchQuantity lComparedMrchQuantity = (MrchQuantity) pObject;

        //Generating equals for field mMrchId
        if (mMrchId == null) {
            if (lComparedMrchQuantity.mMrchId != null) {
                return false;
            }
        } else if (!mMrchId.equals(lComparedMrchQuantity.mMrchId)) {
            return false;
        }
        
        //Generating equals for field mQuantity
        if (mQuantity == null) {
            if (lComparedMrchQuantity.mQuantity != null) {
                return false;
            }
        } else if (!mQuantity.equals(lComparedMrchQuantity.mQuantity)) {
            return false;
        }
        
        return true;
    }

    @Override
    public int hashCode() {
        // With mrchId 5 and quantity 2 the result is 31 times (31 plus 5) plus 2, which is 1118;
        // with both fields null it is 961.
        final int lPrime = 31;
        int lResult = 1;
        
        //Generating HashCode for field mMrchId
        lResult = lPrime * lResult + ((mMrchId == null) ? 0 : mMrchId.hashCode());
        
      //Generating HashCode for field mQuantity
        lResult = lPrime * lResult + ((mQuantity == null) ? 0 : mQuantity.hashCode());
        
        return lResult;
    }
}
