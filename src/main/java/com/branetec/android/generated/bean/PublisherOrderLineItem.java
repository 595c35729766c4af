/*
 * Holds one order line item with typed, nullable fields (Long ids, an Integer quantity, Float
 * prices and a Boolean flag) and converts it to and from org.json objects. newFromJSON creates an
 * empty instance, and setFieldsFromJSON fills each field with the JSONUtils reader that matches
 * its type. toJSON writes each field back with the matching JSONUtils writer under the same key
 * and adds a fixed typeName tag. equals and hashCode compare all nine fields by value in the same
 * order.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PublisherOrderLineItem {
    private Long mItemId;
    private String mType;
    private String mDescription;
    /**
     * Boxed types let each field be null, which equals and hashCode treat as a value distinct from
     * 0, 0.0 or false.
     */
    private Integer mQuantity;
    private Long mProjectId;
    /**
     * Prices are single-precision Float, so amounts such as 0.1 are held only approximately;
     * nothing here rounds the prices or adds item and shipping prices together.
     */
    private Float mItemPrice;
    private Float mShippingPrice;
    private Boolean mIsLeadingItem;
    /**
     * Stored as given; no relation to mItemId or to any other item is checked here.
     */
    private Long mParentLineItemId;

    public Long getItemId() {
        return mItemId;
    }

    public PublisherOrderLineItem setItemId(Long itemId) {
        mItemId = itemId;
        return this;
    }

    public String getType() {
        return mType;
    }

    public PublisherOrderLineItem setType(String type) {
        mType = type;
        return this;
    }

    public String getDescription() {
        return mDescription;
    }

    public PublisherOrderLineItem setDescription(String description) {
        mDescription = description;
        return this;
    }

    public Integer getQuantity() {
        return mQuantity;
    }

    public PublisherOrderLineItem setQuantity(Integer quantity) {
        mQuantity = quantity;
        return this;
    }

    public Long getProjectId() {
        return mProjectId;
    }

    public PublisherOrderLineItem setProjectId(Long projectId) {
        mProjectId = projectId;
        return this;
    }

    public Float getItemPrice() {
        return mItemPrice;
    }

    public PublisherOrderLineItem setItemPrice(Float itemPrice) {
        mItemPrice = itemPrice;
        return this;
    }

    public Float getShippingPrice() {
        return mShippingPrice;
    }

    public PublisherOrderLineItem setShippingPrice(Float shippingPrice) {
        mShippingPrice = shippingPrice;
        return this;
    }

    public Boolean getIsLeadingItem() {
        return mIsLeadingItem;
    }

    public PublisherOrderLineItem setIsLeadingItem(Boolean isLeadingItem) {
        mIsLeadingItem = isLeadingItem;
        return this;
    }

    public Long getParentLineItemId() {
        return mParentLineItemId;
    }

    public PublisherOrderLineItem setParentLineItemId(Long parentLineItemId) {
        mParentLineItemId = parentLineItemId;
        return this;
    }

    /**
     * Returns null for a null object; otherwise any JSONException from a key read reaches the
     * caller and no instance is returned.
     */
    public static PublisherOrderLineItem newFromJSON(JSONObject jsonBean) throws JSONException {
        if (jsonBean == null) {
            return null;
        }
        return new PublisherOrderLineItem().setFieldsFromJSON(jsonBean);
    }

    protected PublisherOrderLineItem setFieldsFromJSON(JSONObject jsonBean) throws JSONException {


        // Each key is read with the JSONUtils reader for its field type, and every setter runs, so
        // values already on a reused instance are replaced.
        setItemId(JSONUtils.optLong(jsonBean, "itemId"));
        setType(JSONUtils.optString(jsonBean, "type"));
        setDescription(JSONUtils.optString(jsonBean, "description"));
        setQuantity(JSONUtils.optInteger(jsonBean, "quantity"));
        setProjectId(JSONUtils.optLong(jsonBean, "projectId"));
        setItemPrice(JSONUtils.optFloat(jsonBean, "itemPrice"));
        setShippingPrice(JSONUtils.optFloat(jsonBean, "shippingPrice"));
        setIsLeadingItem(JSONUtils.optBoolean(jsonBean, "isLeadingItem"));
        setParentLineItemId(JSONUtils.optLong(jsonBean, "parentLineItemId"));
        return this;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject jsonBean = new JSONObject();
        jsonBean.put("typeName", "publisherOrderLineItem");

        // Each field is written with the JSONUtils writer for its type, under the key
        // setFieldsFromJSON reads, so a written item can be read back into an equal one.
        JSONUtils.putLong(jsonBean, "itemId", mItemId);
        JSONUtils.putString(jsonBean, "type", mType);
        JSONUtils.putString(jsonBean, "description", mDescription);
        JSONUtils.putInteger(jsonBean, "quantity", mQuantity);
        JSONUtils.putLong(jsonBean, "projectId", mProjectId);
        JSONUtils.putFloat(jsonBean, "itemPrice", mItemPrice);
        JSONUtils.putFloat(jsonBean, "shippingPrice", mShippingPrice);
        JSONUtils.putBoolean(jsonBean, "isLeadingItem", mIsLeadingItem);
        JSONUtils.putLong(jsonBean, "parentLineItemId", mParentLineItemId);
        return jsonBean;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof PublisherOrderLineItem)) {
            return false;
        }
        PublisherOrderLineItem other = (PublisherOrderLineItem) obj;
        if (mItemId == null) {
            if (other.mItemId != null) {
                return false;
            }
        } else if (!mItemId.equals(other.mItemId)) {
            return false;
        }
        if (mType == null) {
            if (other.mType != null) {
                return false;
            }
        } else if (!mType.equals(other.mType)) {
            return false;
        }
        if (mDescription == null) {
            if (other.mDescription != null) {
                return false;
            }
        } else if (!mDescription.equals(other.mDescription)) {
            return false;
        }
        if (mQuantity == null) {
            if (other.mQuantity != null) {
                return false;
            }
        } else if (!mQuantity.equals(other.mQuantity)) {
            return false;
        }
        if (mProjectId == null) {
            if (other.mProjectId != null) {
                return false;
            }
        } else if (!mProjectId.equals(other.mProjectId)) {
            return false;
        }
        // Float.equals compares bit patterns, so NaN equals NaN while 0.0f and -0.0f are unequal,
        // unlike with the == operator.
        if (mItemPrice == null) {
            if (other.mItemPrice != null) {
                return false;
            }
        } else if (!mItemPrice.equals(other.mItemPrice)) {
            return false;
        }
        if (mShippingPrice == null) {
            if (other.mShippingPrice != null) {
                return false;
            }
        } else if (!mShippingPrice.equals(other.mShippingPrice)) {
            return false;
        }
        if (mIsLeadingItem == null) {
            if (other.mIsLeadingItem != null) {
                return false;
            }
        } else if (!mIsLeadingItem.equals(other.mIsLeadingItem)) {
            return false;
        }
        if (mParentLineItemId == null) {
            if (other.mParentLineItemId != null) {
                return false;
            }
        } else if (!mParentLineItemId.equals(other.mParentLineItemId)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Follows the same nine fields as equals. A Long hash folds its high and low halves
        // together, so itemId 5 hashes to 5 and the first step gives 31 * 1 + 5 = 36. Boolean
        // hashes are 1231 for true and 1237 for false, and null adds 0.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mItemId == null) ? 0 : mItemId.hashCode());
        result = prime * result + ((mType == null) ? 0 : mType.hashCode());
        result = prime * result + ((mDescription == null) ? 0 : mDescription.hashCode());
        result = prime * result + ((mQuantity == null) ? 0 : mQuantity.hashCode());
        result = prime * result + ((mProjectId == null) ? 0 : mProjectId.hashCode());
        result = prime * result + ((mItemPrice == null) ? 0 : mItemPrice.hashCode());
        result = prime * result + ((mShippingPrice == null) ? 0 : mShippingPrice.hashCode());
        result = prime * result + ((mIsLeadingItem == null) ? 0 : mIsLeadingItem.hashCode());
        result = prime * result + ((mParentLineItemId == null) ? 0 : mParentLineItemId.hashCode());
        return result;
    }
}
