/*
 * Carries an order's status fields (order id, state, partner state, tracking code and vendor,
 * error message) on top of whatever Entry supplies, and maps them to and from JSON. Both
 * directions go to Entry first: setFieldsFromJSON calls the base reader before reading its own six
 * keys, and toJSON starts from the base object and adds to it. equals and hashCode cover only the
 * six fields declared here. Setters return this for chaining.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PublisherOrderState extends Entry {

  // fields
  private String mOrderId;
  private String mState;
  private String mPartnerState;
  private String mTrackingCode;
  private String mTrackingVendor;
  private String mErrorMessage;

  public PublisherOrderState() {

  }

  // getters and setters
  public String getOrderId() {
    return mOrderId;
  }

  public PublisherOrderState setOrderId(String orderId) {
    this.mOrderId = orderId;
    return this;
  }

  public String getState() {
    return mState;
  }

  public PublisherOrderState setState(String state) {
    this.mState = state;
    return this;
  }

  public String getPartnerState() {
    return mPartnerState;
  }

  public PublisherOrderState setPartnerState(String partnerState) {
    this.mPartnerState = partnerState;
    return this;
  }

  public String getTrackingCode() {
    return mTrackingCode;
  }

  public PublisherOrderState setTrackingCode(String trackingCode) {
    this.mTrackingCode = trackingCode;
    return this;
  }

  public String getTrackingVendor() {
    return mTrackingVendor;
  }

  public PublisherOrderState setTrackingVendor(String trackingVendor) {
    this.mTrackingVendor = trackingVendor;
    return this;
  }

  public String getErrorMessage() {
    return mErrorMessage;
  }

  public PublisherOrderState setErrorMessage(String errorMessage) {
    this.mErrorMessage = errorMessage;
    return this;
  }

  // json serialization
  public static PublisherOrderState newFromJSON(JSONObject json) throws JSONException {
    // Null input gives null; otherwise a fresh instance runs the overridden setFieldsFromJSON,
    // which fills both Entry's fields and the six below.
    return (json == null) ? null : new PublisherOrderState().setFieldsFromJSON(json);
  }

  @Override
  protected PublisherOrderState setFieldsFromJSON(JSONObject json) throws JSONException {
    // The base reader runs first, so Entry's fields are set before this class's fields; if it
    // throws JSONException, none of the six local fields are assigned.
    super.setFieldsFromJSON(json);
    setOrderId(JSONUtils.optString(json, "orderId"));
    setState(JSONUtils.optString(json, "state"));
    setPartnerState(JSONUtils.optString(json, "partnerState"));
    setTrackingCode(JSONUtils.optString(json, "trackingCode"));
    setTrackingVendor(JSONUtils.optString(json, "trackingVendor"));
    setErrorMessage(JSONUtils.optString(json, "errorMessage"));
    return this;
  }

  @Override
  public JSONObject toJSON() throws JSONException {
    // Starting from super.toJSON() keeps whatever keys Entry writes; the next line replaces any
    // "typeName" already present, since JSONObject.put overwrites an existing key.
    JSONObject json = super.toJSON();
    json.put("typeName", "publisherOrderState");
    // These keys mirror those read in setFieldsFromJSON; keep both lists in step.
    JSONUtils.putString(json, "orderId", mOrderId);
    JSONUtils.putString(json, "state", mState);
    JSONUtils.putString(json, "partnerState", mPartnerState);
    JSONUtils.putString(json, "trackingCode", mTrackingCode);
    JSONUtils.putString(json, "trackingVendor", mTrackingVendor);
    JSONUtils.putString(json, "errorMessage", mErrorMessage);
    return json;
  }

  // equals
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // instanceof admits subclasses, and nothing inherited from Entry is compared, so two states
    // with equal local fields but different Entry data are equal.
    if (!(obj instanceof PublisherOrderState)) {
      return false;
    }
    PublisherOrderState o = (PublisherOrderState)obj;
    // Each field is compared null-safely: both null match, one null differs, and otherwise
    // String.equals decides; the first difference returns false.
    if (mOrderId == null) {
      if (o.mOrderId != null) {
        return false;
      }
    } else if (!mOrderId.equals(o.mOrderId)) {
      return false;
    }
    if (mState == null) {
      if (o.mState != null) {
        return false;
      }
    } else if (!mState.equals(o.mState)) {
      return false;
    }
    if (mPartnerState == null) {
      if (o.mPartnerState != null) {
        return false;
      }
    } else if (!mPartnerState.equals(o.mPartnerState)) {
      return false;
    }
    if (mTrackingCode == null) {
      if (o.mTrackingCode != null) {
        return false;
      }
    } else if (!mTrackingCode.equals(o.mTrackingCode)) {
      return false;
    }
    if (mTrackingVendor == null) {
      if (o.mTrackingVendor != null) {
        return false;
      }
    } else if (!mTrackingVendor.equals(o.mTrackingVendor)) {
      return false;
    }
    if (mErrorMessage == null) {
      if (o.mErrorMessage != null) {
        return false;
      }
    } else if (!mErrorMessage.equals(o.mErrorMessage)) {
      return false;
    }
    return true;
  }

  // hash code
  @Override
  public int hashCode() {
    // Folds the six fields with a multiplier of 31, and a null field counts as 0. For example,
    // with only mOrderId set to "a" (hash 97), the result is (31+97)·31^5, wrapped to int.
    final int prime = 31;
    int result = 1;
    result = prime * result + ((mOrderId == null) ? 0 : mOrderId.hashCode());
    result = prime * result + ((mState == null) ? 0 : mState.hashCode());
    result = prime * result + ((mPartnerState == null) ? 0 : mPartnerState.hashCode());
    result = prime * result + ((mTrackingCode == null) ? 0 : mTrackingCode.hashCode());
    result = prime * result + ((mTrackingVendor == null) ? 0 : mTrackingVendor.hashCode());
    result = prime * result + ((mErrorMessage == null) ? 0 : mErrorMessage.hashCode());
    return result;
  }

}
