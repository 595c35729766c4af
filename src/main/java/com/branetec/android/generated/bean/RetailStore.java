package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>GENERATED BEAN for the "retailStore" entity type.
 * A lightweight structure that represents an API entity.
 *
 * <p>Eventually, these beans are represented by JSON, so any String values must
 * be JSON compatible.
 */
public class RetailStore
{
    /**
     * Mutable bean with no validation; every field may be null, and the three list fields start as
     * empty lists.
     */
    private String mName;
    private String mRetailer;
    private String mPickupTime;
    private String mStoreId;
    private StoreAddress mAddress;
    private String mLatitude;
    private String mLongitude;
    private String mStoreLogo;
    private String mStatus;
    private String mSelectedDeliveryMethod;
    private Boolean mIsCardRequired;
    /**
     * Starts empty rather than null so addStoreHours works on a new bean; setStoreHoursList can
     * still replace it with null.
     */
    private List<String> mStoreHours = new ArrayList<String>();
    private String mSupportedPaperFinish;
    private String mSelectedPaperFinish;
    private List<String> mPaperFinishOrders = new ArrayList<String>();
    private Boolean mPickupAllOrders;
    private List<String> mNonSupportedOrderTypes = new ArrayList<String>();
    private String mNonSupportedProductsMsg;
    private String mSupportedProductsMsg;
    
    
    /**
     * Gets the name of this bean.
     * @return the name of this bean; or null if null
     */
    public String getName()
    {
        // Plain field access, as for every scalar getter below; a null here means unset or absent
        // from the decoded JSON.
        return mName;
    }
    /**
     * Sets the name of this bean.
     * @param name the name of this bean; may be null
     * @return this object
     */
    public RetailStore setName(String name)
    {
        mName = name;
        return this;
    }
    
    /**
     * Gets the retailer of this bean.
     * @return the retailer of this bean; or null if null
     */
    public String getRetailer()
    {
        return mRetailer;
    }
    /**
     * Sets the retailer of this bean.
     * @param retailer the retailer of this bean; may be null
     * @return this object
     */
    public RetailStore setRetailer(String retailer)
    {
        mRetailer = retailer;
        return this;
    }
    
    /**
     * Gets the pickupTime of this bean.
     * @return the pickupTime of this bean; or null if null
     */
    public String getPickupTime()
    {
        return mPickupTime;
    }
    /**
     * Sets the pickupTime of this bean.
     * @param pickupTime the pickupTime of this bean; may be null
     * @return this object
     */
    public RetailStore setPickupTime(String pickupTime)
    {
        mPickupTime = pickupTime;
        return this;
    }
    
    /**
     * Gets the storeId of this bean.
     * @return the storeId of this bean; or null if null
     */
    public String getStoreId()
    {
        return mStoreId;
    }
    /**
     * Sets the storeId of this bean.
     * @param storeId the storeId of this bean; may be null
     * @return this object
     */
    public RetailStore setStoreId(String storeId)
    {
        mStoreId = storeId;
        return this;
    }
    
    /**
     * Gets the address of this bean.
     * @return the address of this bean; or null if null
     */
    public StoreAddress getAddress()
    {
        return mAddress;
    }
    /**
     * Sets the address of this bean.
     * @param address the address of this bean; may be null
     * @return this object
     */
    public RetailStore setAddress(StoreAddress address)
    {
        mAddress = address;
        return this;
    }
    
    /**
     * Gets the latitude of this bean.
     * @return the latitude of this bean; or null if null
     */
    public String getLatitude()
    {
        return mLatitude;
    }
    /**
     * Sets the latitude of this bean.
     * @param latitude the latitude of this bean; may be null
     * @return this object
     */
    public RetailStore setLatitude(String latitude)
    {
        mLatitude = latitude;
        return this;
    }
    
    /**
     * Gets the longitude of this bean.
     * @return the longitude of this bean; or null if null
     */
    public String getLongitude()
    {
        return mLongitude;
    }
    /**
     * Sets the longitude of this bean.
     * @param longitude the longitude of this bean; may be null
     * @return this object
     */
    public RetailStore setLongitude(String longitude)
    {
        mLongitude = longitude;
        return this;
    }
    
