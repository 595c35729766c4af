/*
 * Holds one payment's card details as nine nullable fields and converts them to and from org.json
 * objects. newFromJSON builds a fresh instance and fills every field through setFieldsFromJSON.
 * toJSON writes the same nine keys plus a fixed "typeName" marker, so both directions use
 * identical key names. Each setter returns the instance so calls can be chained. equals and
 * hashCode walk all nine fields in the same order, so equal objects hash alike.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PublisherOrderPaymentInfo {

  // fields
  private String mPaymentType;
  private String mDisplayCardNumber;
  private String mCardNumber;
  private String mCardType;
  private String mCardHolderName;
  private String mExpiration;
  private String mCvv2;
  private String mIssueNumber;
  /**
   * Boxed Boolean rather than boolean, so "not set" stays distinct from false; it is null until
   * set, and equals and hashCode treat null as a value of its own.
   */
  private Boolean mSaveToAccount;

  public PublisherOrderPaymentInfo() {

  }

  // getters and setters
  public String getPaymentType() {
    return mPaymentType;
  }

  /**
   * Setters accept null and return this, so an instance can be built in one chain, e.g. new
   * PublisherOrderPaymentInfo().setPaymentType(t).setCardType(c).
   */
  public PublisherOrderPaymentInfo setPaymentType(String paymentType) {
    this.mPaymentType = paymentType;
    return this;
  }

  public String getDisplayCardNumber() {
    return mDisplayCardNumber;
  }

  public PublisherOrderPaymentInfo setDisplayCardNumber(String displayCardNumber) {
    this.mDisplayCardNumber = displayCardNumber;
    return this;
  }

  public String getCardNumber() {
    return mCardNumber;
  }

  public PublisherOrderPaymentInfo setCardNumber(String cardNumber) {
    this.mCardNumber = cardNumber;
    return this;
  }

  public String getCardType() {
    return mCardType;
  }

  public PublisherOrderPaymentInfo setCardType(String cardType) {
    this.mCardType = cardType;
    return this;
  }

  public String getCardHolderName() {
    return mCardHolderName;
  }

  public PublisherOrderPaymentInfo setCardHolderName(String cardHolderName) {
    this.mCardHolderName = cardHolderName;
    return this;
  }

  public String getExpiration() {
    return mExpiration;
  }

  public PublisherOrderPaymentInfo setExpiration(String expiration) {
    this.mExpiration = expiration;
    return this;
  }

  public String getCvv2() {
    return mCvv2;
  }

  public PublisherOrderPaymentInfo setCvv2(String cvv2) {
    this.mCvv2 = cvv2;
    return this;
  }

  public String getIssueNumber() {
    return mIssueNumber;
  }

  public PublisherOrderPaymentInfo setIssueNumber(String issueNumber) {
    this.mIssueNumber = issueNumber;
    return this;
  }

  public Boolean getSaveToAccount() {
    return mSaveToAccount;
  }

  public PublisherOrderPaymentInfo setSaveToAccount(Boolean saveToAccount) {
    this.mSaveToAccount = saveToAccount;
    return this;
  }

  // json serialization
  public static PublisherOrderPaymentInfo newFromJSON(JSONObject json) throws JSONException {
    // A null argument yields null rather than an empty instance, so callers must null-check the
    // result; otherwise a new object is filled from every key.
    return (json == null) ? null : new PublisherOrderPaymentInfo().setFieldsFromJSON(json);
  }

  /**
   * Every field is overwritten, not merged: whatever JSONUtils returns for each key is stored as
   * it is, so calling this on a populated instance replaces all nine values. It is protected, so
   * subclasses can call or override it.
   */
  protected PublisherOrderPaymentInfo setFieldsFromJSON(JSONObject json) throws JSONException {
    setPaymentType(JSONUtils.optString(json, "paymentType"));
    setDisplayCardNumber(JSONUtils.optString(json, "displayCardNumber"));
    setCardNumber(JSONUtils.optString(json, "cardNumber"));
    setCardType(JSONUtils.optString(json, "cardType"));
    setCardHolderName(JSONUtils.optString(json, "cardHolderName"));
    setExpiration(JSONUtils.optString(json, "expiration"));
    setCvv2(JSONUtils.optString(json, "cvv2"));
    setIssueNumber(JSONUtils.optString(json, "issueNumber"));
    setSaveToAccount(JSONUtils.optBoolean(json, "saveToAccount"));
    return this;
  }

  public JSONObject toJSON() throws JSONException {
    JSONObject json = new JSONObject();
    // The "typeName" key tags the output with this type's name; no field backs it, and
    // setFieldsFromJSON never reads it back.
    json.put("typeName", "publisherOrderPaymentInfo");
    // These keys match those read in setFieldsFromJSON one for one, so renaming a key here without
    // changing the reader breaks round trips.
    JSONUtils.putString(json, "paymentType", mPaymentType);
    JSONUtils.putString(json, "displayCardNumber", mDisplayCardNumber);
    JSONUtils.putString(json, "cardNumber", mCardNumber);
    JSONUtils.putString(json, "cardType", mCardType);
    JSONUtils.putString(json, "cardHolderName", mCardHolderName);
    JSONUtils.putString(json, "expiration", mExpiration);
    JSONUtils.putString(json, "cvv2", mCvv2);
    JSONUtils.putString(json, "issueNumber", mIssueNumber);
    JSONUtils.putBoolean(json, "saveToAccount", mSaveToAccount);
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
    // instanceof also admits subclasses, so a subclass instance whose nine fields match compares
    // equal to this one.
    if (!(obj instanceof PublisherOrderPaymentInfo)) {
      return false;
    }
    PublisherOrderPaymentInfo o = (PublisherOrderPaymentInfo)obj;
    // Each field follows the same pattern: two nulls match, a null and a non-null differ, and
    // otherwise String.equals or Boolean.equals decides; the first mismatch returns false.
    if (mPaymentType == null) {
      if (o.mPaymentType != null) {
        return false;
      }
    } else if (!mPaymentType.equals(o.mPaymentType)) {
      return false;
    }
    if (mDisplayCardNumber == null) {
      if (o.mDisplayCardNumber != null) {
        return false;
      }
    } else if (!mDisplayCardNumber.equals(o.mDisplayCardNumber)) {
      return false;
    }
    if (mCardNumber == null) {
      if (o.mCardNumber != null) {
        return false;
      }
    } else if (!mCardNumber.equals(o.mCardNumber)) {
      return false;
    }
    if (mCardType == null) {
      if (o.mCardType != null) {
        return false;
      }
    } else if (!mCardType.equals(o.mCardType)) {
      return false;
    }
    if (mCardHolderName == null) {
      if (o.mCardHolderName != null) {
        return false;
      }
    } else if (!mCardHolderName.equals(o.mCardHolderName)) {
      return false;
    }
    if (mExpiration == null) {
      if (o.mExpiration != null) {
        return false;
      }
    } else if (!mExpiration.equals(o.mExpiration)) {
      return false;
    }
    if (mCvv2 == null) {
      if (o.mCvv2 != null) {
        return false;
      }
    } else if (!mCvv2.equals(o.mCvv2)) {
      return false;
    }
    if (mIssueNumber == null) {
      if (o.mIssueNumber != null) {
        return false;
      }
    } else if (!mIssueNumber.equals(o.mIssueNumber)) {
      return false;
    }
    if (mSaveToAccount == null) {
      if (o.mSaveToAccount != null) {
        return false;
      }
    } else if (!mSaveToAccount.equals(o.mSaveToAccount)) {
      return false;
    }
    return true;
  }

  // hash code
  @Override
  public int hashCode() {
    // Uses a multiplier of 31 to fold the same nine fields that equals checks, and a null field
    // adds 0. For saveToAccount, Boolean.TRUE adds 1231 and FALSE adds 1237. Products wrap
    // silently on int overflow, as Java defines.
    final int prime = 31;
    int result = 1;
    result = prime * result + ((mPaymentType == null) ? 0 : mPaymentType.hashCode());
    result = prime * result + ((mDisplayCardNumber == null) ? 0 : mDisplayCardNumber.hashCode());
    result = prime * result + ((mCardNumber == null) ? 0 : mCardNumber.hashCode());
    result = prime * result + ((mCardType == null) ? 0 : mCardType.hashCode());
    result = prime * result + ((mCardHolderName == null) ? 0 : mCardHolderName.hashCode());
    result = prime * result + ((mExpiration == null) ? 0 : mExpiration.hashCode());
    result = prime * result + ((mCvv2 == null) ? 0 : mCvv2.hashCode());
    result = prime * result + ((mIssueNumber == null) ? 0 : mIssueNumber.hashCode());
    result = prime * result + ((mSaveToAccount == null) ? 0 : mSaveToAccount.hashCode());
    return result;
  }

}
