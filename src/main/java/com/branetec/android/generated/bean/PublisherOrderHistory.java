/*
 * Holds one order-history entry as eleven nullable strings, converts it to and from org.json
 * objects and compares entries by value. newFromJSON builds an empty instance and fills it with
 * setFieldsFromJSON. toJSON writes the same keys back with a fixed typeName tag, so an object
 * produced by toJSON and read with newFromJSON yields an equal entry, provided JSONUtils reads
 * back what it wrote. There is no base class, so the JSON object starts empty. equals and hashCode
 * cover all eleven fields in declaration order.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PublisherOrderHistory {

    /**
     * Every field, including the dates, the URL and the project id, keeps the raw String taken
     * from JSON; nothing here parses or validates a format, so callers must interpret the text
     * themselves.
     */
    private String mOrderId;
    private String mInvoiceDate;
    private String mOrderStatus;
    private String mTrackingNumber;
    private String mOrderDescription;
    private String mTrackingUrl;
    private String mEstimateDate;
    private String mDisplayOrderId;
    private String mProjectId;
    /**
     * The currency code and the formatted amount are stored independently, and the class does
     * nothing to keep them consistent with each other.
     */
    private String mCurrencyCode;
    private String mFormattedCurrency;


    public String getOrderId() {
        return mOrderId;
    }

    public PublisherOrderHistory setOrderId(String orderId) {
        mOrderId = orderId;
        return this;
    }

    public String getInvoiceDate() {
        return mInvoiceDate;
    }

    public PublisherOrderHistory setInvoiceDate(String invoiceDate) {
        mInvoiceDate = invoiceDate;
        return this;
    }

    public String getOrderStatus() {
        return mOrderStatus;
    }

    public PublisherOrderHistory setOrderStatus(String orderStatus) {
        mOrderStatus = orderStatus;
        return this;
    }

    public String getTrackingNumber() {
        return mTrackingNumber;
    }

    public PublisherOrderHistory setTrackingNumber(String trackingNumber) {
        mTrackingNumber = trackingNumber;
        return this;
    }

    public String getOrderDescription() {
        return mOrderDescription;
    }

    public PublisherOrderHistory setOrderDescription(String orderDescription) {
        mOrderDescription = orderDescription;
        return this;
    }

    public String getTrackingUrl() {
        return mTrackingUrl;
    }

    public PublisherOrderHistory setTrackingUrl(String trackingUrl) {
        mTrackingUrl = trackingUrl;
        return this;
    }

    public String getEstimateDate() {
        return mEstimateDate;
    }

    public PublisherOrderHistory setEstimateDate(String estimateDate) {
        mEstimateDate = estimateDate;
        return this;
    }

    /**
     * The display id and mOrderId are separate fields with no link kept between them; each is read
     * from and written to its own key.
     */
    public String getDisplayOrderId () {
        return mDisplayOrderId;
    }

    public PublisherOrderHistory setDisplayOrderId (String displayOrderId) {
        mDisplayOrderId = displayOrderId;
        return this;
    }

    /**
     * The project id is a String here, while PublisherOrderLineItem holds its project id as a
     * Long, so a caller passing the value between the two must convert it.
     */
    public String getProjectId () {
        return mProjectId;
    }

    public PublisherOrderHistory setProjectId (String projectId) {
        mProjectId = projectId;
        return this;
    }

    public String getCurrencyCode () {
        return mCurrencyCode;
    }

    public PublisherOrderHistory setCurrencyCode (String currencyCode) {
        mCurrencyCode = currencyCode;
        return this;
    }

    public String getFormattedCurrency () {
        return mFormattedCurrency;
    }

    public PublisherOrderHistory setFormattedCurrency (String formattedCurrency) {
        mFormattedCurrency = formattedCurrency;
        return this;
    }


    /**
     * A null argument yields null instead of an empty entry; a JSONException from any key read
     * propagates and no instance is returned.
     */
    public static PublisherOrderHistory newFromJSON(JSONObject jsonBean) throws JSONException {
        if (jsonBean == null) {
            return null;
        }
        return new PublisherOrderHistory().setFieldsFromJSON(jsonBean);
    }

    /**
     * Every setter runs unconditionally, so on an already filled instance each field is replaced
     * by whatever JSONUtils.optString yields for its key; a field is not kept when its key is
     * absent.
     */
    protected PublisherOrderHistory setFieldsFromJSON(JSONObject jsonBean) throws JSONException {

        setOrderId(JSONUtils.optString(jsonBean, "orderId"));
        setInvoiceDate(JSONUtils.optString(jsonBean, "invoiceDate"));
        setOrderStatus(JSONUtils.optString(jsonBean, "orderStatus"));
        setTrackingNumber(JSONUtils.optString(jsonBean, "trackingNumber"));
        setOrderDescription(JSONUtils.optString(jsonBean, "orderDescription"));
        setTrackingUrl(JSONUtils.optString(jsonBean, "trackingUrl"));
        setEstimateDate(JSONUtils.optString(jsonBean, "estimateDate"));
        setDisplayOrderId(JSONUtils.optString(jsonBean, "displayOrderId"));
        setProjectId(JSONUtils.optString(jsonBean, "projectId"));
        setCurrencyCode(JSONUtils.optString(jsonBean, "currencyCode"));
        setFormattedCurrency(JSONUtils.optString(jsonBean, "formattedCurrency"));

        return this;
    }

    /**
     * Starts from a new JSONObject and tags it with typeName first. Each field is then written
     * under the same key setFieldsFromJSON reads, which is what lets newFromJSON rebuild an equal
     * entry. How a null field is written is left to JSONUtils.putString.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonBean = new JSONObject();
        jsonBean.put("typeName", "publisherOrderHistory");

        JSONUtils.putString(jsonBean, "orderId", mOrderId);
        JSONUtils.putString(jsonBean, "invoiceDate", mInvoiceDate);
        JSONUtils.putString(jsonBean, "orderStatus", mOrderStatus);
        JSONUtils.putString(jsonBean, "trackingNumber", mTrackingNumber);
        JSONUtils.putString(jsonBean, "orderDescription", mOrderDescription);
        JSONUtils.putString(jsonBean, "trackingUrl", mTrackingUrl);
        JSONUtils.putString(jsonBean, "estimateDate", mEstimateDate);
        JSONUtils.putString(jsonBean, "displayOrderId", mDisplayOrderId);
        JSONUtils.putString(jsonBean, "projectId", mProjectId);
        JSONUtils.putString(jsonBean, "currencyCode", mCurrencyCode);
        JSONUtils.putString(jsonBean, "formattedCurrency", mFormattedCurrency);

        return jsonBean;
    }

    /**
     * Two entries are equal only when all eleven strings match with String.equals, with a null
     * matching only a null; the check stops at the first mismatch. The instanceof test lets a
     * subclass instance compare equal to a plain one.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof PublisherOrderHistory)) {
            return false;
        }
        PublisherOrderHistory other = (PublisherOrderHistory) obj;
        if (mOrderId == null) {
            if (other.mOrderId != null)
                return false;
        }
        else if (!mOrderId.equals(other.mOrderId))
            return false;
        if (mInvoiceDate == null) {
            if (other.mInvoiceDate != null)
                return false;
        }
        else if (!mInvoiceDate.equals(other.mInvoiceDate))
            return false;
        if (mOrderStatus == null) {
            if (other.mOrderStatus != null)
                return false;
        }
        else if (!mOrderStatus.equals(other.mOrderStatus))
            return false;
        if (mTrackingNumber == null) {
            if (other.mTrackingNumber != null)
                return false;
        }
        else if (!mTrackingNumber.equals(other.mTrackingNumber))
            return false;
        if (mOrderDescription == null) {
            if (other.mOrderDescription != null)
                return false;
        }
        else if (!mOrderDescription.equals(other.mOrderDescription))
            return false;
        if (mTrackingUrl == null) {
            if (other.mTrackingUrl != null)
                return false;
        }
        else if (!mTrackingUrl.equals(other.mTrackingUrl))
            return false;
        if (mEstimateDate == null) {
            if (other.mEstimateDate != null)
                return false;
        }
        else if (!mEstimateDate.equals(other.mEstimateDate))
            return false;
        if (mDisplayOrderId == null) {
            if (other.mDisplayOrderId != null)
                return false;
        }
        else if (!mDisplayOrderId.equals(other.mDisplayOrderId))
            return false;
        if (mProjectId == null) {
            if (other.mProjectId != null)
                return false;
        }
        else if (!mProjectId.equals(other.mProjectId))
            return false;
        if (mCurrencyCode == null) {
            if (other.mCurrencyCode != null)
                return false;
        }
        else if (!mCurrencyCode.equals(other.mCurrencyCode))
            return false;
        if (mFormattedCurrency == null) {
            if (other.mFormattedCurrency != null)
                return false;
        }
        else if (!mFormattedCurrency.equals(other.mFormattedCurrency))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Mixes the eleven fields in the same order as equals, so equal entries get equal hashes:
        // result starts at 1 and each step computes 31 * result + hash, with 0 for null. For
        // orderId "A" (hash 65) and the rest null, the first step gives 31 + 65 = 96 and the next
        // gives 96 * 31 = 2976. Overflow on later steps wraps silently.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mOrderId == null) ? 0 : mOrderId.hashCode());
        result = prime * result + ((mInvoiceDate == null) ? 0 : mInvoiceDate.hashCode());
        result = prime * result + ((mOrderStatus == null) ? 0 : mOrderStatus.hashCode());
        result = prime * result + ((mTrackingNumber == null) ? 0 : mTrackingNumber.hashCode());
        result = prime * result + ((mOrderDescription == null) ? 0 : mOrderDescription.hashCode());
        result = prime * result + ((mTrackingUrl == null) ? 0 : mTrackingUrl.hashCode());
        result = prime * result + ((mEstimateDate == null) ? 0 : mEstimateDate.hashCode());
        result = prime * result + ((mDisplayOrderId == null) ? 0 : mDisplayOrderId.hashCode());
        result = prime * result + ((mProjectId == null) ? 0 : mProjectId.hashCode());
        result = prime * result + ((mCurrencyCode == null) ? 0 : mCurrencyCode.hashCode());
        result = prime * result + ((mFormattedCurrency == null) ? 0 : mFormattedCurrency.hashCode());
        return result;
    }

}