    /**
     * Gets the storeLogo of this bean.
     * @return the storeLogo of this bean; or null if null
     */
    public String getStoreLogo()
    {
        return mStoreLogo;
    }
    /**
     * Sets the storeLogo of this bean.
     * @param storeLogo the storeLogo of this bean; may be null
     * @return this object
     */
    public RetailStore setStoreLogo(String storeLogo)
    {
        mStoreLogo = storeLogo;
        return this;
    }
    
    /**
     * Gets the status of this bean.
     * @return the status of this bean; or null if null
     */
    public String getStatus()
    {
        return mStatus;
    }
    /**
     * Sets the status of this bean.
     * @param status the status of this bean; may be null
     * @return this object
     */
    public RetailStore setStatus(String status)
    {
        mStatus = status;
        return this;
    }
    
    /**
     * Gets the selectedDeliveryMethod of this bean.
     * @return the selectedDeliveryMethod of this bean; or null if null
     */
    public String getSelectedDeliveryMethod()
    {
        return mSelectedDeliveryMethod;
    }
    /**
     * Sets the selectedDeliveryMethod of this bean.
     * @param selectedDeliveryMethod the selectedDeliveryMethod of this bean; may be null
     * @return this object
     */
    public RetailStore setSelectedDeliveryMethod(String selectedDeliveryMethod)
    {
        mSelectedDeliveryMethod = selectedDeliveryMethod;
        return this;
    }
    
    /**
     * Gets the isCardRequired of this bean.
     * @return the isCardRequired of this bean; or null if null
     */
    public Boolean getIsCardRequired()
    {
        // Boolean wrapper rather than boolean, so null ("not supplied") stays distinct from false
        // through decoding, encoding and equals.
        return mIsCardRequired;
    }
    /**
     * Sets the isCardRequired of this bean.
     * @param isCardRequired the isCardRequired of this bean; may be null
     * @return this object
     */
    public RetailStore setIsCardRequired(Boolean isCardRequired)
    {
        mIsCardRequired = isCardRequired;
        return this;
    }
    
    /**
     * Gets the storeHours of this bean.
     * @return the storeHours of this bean.
     */
    public List<String> getStoreHoursList()
    {
        // Returns the live list, not a copy; changes made through it change this bean and its
        // equals and hashCode.
        return mStoreHours;
    }
    /**
     * Sets the storeHours of this bean.
     * @param storeHours the storeHours of this bean.
     * @return this object
     */
    public RetailStore setStoreHoursList(List<String> storeHours)
    {
        // Stores the caller's reference as given, so later changes to that list show up here; null
        // is accepted.
        mStoreHours = storeHours;
        return this;
    }
    /**
     * Adds a storeHours item.
     * @param storeHours the item to be added.
     * @return this object
     */
    public RetailStore addStoreHours(String storeHours)
    {
        // Throws NullPointerException if the list was replaced with null through
        // setStoreHoursList; duplicates are kept.
        this.mStoreHours.add(storeHours);
        return this;
    }
    
    /**
     * Gets the supportedPaperFinish of this bean.
     * @return the supportedPaperFinish of this bean; or null if null
     */
    public String getSupportedPaperFinish()
    {
        return mSupportedPaperFinish;
    }
    /**
     * Sets the supportedPaperFinish of this bean.
     * @param supportedPaperFinish the supportedPaperFinish of this bean; may be null
     * @return this object
     */
    public RetailStore setSupportedPaperFinish(String supportedPaperFinish)
    {
        mSupportedPaperFinish = supportedPaperFinish;
        return this;
    }
    
    /**
     * Gets the selectedPaperFinish of this bean.
     * @return the selectedPaperFinish of this bean; or null if null
     */
    public String getSelectedPaperFinish()
    {
        return mSelectedPaperFinish;
    }
    /**
     * Sets the selectedPaperFinish of this bean.
     * @param selectedPaperFinish the selectedPaperFinish of this bean; may be null
     * @return this object
     */
    public RetailStore setSelectedPaperFinish(String selectedPaperFinish)
    {
        mSelectedPaperFinish = selectedPaperFinish;
        return this;
    }
    
