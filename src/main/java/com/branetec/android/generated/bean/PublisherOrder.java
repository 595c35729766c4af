/*
 * Models a publisher's order as Entry's fields plus order ids, status, coupon, money amounts,
 * shipping option, line items, store, addresses and payment info, and converts it to and from
 * JSON. newFromJSON creates an empty order and has setFieldsFromJSON populate it. That method lets
 * Entry read its keys first and then reads this class's keys, delegating each nested object and
 * each list element to that type's own newFromJSON. toJSON starts from Entry's JSON, stamps the
 * "publisherOrder" type tag and adds this class's keys, omitting nested objects and lists that are
 * null. equals and hashCode use the same set of fields, all of them declared in this class.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PublisherOrder represents an order of a publisher.
 *
 * This is generated code.
 */
public class PublisherOrder
       extends Entry
{
	/**
	 * The order ID.
	 */
	private String mOrderId;
	/**
	 * The transaction ID.
	 */
	private String mTransactionId;
	/**
	 * The publisher's account order ID.
	 */
	private String mAccountOrderId;
	/**
	 * The order status.
	 */
	private String mStatus;
	/**
	 * The coupon code associated with the order.
	 */
	private String mCouponCode;
	/**
	 * The order total.
	 */
	private Float mTotal;
	/**
	 * The order subtotal.
	 */
	private Float mSubtotal;
	/**
	 * The order cash balance.
	 */
	private Float mOrderCashBalance;
	/**
	 * The account cash balance.
	 */
	private Float mAcctCashBalance;
	/**
	 * The shipping option.
	 */
	private String mShippingOption;
	/**
	 * The order shipping cost.
	 */
	private Float mShipping;
	/**
	 * The order tax.
	 */
	private Float mTax;
	/**
	 * Ordered line items.
	 */
	private List<PublisherOrderLineItem> mLineItems = new ArrayList<PublisherOrderLineItem>();
	/**
	 * The retail store of the order.
	 */
	private RetailStore mStore;
	/**
	 * Shipping address for the order.
	 */
	private PublisherOrderAddress mShippingAddress;
	/**
	 * Billing address for the order.
	 */
	private PublisherOrderAddress mBillingAddress;
	/**
	 * The payment info used in the order.
	 */
	private List<PublisherOrderPaymentInfo> mPaymentInfo = new ArrayList<PublisherOrderPaymentInfo>();

	public String getOrderId() {
		return mOrderId;
	}

	public PublisherOrder setOrderId(String pOrderId) {
		mOrderId = pOrderId;
		return this;
	}

	public String getTransactionId() {
		return mTransactionId;
	}

	public PublisherOrder setTransactionId(String pTransactionId) {
		mTransactionId = pTransactionId;
		return this;
	}

	public String getAccountOrderId() {
		return mAccountOrderId;
	}

	public PublisherOrder setAccountOrderId(String pAccountOrderId) {
		mAccountOrderId = pAccountOrderId;
		return this;
	}

	public String getStatus() {
		return mStatus;
	}

	public PublisherOrder setStatus(String pStatus) {
		mStatus = pStatus;
		return this;
	}

	public String getCouponCode() {
		return mCouponCode;
	}

	public PublisherOrder setCouponCode(String pCouponCode) {
		mCouponCode = pCouponCode;
		return this;
	}

	public Float getTotal() {
		return mTotal;
	}

	public PublisherOrder setTotal(Float pTotal) {
		mTotal = pTotal;
		return this;
	}

	public Float getSubtotal() {
		return mSubtotal;
	}

	public PublisherOrder setSubtotal(Float pSubtotal) {
		mSubtotal = pSubtotal;
		return this;
	}

	public Float getOrderCashBalance() {
		return mOrderCashBalance;
	}

	public PublisherOrder setOrderCashBalance(Float pOrderCashBalance) {
		mOrderCashBalance = pOrderCashBalance;
		return this;
	}

	public Float getAcctCashBalance() {
		return mAcctCashBalance;
	}

	public PublisherOrder setAcctCashBalance(Float pAcctCashBalance) {
		mAcctCashBalance = pAcctCashBalance;
		return this;
	}

	public String getShippingOption() {
		return mShippingOption;
	}

	public PublisherOrder setShippingOption(String pShippingOption) {
		mShippingOption = pShippingOption;
		return this;
	}

	public Float getShipping() {
		return mShipping;
	}

	public PublisherOrder setShipping(Float pShipping) {
		mShipping = pShipping;
		return this;
	}

	public Float getTax() {
		return mTax;
	}

	public PublisherOrder setTax(Float pTax) {
		mTax = pTax;
		return this;
	}

    /**
     * Returns the field itself, not a copy, so changes made through the returned list alter this
     * order and its equals and hashCode results.
     */
    public List<PublisherOrderLineItem> getLineItemsList() {
        return mLineItems;
    }

    /**
     * Keeps the caller's list reference, so later addLineItems calls and parsing write into that
     * same list object.
     */
    public PublisherOrder setLineItemsList(List<PublisherOrderLineItem> pList) {
        mLineItems = pList;
        return this;
    }

    /**
     * A null element is stored as given, and toJSON then fails with NullPointerException when it
     * calls toJSON on that element.
     */
    public PublisherOrder addLineItems(PublisherOrderLineItem pObj) {
        mLineItems.add(pObj);
        return this;
    }

	public RetailStore getStore() {
		return mStore;
	}

	public PublisherOrder setStore(RetailStore pStore) {
		mStore = pStore;
		return this;
	}

	public PublisherOrderAddress getShippingAddress() {
		return mShippingAddress;
	}

	public PublisherOrder setShippingAddress(PublisherOrderAddress pShippingAddress) {
		mShippingAddress = pShippingAddress;
		return this;
	}

	public PublisherOrderAddress getBillingAddress() {
		return mBillingAddress;
	}

	public PublisherOrder setBillingAddress(PublisherOrderAddress pBillingAddress) {
		mBillingAddress = pBillingAddress;
		return this;
	}

    public List<PublisherOrderPaymentInfo> getPaymentInfoList() {
        return mPaymentInfo;
    }

    public PublisherOrder setPaymentInfoList(List<PublisherOrderPaymentInfo> pList) {
        mPaymentInfo = pList;
        return this;
    }

    public PublisherOrder addPaymentInfo(PublisherOrderPaymentInfo pObj) {
        mPaymentInfo.add(pObj);
        return this;
    }

    /**
     * A null input gives a null order; any other input gives a fresh instance whose lists start
     * empty, so the parsed items are the only ones in them.
     */
    public static PublisherOrder newFromJSON(JSONObject pJSON) throws JSONException {
        if (pJSON == null) {
            return null;
        }

        return new PublisherOrder().setFieldsFromJSON(pJSON);
    }

    @Override
    protected PublisherOrder setFieldsFromJSON(JSONObject pJSON) throws JSONException {
        // Entry reads its own keys from the same object first; the override returns PublisherOrder
        // so that newFromJSON can return the result directly.
        super.setFieldsFromJSON(pJSON);
        setOrderId(JSONUtils.optString(pJSON, "orderId"));
        setTransactionId(JSONUtils.optString(pJSON, "transactionId"));
        setAccountOrderId(JSONUtils.optString(pJSON, "accountOrderId"));
        setStatus(JSONUtils.optString(pJSON, "status"));
        setCouponCode(JSONUtils.optString(pJSON, "couponCode"));
        setTotal(JSONUtils.optFloat(pJSON, "total"));
        setSubtotal(JSONUtils.optFloat(pJSON, "subtotal"));
        setOrderCashBalance(JSONUtils.optFloat(pJSON, "orderCashBalance"));
        setAcctCashBalance(JSONUtils.optFloat(pJSON, "acctCashBalance"));
        setShippingOption(JSONUtils.optString(pJSON, "shippingOption"));
        setShipping(JSONUtils.optFloat(pJSON, "shipping"));
        setTax(JSONUtils.optFloat(pJSON, "tax"));
		// Parsed items are appended to the current list, not put in its place: an order that
		// already holds 2 line items and is re-read from JSON with 3 ends up with 5.
		JSONArray jsonValueLineItems = JSONUtils.optJSONArray(pJSON, "lineItems");
		if (jsonValueLineItems != null) {
			int length = jsonValueLineItems.length();
			
			for (int i = 0; i < length; i++) {
				// JSONArray.getJSONObject throws JSONException when an element is not a JSON
				// object, which aborts the whole parse part-way through.
				addLineItems(PublisherOrderLineItem.newFromJSON(jsonValueLineItems.getJSONObject(i)));
			}
		}
        // Each nested object is taken from the sub-object under its key and parsed by its own
        // type's newFromJSON; the two address keys share one parser.
        setStore(RetailStore.newFromJSON(JSONUtils.optJSONObject(pJSON, "store")));
        setShippingAddress(PublisherOrderAddress.newFromJSON(JSONUtils.optJSONObject(pJSON, "shippingAddress")));
        setBillingAddress(PublisherOrderAddress.newFromJSON(JSONUtils.optJSONObject(pJSON, "billingAddress")));
		// Follows the same append rule as the line items, so re-reading a populated order adds to
		// its payment info.
		JSONArray jsonValuePaymentInfo = JSONUtils.optJSONArray(pJSON, "paymentInfo");
		if (jsonValuePaymentInfo != null) {
			int length = jsonValuePaymentInfo.length();
			
			for (int i = 0; i < length; i++) {
				addPaymentInfo(PublisherOrderPaymentInfo.newFromJSON(jsonValuePaymentInfo.getJSONObject(i)));
			}
		}

        return this;
    }

	@Override
	public JSONObject toJSON() throws JSONException {

        // Entry's keys go in first; the put that follows replaces any "typeName" that Entry's JSON
        // already holds, because JSONObject.put overwrites an existing key.
        JSONObject result = super.toJSON();
        result.put("typeName", "publisherOrder");

		JSONUtils.putString(result, "orderId", mOrderId);
    	JSONUtils.putString(result, "transactionId", mTransactionId);
    	JSONUtils.putString(result, "accountOrderId", mAccountOrderId);
    	JSONUtils.putString(result, "status", mStatus);
    	JSONUtils.putString(result, "couponCode", mCouponCode);
    	JSONUtils.putFloat(result, "total", mTotal);
    	JSONUtils.putFloat(result, "subtotal", mSubtotal);
    	JSONUtils.putFloat(result, "orderCashBalance", mOrderCashBalance);
    	JSONUtils.putFloat(result, "acctCashBalance", mAcctCashBalance);
    	JSONUtils.putString(result, "shippingOption", mShippingOption);
    	JSONUtils.putFloat(result, "shipping", mShipping);
    	JSONUtils.putFloat(result, "tax", mTax);
		// A null list leaves the key out entirely, while an empty list writes an empty array;
		// elements keep their list order.
		if (mLineItems != null) {
            int length = mLineItems.size();
            JSONArray jsonValueLineItems = new JSONArray();
            
            for (int i = 0; i < length; i++) {
                jsonValueLineItems.put(mLineItems.get(i).toJSON());
            }

            result.put("lineItems", jsonValueLineItems);
		}
		// Each nested object is written only when it is set, so a missing key in the output means
		// null, matching what the parser receives for an absent key.
		if (mStore != null) {
            result.put("store", mStore.toJSON());
		}
		if (mShippingAddress != null) {
            result.put("shippingAddress", mShippingAddress.toJSON());
		}
		if (mBillingAddress != null) {
            result.put("billingAddress", mBillingAddress.toJSON());
		}
		// Uses the same null-versus-empty rule as the line-item array.
		if (mPaymentInfo != null) {
            int length = mPaymentInfo.size();
            JSONArray jsonValuePaymentInfo = new JSONArray();
            
            for (int i = 0; i < length; i++) {
                jsonValuePaymentInfo.put(mPaymentInfo.get(i).toJSON());
            }

            result.put("paymentInfo", jsonValuePaymentInfo);
		}

		return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object pObj) {
		// Only the fields declared in this class are compared; super.equals is not called, so two
		// orders that differ only in Entry's fields compare equal.
		if (this == pObj)
			return true;
		if (pObj == null)
			return false;
		if (!(pObj instanceof PublisherOrder))
			return false;
        
		final PublisherOrder other = (PublisherOrder) pObj;
		if (mOrderId == null) {
            if (other.mOrderId != null)
                return false;
        } else if (!mOrderId.equals(other.mOrderId))
            return false;
        
		if (mTransactionId == null) {
            if (other.mTransactionId != null)
                return false;
        } else if (!mTransactionId.equals(other.mTransactionId))
            return false;
        
		if (mAccountOrderId == null) {
            if (other.mAccountOrderId != null)
                return false;
        } else if (!mAccountOrderId.equals(other.mAccountOrderId))
            return false;
        
		if (mStatus == null) {
            if (other.mStatus != null)
                return false;
        } else if (!mStatus.equals(other.mStatus))
            return false;
        
		if (mCouponCode == null) {
            if (other.mCouponCode != null)
                return false;
        } else if (!mCouponCode.equals(other.mCouponCode))
            return false;
        
		// Float.equals compares the float bit patterns, so NaN equals NaN while 0.0f and -0.0f are
		// unequal, unlike the == operator.
		if (mTotal == null) {
            if (other.mTotal != null)
                return false;
        } else if (!mTotal.equals(other.mTotal))
            return false;
        
		if (mSubtotal == null) {
            if (other.mSubtotal != null)
                return false;
        } else if (!mSubtotal.equals(other.mSubtotal))
            return false;
        
		if (mOrderCashBalance == null) {
            if (other.mOrderCashBalance != null)
                return false;
        } else if (!mOrderCashBalance.equals(other.mOrderCashBalance))
            return false;
        
		if (mAcctCashBalance == null) {
            if (other.mAcctCashBalance != null)
                return false;
        } else if (!mAcctCashBalance.equals(other.mAcctCashBalance))
            return false;
        
		if (mShippingOption == null) {
            if (other.mShippingOption != null)
                return false;
        } else if (!mShippingOption.equals(other.mShippingOption))
            return false;
        
		if (mShipping == null) {
            if (other.mShipping != null)
                return false;
        } else if (!mShipping.equals(other.mShipping))
            return false;
        
		if (mTax == null) {
            if (other.mTax != null)
                return false;
        } else if (!mTax.equals(other.mTax))
            return false;
        
		// List.equals compares elements pairwise in order, so the same line items in a different
		// order make two orders unequal.
		if (mLineItems == null) {
            if (other.mLineItems != null)
                return false;
        } else if (!mLineItems.equals(other.mLineItems))
            return false;
        
		if (mStore == null) {
            if (other.mStore != null)
                return false;
        } else if (!mStore.equals(other.mStore))
            return false;
        
		if (mShippingAddress == null) {
            if (other.mShippingAddress != null)
                return false;
        } else if (!mShippingAddress.equals(other.mShippingAddress))
            return false;
        
		if (mBillingAddress == null) {
            if (other.mBillingAddress != null)
                return false;
        } else if (!mBillingAddress.equals(other.mBillingAddress))
            return false;
        
		// A null list and an empty list are unequal here, because only the null side takes the
		// first branch.
		if (mPaymentInfo == null) {
            if (other.mPaymentInfo != null)
                return false;
        } else if (!mPaymentInfo.equals(other.mPaymentInfo))
            return false;
        

		return true;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
		// Folds the same fields as equals in the same order, using result = 31 * result + hash
		// with null as 0; int overflow wraps silently, which does not affect correctness.
		final int prime = 31;
		int result = 1;
        
		result = prime * result + (mOrderId == null ? 0 : mOrderId.hashCode());
        
		result = prime * result + (mTransactionId == null ? 0 : mTransactionId.hashCode());
        
		result = prime * result + (mAccountOrderId == null ? 0 : mAccountOrderId.hashCode());
        
		result = prime * result + (mStatus == null ? 0 : mStatus.hashCode());
        
		result = prime * result + (mCouponCode == null ? 0 : mCouponCode.hashCode());
        
		result = prime * result + (mTotal == null ? 0 : mTotal.hashCode());
        
		result = prime * result + (mSubtotal == null ? 0 : mSubtotal.hashCode());
        
		result = prime * result + (mOrderCashBalance == null ? 0 : mOrderCashBalance.hashCode());
        
		result = prime * result + (mAcctCashBalance == null ? 0 : mAcctCashBalance.hashCode());
        
		result = prime * result + (mShippingOption == null ? 0 : mShippingOption.hashCode());
        
		result = prime * result + (mShipping == null ? 0 : mShipping.hashCode());
        
		result = prime * result + (mTax == null ? 0 : mTax.hashCode());
        
		// An empty list hashes to 1 under the List contract rather than 0, so an empty line-item
		// list and a null one usually give different hashes, consistent with equals telling them
		// apart.
		result = prime * result + (mLineItems == null ? 0 : mLineItems.hashCode());
        
		result = prime * result + (mStore == null ? 0 : mStore.hashCode());
        
		result = prime * result + (mShippingAddress == null ? 0 : mShippingAddress.hashCode());
        
		result = prime * result + (mBillingAddress == null ? 0 : mBillingAddress.hashCode());
        
		result = prime * result + (mPaymentInfo == null ? 0 : mPaymentInfo.hashCode());
        

		return result;
    }
}