    /**
     * Gets the paperFinishOrders of this bean.
     * @return the paperFinishOrders of this bean.
     */
    public List<String> getPaperFinishOrdersList()
    {
        // Returns the live list, not a copy, as with getStoreHoursList.
        return mPaperFinishOrders;
    }
    /**
     * Sets the paperFinishOrders of this bean.
     * @param paperFinishOrders the paperFinishOrders of this bean.
     * @return this object
     */
    public RetailStore setPaperFinishOrdersList(List<String> paperFinishOrders)
    {
        // Keeps the caller's reference without copying; null is accepted, and addPaperFinishOrders
        // then throws.
        mPaperFinishOrders = paperFinishOrders;
        return this;
    }
    /**
     * Adds a paperFinishOrders item.
     * @param paperFinishOrders the item to be added.
     * @return this object
     */
    public RetailStore addPaperFinishOrders(String paperFinishOrders)
    {
        // Appends in call order; duplicates are kept, and element order affects equals and toJSON.
        this.mPaperFinishOrders.add(paperFinishOrders);
        return this;
    }
    
    /**
     * Gets the pickupAllOrders of this bean.
     * @return the pickupAllOrders of this bean; or null if null
     */
    public Boolean getPickupAllOrders()
    {
        return mPickupAllOrders;
    }
    /**
     * Sets the pickupAllOrders of this bean.
     * @param pickupAllOrders the pickupAllOrders of this bean; may be null
     * @return this object
     */
    public RetailStore setPickupAllOrders(Boolean pickupAllOrders)
    {
        mPickupAllOrders = pickupAllOrders;
        return this;
    }
    
    /**
     * Gets the nonSupportedOrderTypes of this bean.
     * @return the nonSupportedOrderTypes of this bean.
     */
    public List<String> getNonSupportedOrderTypesList()
    {
        // Returns the live list, not a copy.
        return mNonSupportedOrderTypes;
    }
    /**
     * Sets the nonSupportedOrderTypes of this bean.
     * @param nonSupportedOrderTypes the nonSupportedOrderTypes of this bean.
     * @return this object
     */
    public RetailStore setNonSupportedOrderTypesList(List<String> nonSupportedOrderTypes)
    {
        // Keeps the caller's reference; null is accepted, and addNonSupportedOrderTypes then
        // throws NullPointerException.
        mNonSupportedOrderTypes = nonSupportedOrderTypes;
        return this;
    }
    /**
     * Adds a nonSupportedOrderTypes item.
     * @param nonSupportedOrderTypes the item to be added.
     * @return this object
     */
    public RetailStore addNonSupportedOrderTypes(String nonSupportedOrderTypes)
    {
        // Appends even if the same value is already present; the list does not act as a set.
        this.mNonSupportedOrderTypes.add(nonSupportedOrderTypes);
        return this;
    }
    
    /**
     * Gets the nonSupportedProductsMsg of this bean.
     * @return the nonSupportedProductsMsg of this bean; or null if null
     */
    public String getNonSupportedProductsMsg()
    {
        return mNonSupportedProductsMsg;
    }
    /**
     * Sets the nonSupportedProductsMsg of this bean.
     * @param nonSupportedProductsMsg the nonSupportedProductsMsg of this bean; may be null
     * @return this object
     */
    public RetailStore setNonSupportedProductsMsg(String nonSupportedProductsMsg)
    {
        mNonSupportedProductsMsg = nonSupportedProductsMsg;
        return this;
    }
    
    /**
     * Gets the supportedProductsMsg of this bean.
     * @return the supportedProductsMsg of this bean; or null if null
     */
    public String getSupportedProductsMsg()
    {
        return mSupportedProductsMsg;
    }
    /**
     * Sets the supportedProductsMsg of this bean.
     * @param supportedProductsMsg the supportedProductsMsg of this bean; may be null
     * @return this object
     */
    public RetailStore setSupportedProductsMsg(String supportedProductsMsg)
    {
        mSupportedProductsMsg = supportedProductsMsg;
        return this;
    }
    
    
    /**
     * Utility for decoding JSON into this bean or a subclass.
     * @param jsonObject this JSON to be decoded; may be null
     * @return the decoded JSON; or null if input is null
     * @throws JSONException if the JSON can not be decoded.
     */
    public static RetailStore newFromJSON(JSONObject jsonObject)
        throws JSONException
    {
        // A null input returns null rather than an empty bean, so callers must check before use.
        return (jsonObject == null) ? null : new RetailStore().setFieldsFromJSON(jsonObject);
    }
    
    /**
     * Sets the fields of this bean or subclass from the JSON given.
     * @param jsonObject this JSON to be set from; may not be null.
     * @throws JSONException if the JSON can not be decoded.
     * @return this object
     */
    protected RetailStore setFieldsFromJSON(JSONObject jsonObject)
        throws JSONException
    {
        // Each setter call overwrites its field, so a reused bean keeps nothing from earlier
        // values. The order of calls has no effect because no field depends on another.
        setName(JSONUtils.optString(jsonObject, "name"));
        setRetailer(JSONUtils.optString(jsonObject, "retailer"));
        setPickupTime(JSONUtils.optString(jsonObject, "pickupTime"));
        setStoreId(JSONUtils.optString(jsonObject, "storeId"));
        // The nested object is decoded through StoreAddress.newFromJSON, which returns null for
        // null input, so an absent address leaves mAddress null.
        setAddress(StoreAddress.newFromJSON(JSONUtils.optJSONObject(jsonObject, "address")));
        setLatitude(JSONUtils.optString(jsonObject, "latitude"));
        setLongitude(JSONUtils.optString(jsonObject, "longitude"));
        setStoreLogo(JSONUtils.optString(jsonObject, "storeLogo"));
        setStatus(JSONUtils.optString(jsonObject, "status"));
        setSelectedDeliveryMethod(JSONUtils.optString(jsonObject, "selectedDeliveryMethod"));
        setIsCardRequired(JSONUtils.optBoolean(jsonObject, "isCardRequired"));
        // Replaces the whole list with the decoded one rather than appending, unlike the array
        // loop in ShippingMrch.
        setStoreHoursList(JSONUtils.optStringList(jsonObject, "storeHours"));
        setSupportedPaperFinish(JSONUtils.optString(jsonObject, "supportedPaperFinish"));
        setSelectedPaperFinish(JSONUtils.optString(jsonObject, "selectedPaperFinish"));
        setPaperFinishOrdersList(JSONUtils.optStringList(jsonObject, "paperFinishOrders"));
        setPickupAllOrders(JSONUtils.optBoolean(jsonObject, "pickupAllOrders"));
        setNonSupportedOrderTypesList(JSONUtils.optStringList(jsonObject, "nonSupportedOrderTypes"));
        setNonSupportedProductsMsg(JSONUtils.optString(jsonObject, "nonSupportedProductsMsg"));
        setSupportedProductsMsg(JSONUtils.optString(jsonObject, "supportedProductsMsg"));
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
        // The type tag is written first and is never read back by setFieldsFromJSON, so a round
        // trip ignores it.
        jsonObject.put("typeName", "retailStore");
        JSONUtils.putString(jsonObject, "name", mName);
        JSONUtils.putString(jsonObject, "retailer", mRetailer);
        JSONUtils.putString(jsonObject, "pickupTime", mPickupTime);
        JSONUtils.putString(jsonObject, "storeId", mStoreId);
        // Without this guard, mAddress.toJSON() would throw NullPointerException; a null address
        // leaves the "address" key out.
        if (mAddress != null)
        {
            jsonObject.put("address", mAddress.toJSON());
        }
        JSONUtils.putString(jsonObject, "latitude", mLatitude);
        JSONUtils.putString(jsonObject, "longitude", mLongitude);
        JSONUtils.putString(jsonObject, "storeLogo", mStoreLogo);
        JSONUtils.putString(jsonObject, "status", mStatus);
        JSONUtils.putString(jsonObject, "selectedDeliveryMethod", mSelectedDeliveryMethod);
        // A null Boolean is passed through as is; the helper decides whether the key is written.
        JSONUtils.putBoolean(jsonObject, "isCardRequired", mIsCardRequired);
        JSONUtils.putStringList(jsonObject, "storeHours", mStoreHours);
        JSONUtils.putString(jsonObject, "supportedPaperFinish", mSupportedPaperFinish);
        JSONUtils.putString(jsonObject, "selectedPaperFinish", mSelectedPaperFinish);
        JSONUtils.putStringList(jsonObject, "paperFinishOrders", mPaperFinishOrders);
        JSONUtils.putBoolean(jsonObject, "pickupAllOrders", mPickupAllOrders);
        JSONUtils.putStringList(jsonObject, "nonSupportedOrderTypes", mNonSupportedOrderTypes);
        JSONUtils.putString(jsonObject, "nonSupportedProductsMsg", mNonSupportedProductsMsg);
        JSONUtils.putString(jsonObject, "supportedProductsMsg", mSupportedProductsMsg);
        return jsonObject;
    }
    
    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object that)
    {
        // Checking identity first skips the field-by-field comparison when the same instance is
        // passed.
        if ( this == that ) return true;
        if ( that == null ) return false;
        // Uses instanceof, so a subclass instance can compare equal to a plain RetailStore with
        // the same field values.
        if ( !(that instanceof RetailStore) ) return false;
        RetailStore thatBean = (RetailStore)that;
        // Two null fields count as equal; a null field is never equal to a non-null one.
        if ( this.mName == null ) { if (thatBean.mName != null ) return false;} else { if (!this.mName.equals(thatBean.mName)) return false;}
        if ( this.mRetailer == null ) { if (thatBean.mRetailer != null ) return false;} else { if (!this.mRetailer.equals(thatBean.mRetailer)) return false;}
        if ( this.mPickupTime == null ) { if (thatBean.mPickupTime != null ) return false;} else { if (!this.mPickupTime.equals(thatBean.mPickupTime)) return false;}
        if ( this.mStoreId == null ) { if (thatBean.mStoreId != null ) return false;} else { if (!this.mStoreId.equals(thatBean.mStoreId)) return false;}
        // Delegates to StoreAddress.equals, so address equality follows that class's rule.
        if ( this.mAddress == null ) { if (thatBean.mAddress != null ) return false;} else { if (!this.mAddress.equals(thatBean.mAddress)) return false;}
        if ( this.mLatitude == null ) { if (thatBean.mLatitude != null ) return false;} else { if (!this.mLatitude.equals(thatBean.mLatitude)) return false;}
        if ( this.mLongitude == null ) { if (thatBean.mLongitude != null ) return false;} else { if (!this.mLongitude.equals(thatBean.mLongitude)) return false;}
        if ( this.mStoreLogo == null ) { if (thatBean.mStoreLogo != null ) return false;} else { if (!this.mStoreLogo.equals(thatBean.mStoreLogo)) return false;}
        if ( this.mStatus == null ) { if (thatBean.mStatus != null ) return false;} else { if (!this.mStatus.equals(thatBean.mStatus)) return false;}
        if ( this.mSelectedDeliveryMethod == null ) { if (thatBean.mSelectedDeliveryMethod != null ) return false;} else { if (!this.mSelectedDeliveryMethod.equals(thatBean.mSelectedDeliveryMethod)) return false;}
        if ( this.mIsCardRequired == null ) { if (thatBean.mIsCardRequired != null ) return false;} else { if (!this.mIsCardRequired.equals(thatBean.mIsCardRequired)) return false;}
        // List.equals compares size, order and each element; ["a","b"] does not equal ["b","a"],
        // while two empty lists are equal.
        if ( this.mStoreHours == null ) { if (thatBean.mStoreHours != null ) return false;} else { if (!this.mStoreHours.equals(thatBean.mStoreHours)) return false;}
        if ( this.mSupportedPaperFinish == null ) { if (thatBean.mSupportedPaperFinish != null ) return false;} else { if (!this.mSupportedPaperFinish.equals(thatBean.mSupportedPaperFinish)) return false;}
        if ( this.mSelectedPaperFinish == null ) { if (thatBean.mSelectedPaperFinish != null ) return false;} else { if (!this.mSelectedPaperFinish.equals(thatBean.mSelectedPaperFinish)) return false;}
        if ( this.mPaperFinishOrders == null ) { if (thatBean.mPaperFinishOrders != null ) return false;} else { if (!this.mPaperFinishOrders.equals(thatBean.mPaperFinishOrders)) return false;}
        if ( this.mPickupAllOrders == null ) { if (thatBean.mPickupAllOrders != null ) return false;} else { if (!this.mPickupAllOrders.equals(thatBean.mPickupAllOrders)) return false;}
        if ( this.mNonSupportedOrderTypes == null ) { if (thatBean.mNonSupportedOrderTypes != null ) return false;} else { if (!this.mNonSupportedOrderTypes.equals(thatBean.mNonSupportedOrderTypes)) return false;}
        if ( this.mNonSupportedProductsMsg == null ) { if (thatBean.mNonSupportedProductsMsg != null ) return false;} else { if (!this.mNonSupportedProductsMsg.equals(thatBean.mNonSupportedProductsMsg)) return false;}
        if ( this.mSupportedProductsMsg == null ) { if (thatBean.mSupportedProductsMsg != null ) return false;} else { if (!this.mSupportedProductsMsg.equals(thatBean.mSupportedProductsMsg)) return false;}
        return true;
    }
    
    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // Uses exactly the same fields as equals, so equal beans get equal hash codes. Keep both
        // methods in step when a field is added.
        final int prime = 31;
        int result = 1;
        // A null field adds 0, and the multiply keeps field position significant. With all 19
        // fields null, the result is 31^19 and wraps silently in int arithmetic.
        result = prime * result + (( mName == null ) ? 0 : mName.hashCode());
        result = prime * result + (( mRetailer == null ) ? 0 : mRetailer.hashCode());
        result = prime * result + (( mPickupTime == null ) ? 0 : mPickupTime.hashCode());
        result = prime * result + (( mStoreId == null ) ? 0 : mStoreId.hashCode());
        result = prime * result + (( mAddress == null ) ? 0 : mAddress.hashCode());
        result = prime * result + (( mLatitude == null ) ? 0 : mLatitude.hashCode());
        result = prime * result + (( mLongitude == null ) ? 0 : mLongitude.hashCode());
        result = prime * result + (( mStoreLogo == null ) ? 0 : mStoreLogo.hashCode());
        result = prime * result + (( mStatus == null ) ? 0 : mStatus.hashCode());
        result = prime * result + (( mSelectedDeliveryMethod == null ) ? 0 : mSelectedDeliveryMethod.hashCode());
        result = prime * result + (( mIsCardRequired == null ) ? 0 : mIsCardRequired.hashCode());
        // List.hashCode depends on element order, which matches the order-sensitive equals above.
        result = prime * result + (( mStoreHours == null ) ? 0 : mStoreHours.hashCode());
        result = prime * result + (( mSupportedPaperFinish == null ) ? 0 : mSupportedPaperFinish.hashCode());
        result = prime * result + (( mSelectedPaperFinish == null ) ? 0 : mSelectedPaperFinish.hashCode());
        result = prime * result + (( mPaperFinishOrders == null ) ? 0 : mPaperFinishOrders.hashCode());
        result = prime * result + (( mPickupAllOrders == null ) ? 0 : mPickupAllOrders.hashCode());
        result = prime * result + (( mNonSupportedOrderTypes == null ) ? 0 : mNonSupportedOrderTypes.hashCode());
        result = prime * result + (( mNonSupportedProductsMsg == null ) ? 0 : mNonSupportedProductsMsg.hashCode());
        result = prime * result + (( mSupportedProductsMsg == null ) ? 0 : mSupportedProductsMsg.hashCode());
        return result;
    }
}
