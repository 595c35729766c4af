/*
 * Holds one account promotion as plain text fields and converts it to and from org.json objects.
 * newFromJSON builds an empty instance and fills it through setFieldsFromJSON, which reads each
 * JSON key through JSONUtils and passes the value to the matching fluent setter. toJSON writes the
 * same keys back out, plus a fixed "typeName" tag. equals and hashCode cover the same 25 fields in
 * the same order, so two instances parsed from JSON with identical values compare equal and hash
 * alike. Every field is a String, including dates, quantities and the active flag. No value is
 * parsed, validated or range-checked here.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountPromotion {

    /**
     * All 25 fields hold the raw text taken from or sent to JSON, so "2" and "02" are different
     * quantities to equals. Each field starts null and stays null until its setter runs.
     */
    private String mProductType;
    private String mPromotionOid;
    private String mPromotionName;
    private String mPromotionDescription;
    private String mTriggerStartDate;
    private String mTriggerEndDate;
    private String mRedemptionPeriod;
    private String mMrchOid;
    private String mSku;
    private String mMrchDescription;
    private String mDiscountMrchDescription;
    private String mDiscountMrchSku;
    private String mMaxGrantableQuantity;
    private String mPromotionShortDescription;
    private String mPromotionTypeCode;
    private String mCouponOid;
    private String mCouponCode;
    private String mCouponDescription;
    private String mIsActive;
    private String mGrantedDate;
    private String mGrantedQuantity;
    private String mCobrandName;
    private String mWebsiteName;
    private String mExpireDate;
    private String mRemainingQuantity;

    /**
     * Getters hand back the stored String as is, with no default substitution, so callers must
     * handle null for any key the source did not fill.
     */
    public String getProductType() {
        return mProductType;
    }

    /**
     * Each setter returns this so calls can be chained, which is how setFieldsFromJSON assigns
     * every field in one pass. Setters accept null and any text.
     */
    public AccountPromotion setProductType(String mProductType) {
        this.mProductType = mProductType;
        return this;
    }

    public String getPromotionOid() {
        return mPromotionOid;
    }

    public AccountPromotion setPromotionOid(String mPromotionOid) {
        this.mPromotionOid = mPromotionOid;
        return this;
    }

    public String getPromotionName() {
        return mPromotionName;
    }

    public AccountPromotion setPromotionName(String mPromotionName) {
        this.mPromotionName = mPromotionName;
        return this;
    }

    public String getPromotionDescription() {
        return mPromotionDescription;
    }

    public AccountPromotion setPromotionDescription(String mPromotionDescription) {
        this.mPromotionDescription = mPromotionDescription;
        return this;
    }

    public String getTriggerStartDate() {
        return mTriggerStartDate;
    }

    public AccountPromotion setTriggerStartDate(String mTriggerStartDate) {
        this.mTriggerStartDate = mTriggerStartDate;
        return this;
    }

    public String getTriggerEndDate() {
        return mTriggerEndDate;
    }

    public AccountPromotion setTriggerEndDate(String mTriggerEndDate) {
        this.mTriggerEndDate = mTriggerEndDate;
        return this;
    }

    public String getRedemptionPeriod() {
        return mRedemptionPeriod;
    }

    public AccountPromotion setRedemptionPeriod(String mRedemptionPeriod) {
        this.mRedemptionPeriod = mRedemptionPeriod;
        return this;
    }

    public String getMrchOid() {
        return mMrchOid;
    }

    public AccountPromotion setMrchOid(String mMrchOid) {
        this.mMrchOid = mMrchOid;
        return this;
    }

    public String getSku() {
        return mSku;
    }

    public AccountPromotion setSku(String mSku) {
        this.mSku = mSku;
        return this;
    }

    public String getMrchDescription() {
        return mMrchDescription;
    }

    public AccountPromotion setMrchDescription(String mMrchDescription) {
        this.mMrchDescription = mMrchDescription;
        return this;
    }

    public String getDiscountMrchDescription() {
        return mDiscountMrchDescription;
    }

    public AccountPromotion setDiscountMrchDescription(String mDiscountMrchDescription) {
        this.mDiscountMrchDescription = mDiscountMrchDescription;
        return this;
    }

    public String getDiscountMrchSku() {
        return mDiscountMrchSku;
    }

    public AccountPromotion setDiscountMrchSku(String mDiscountMrchSku) {
        this.mDiscountMrchSku = mDiscountMrchSku;
        return this;
    }

    /**
     * The maximum grantable, granted and remaining quantities are all kept as text. Comparing them
     * numerically is left to the caller, who must parse them first.
     */
    public String getMaxGrantableQuantity() {
        return mMaxGrantableQuantity;
    }

    public AccountPromotion setMaxGrantableQuantity(String mMaxGrantableQuantity) {
        this.mMaxGrantableQuantity = mMaxGrantableQuantity;
        return this;
    }

    public String getPromotionShortDescription() {
        return mPromotionShortDescription;
    }

    public AccountPromotion setPromotionShortDescription(String mPromotionShortDescription) {
        this.mPromotionShortDescription = mPromotionShortDescription;
        return this;
    }

    public String getPromotionTypeCode() {
        return mPromotionTypeCode;
    }

    public AccountPromotion setPromotionTypeCode(String mPromotionTypeCode) {
        this.mPromotionTypeCode = mPromotionTypeCode;
        return this;
    }

    public String getCouponOid() {
        return mCouponOid;
    }

    public AccountPromotion setCouponOid(String mCouponOid) {
        this.mCouponOid = mCouponOid;
        return this;
    }

    public String getCouponCode() {
        return mCouponCode;
    }

    public AccountPromotion setCouponCode(String mCouponCode) {
        this.mCouponCode = mCouponCode;
        return this;
    }

    public String getCouponDescription() {
        return mCouponDescription;
    }

    public AccountPromotion setCouponDescription(String mCouponDescription) {
        this.mCouponDescription = mCouponDescription;
        return this;
    }

    /**
     * The active flag is a String, not a boolean, so "true" and "TRUE" count as different values
     * in equals and hashCode.
     */
    public String getIsActive() {
        return mIsActive;
    }

    public AccountPromotion setIsActive(String mIsActive) {
        this.mIsActive = mIsActive;
        return this;
    }

    public String getGrantedDate() {
        return mGrantedDate;
    }

    public AccountPromotion setGrantedDate(String mGrantedDate) {
        this.mGrantedDate = mGrantedDate;
        return this;
    }

    public String getGrantedQuantity() {
        return mGrantedQuantity;
    }

    public AccountPromotion setGrantedQuantity(String mGrantedQuantity) {
        this.mGrantedQuantity = mGrantedQuantity;
        return this;
    }

    public String getCobrandName() {
        return mCobrandName;
    }

    public AccountPromotion setCobrandName(String mCobrandName) {
        this.mCobrandName = mCobrandName;
        return this;
    }

    public String getWebsiteName() {
        return mWebsiteName;
    }

    public AccountPromotion setWebsiteName(String mWebsiteName) {
        this.mWebsiteName = mWebsiteName;
        return this;
    }

    public String getExpireDate() {
        return mExpireDate;
    }

    public AccountPromotion setExpireDate(String mExpireDate) {
        this.mExpireDate = mExpireDate;
        return this;
    }

    public String getRemainingQuantity() {
        return mRemainingQuantity;
    }

    public AccountPromotion setRemainingQuantity(String mRemainingQuantity) {
        this.mRemainingQuantity = mRemainingQuantity;
        return this;
    }

    /**
     * Returns null for a null input instead of throwing, so a caller mapping an optional nested
     * object gets null back. Any other input yields a fresh instance whose fields were all set
     * from that object.
     */
    public static AccountPromotion newFromJSON(JSONObject accountPromotionJSON) throws JSONException {
        return (accountPromotionJSON == null) ? null : new AccountPromotion().setFieldsFromJSON(accountPromotionJSON);
    }

    /**
     * Assigns every field from the object under its camel-case key, each through the JSONUtils
     * optional-string reader. What a field receives for an absent key depends on that helper. The
     * method overwrites all 25 fields each time it runs, so calling it again on an existing
     * instance replaces every earlier value. It is protected so subclasses can extend parsing and
     * still return the same instance.
     */
    protected AccountPromotion setFieldsFromJSON(JSONObject accountPromotionJSON) throws JSONException {
        // The key strings here must match those written by toJSON one for one, or a round trip
        // through toJSON and newFromJSON would lose fields.
        setProductType(JSONUtils.optString(accountPromotionJSON, "productType"));
        setPromotionOid(JSONUtils.optString(accountPromotionJSON, "promotionOid"));
        setPromotionName(JSONUtils.optString(accountPromotionJSON, "promotionName"));
        setPromotionDescription(JSONUtils.optString(accountPromotionJSON, "promotionDescription"));
        setTriggerStartDate(JSONUtils.optString(accountPromotionJSON, "triggerStartDate"));
        setTriggerEndDate(JSONUtils.optString(accountPromotionJSON, "triggerEndDate"));
        setRedemptionPeriod(JSONUtils.optString(accountPromotionJSON, "redemptionPeriod"));
        setMrchOid(JSONUtils.optString(accountPromotionJSON, "mrchOid"));
        setSku(JSONUtils.optString(accountPromotionJSON, "sku"));
        setMrchDescription(JSONUtils.optString(accountPromotionJSON, "mrchDescription"));
        setDiscountMrchDescription(JSONUtils.optString(accountPromotionJSON, "discountMrchDescription"));
        setDiscountMrchSku(JSONUtils.optString(accountPromotionJSON, "discountMrchSku"));
        setMaxGrantableQuantity(JSONUtils.optString(accountPromotionJSON, "maxGrantableQuantity"));
        setPromotionShortDescription(JSONUtils.optString(accountPromotionJSON, "promotionShortDescription"));
        setPromotionTypeCode(JSONUtils.optString(accountPromotionJSON, "promotionTypeCode"));
        setCouponOid(JSONUtils.optString(accountPromotionJSON, "couponOid"));
        setCouponCode(JSONUtils.optString(accountPromotionJSON, "couponCode"));
        setCouponDescription(JSONUtils.optString(accountPromotionJSON, "couponDescription"));
        setIsActive(JSONUtils.optString(accountPromotionJSON, "isActive"));
        setGrantedDate(JSONUtils.optString(accountPromotionJSON, "grantedDate"));
        setGrantedQuantity(JSONUtils.optString(accountPromotionJSON, "grantedQuantity"));
        setCobrandName(JSONUtils.optString(accountPromotionJSON, "cobrandName"));
        setWebsiteName(JSONUtils.optString(accountPromotionJSON, "websiteName"));
        setExpireDate(JSONUtils.optString(accountPromotionJSON, "expireDate"));
        setRemainingQuantity(JSONUtils.optString(accountPromotionJSON, "remainingQuantity"));

        return this;
    }

    /**
     * Builds a new JSONObject on each call, so changing the returned object never affects this
     * bean. Field values go through JSONUtils.putString, so how a null field appears in the output
     * depends on that helper.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // The type tag is written first with a plain put. It is not read back by
        // setFieldsFromJSON, so it only identifies the object's kind to whoever consumes the JSON.
        jsonObject.put("typeName", "accountPromotion");
        JSONUtils.putString(jsonObject, "productType", mProductType);
        JSONUtils.putString(jsonObject, "promotionOid", mPromotionOid);
        JSONUtils.putString(jsonObject, "promotionName", mPromotionName);
        JSONUtils.putString(jsonObject, "promotionDescription", mPromotionDescription);
        JSONUtils.putString(jsonObject, "triggerStartDate", mTriggerStartDate);
        JSONUtils.putString(jsonObject, "triggerEndDate", mTriggerEndDate);
        JSONUtils.putString(jsonObject, "redemptionPeriod", mRedemptionPeriod);
        JSONUtils.putString(jsonObject, "mrchOid", mMrchOid);
        JSONUtils.putString(jsonObject, "sku", mSku);
        JSONUtils.putString(jsonObject, "mrchDescription", mMrchDescription);
        JSONUtils.putString(jsonObject, "discountMrchDescription", mDiscountMrchDescription);
        JSONUtils.putString(jsonObject, "discountMrchSku", mDiscountMrchSku);
        JSONUtils.putString(jsonObject, "maxGrantableQuantity", mMaxGrantableQuantity);
        JSONUtils.putString(jsonObject, "promotionShortDescription", mPromotionShortDescription);
        JSONUtils.putString(jsonObject, "promotionTypeCode", mPromotionTypeCode);
        JSONUtils.putString(jsonObject, "couponOid", mCouponOid);
        JSONUtils.putString(jsonObject, "couponCode", mCouponCode);
        JSONUtils.putString(jsonObject, "couponDescription", mCouponDescription);
        JSONUtils.putString(jsonObject, "isActive", mIsActive);
        JSONUtils.putString(jsonObject, "grantedDate", mGrantedDate);
        JSONUtils.putString(jsonObject, "grantedQuantity", mGrantedQuantity);
        JSONUtils.putString(jsonObject, "cobrandName", mCobrandName);
        JSONUtils.putString(jsonObject, "websiteName", mWebsiteName);
        JSONUtils.putString(jsonObject, "expireDate", mExpireDate);
        JSONUtils.putString(jsonObject, "remainingQuantity", mRemainingQuantity);

        return jsonObject;
    }

    /**
     * Two promotions are equal only when all 25 fields match, each compared with String.equals and
     * with null equal only to null. The loop-free chain returns false at the first differing
     * field.
     */
    @Override
    public boolean equals(Object obj) {

        // The identity check short-circuits the field comparisons when an instance is compared
        // with itself.
        if (this == obj)
            return true;

        if (obj == null)
            return false;

        // An instanceof test is used rather than a class comparison, so an instance of a subclass
        // can compare equal to a plain AccountPromotion with the same fields.
        if (!(obj instanceof AccountPromotion))
            return false;

        AccountPromotion other = (AccountPromotion) obj;

        // Each block follows the same null-safe pattern. If this field is null, the other must be
        // null too. Otherwise String.equals decides, and it returns false when the other side is
        // null.
        if (mProductType == null) {
            if (other.mProductType != null)
                return false;
        }
        else if (!mProductType.equals(other.mProductType))
            return false;

        if (mPromotionOid == null) {
            if (other.mPromotionOid != null)
                return false;
        }
        else if (!mPromotionOid.equals(other.mPromotionOid))
            return false;

        if (mPromotionName == null) {
            if (other.mPromotionName != null)
                return false;
        }
        else if (!mPromotionName.equals(other.mPromotionName))
            return false;

        if (mPromotionDescription == null) {
            if (other.mPromotionDescription != null)
                return false;
        }
        else if (!mPromotionDescription.equals(other.mPromotionDescription))
            return false;

        if (mTriggerStartDate == null) {
            if (other.mTriggerStartDate != null)
                return false;
        }
        else if (!mTriggerStartDate.equals(other.mTriggerStartDate))
            return false;

        if (mTriggerEndDate == null) {
            if (other.mTriggerEndDate != null)
                return false;
        }
        else if (!mTriggerEndDate.equals(other.mTriggerEndDate))
            return false;

        if (mRedemptionPeriod == null) {
            if (other.mRedemptionPeriod != null)
                return false;
        }
        else if (!mRedemptionPeriod.equals(other.mRedemptionPeriod))
            return false;

        if (mMrchOid == null) {
            if (other.mMrchOid != null)
                return false;
        }
        else if (!mMrchOid.equals(other.mMrchOid))
            return false;

        if (mSku == null) {
            if (other.mSku != null)
                return false;
        }
        else if (!mSku.equals(other.mSku))
            return false;

        if (mMrchDescription == null) {
            if (other.mMrchDescription != null)
                return false;
        }
        else if (!mMrchDescription.equals(other.mMrchDescription))
            return false;

        if (mDiscountMrchDescription == null) {
            if (other.mDiscountMrchDescription != null)
                return false;
        }
        else if (!mDiscountMrchDescription.equals(other.mDiscountMrchDescription))
            return false;

        if (mDiscountMrchSku == null) {
            if (other.mDiscountMrchSku != null)
                return false;
        }
        else if (!mDiscountMrchSku.equals(other.mDiscountMrchSku))
            return false;

        if (mMaxGrantableQuantity == null) {
            if (other.mMaxGrantableQuantity != null)
                return false;
        }
        else if (!mMaxGrantableQuantity.equals(other.mMaxGrantableQuantity))
            return false;

        if (mPromotionShortDescription == null) {
            if (other.mPromotionShortDescription != null)
                return false;
        }
        else if (!mPromotionShortDescription.equals(other.mPromotionShortDescription))
            return false;

        if (mPromotionTypeCode == null) {
            if (other.mPromotionTypeCode != null)
                return false;
        }
        else if (!mPromotionTypeCode.equals(other.mPromotionTypeCode))
            return false;

        if (mCouponOid == null) {
            if (other.mCouponOid != null)
                return false;
        }
        else if (!mCouponOid.equals(other.mCouponOid))
            return false;

        if (mCouponCode == null) {
            if (other.mCouponCode != null)
                return false;
        }
        else if (!mCouponCode.equals(other.mCouponCode))
            return false;

        if (mCouponDescription == null) {
            if (other.mCouponDescription != null)
                return false;
        }
        else if (!mCouponDescription.equals(other.mCouponDescription))
            return false;

        // The active flag is compared as text like every other field, with no boolean
        // interpretation.
        if (mIsActive == null) {
            if (other.mIsActive != null)
                return false;
        }
        else if (!mIsActive.equals(other.mIsActive))
            return false;

        if (mGrantedDate == null) {
            if (other.mGrantedDate != null)
                return false;
        }
        else if (!mGrantedDate.equals(other.mGrantedDate))
            return false;

        if (mGrantedQuantity == null) {
            if (other.mGrantedQuantity != null)
                return false;
        }
        else if (!mGrantedQuantity.equals(other.mGrantedQuantity))
            return false;

        if (mCobrandName == null) {
            if (other.mCobrandName != null)
                return false;
        }
        else if (!mCobrandName.equals(other.mCobrandName))
            return false;

        if (mWebsiteName == null) {
            if (other.mWebsiteName != null)
                return false;
        }
        else if (!mWebsiteName.equals(other.mWebsiteName))
            return false;

        if (mExpireDate == null) {
            if (other.mExpireDate != null)
                return false;
        }
        else if (!mExpireDate.equals(other.mExpireDate))
            return false;

        if (mRemainingQuantity == null) {
            if (other.mRemainingQuantity != null)
                return false;
        }
        else if (!mRemainingQuantity.equals(other.mRemainingQuantity))
            return false;

        // Reached only after every field matched, so the result depends on all fields and on
        // nothing else.
        return true;
    }

    /**
     * Folds the same 25 fields that equals compares into an int, using the 31-multiplier scheme.
     * Equal objects therefore always get equal hash codes.
     */
    @Override
    public int hashCode() {

        final int prime = 31;
        // The seed is 1. At each step the running value is multiplied by 31 and the field's hash
        // is added, with 0 for a null field. For example, with only mProductType set to "a"
        // (String hash 97), the first step gives 31*1+97 = 128. Each later null field then only
        // multiplies by 31, and int overflow wraps silently.
        int hashCode = 1;

        // Field order matters. Swapping two lines changes the result for objects whose values
        // differ between those fields, though it stays consistent with equals.
        hashCode = prime * hashCode + ((mProductType == null) ? 0 : mProductType.hashCode());
        hashCode = prime * hashCode + ((mPromotionOid == null) ? 0 : mPromotionOid.hashCode());
        hashCode = prime * hashCode + ((mPromotionName == null) ? 0 : mPromotionName.hashCode());
        hashCode = prime * hashCode + ((mPromotionDescription == null) ? 0 : mPromotionDescription.hashCode());
        hashCode = prime * hashCode + ((mTriggerStartDate == null) ? 0 : mTriggerStartDate.hashCode());
        hashCode = prime * hashCode + ((mTriggerEndDate == null) ? 0 : mTriggerEndDate.hashCode());
        hashCode = prime * hashCode + ((mRedemptionPeriod == null) ? 0 : mRedemptionPeriod.hashCode());
        hashCode = prime * hashCode + ((mMrchOid == null) ? 0 : mMrchOid.hashCode());
        hashCode = prime * hashCode + ((mSku == null) ? 0 : mSku.hashCode());
        hashCode = prime * hashCode + ((mMrchDescription == null) ? 0 : mMrchDescription.hashCode());
        hashCode = prime * hashCode + ((mDiscountMrchDescription == null) ? 0 : mDiscountMrchDescription.hashCode());
        hashCode = prime * hashCode + ((mDiscountMrchSku == null) ? 0 : mDiscountMrchSku.hashCode());
        hashCode = prime * hashCode + ((mMaxGrantableQuantity == null) ? 0 : mMaxGrantableQuantity.hashCode());
        hashCode = prime * hashCode + ((mPromotionShortDescription == null) ? 0 : mPromotionShortDescription.hashCode());
        hashCode = prime * hashCode + ((mPromotionTypeCode == null) ? 0 : mPromotionTypeCode.hashCode());
        hashCode = prime * hashCode + ((mCouponOid == null) ? 0 : mCouponOid.hashCode());
        hashCode = prime * hashCode + ((mCouponCode == null) ? 0 : mCouponCode.hashCode());
        hashCode = prime * hashCode + ((mCouponDescription == null) ? 0 : mCouponDescription.hashCode());
        hashCode = prime * hashCode + ((mIsActive == null) ? 0 : mIsActive.hashCode());
        hashCode = prime * hashCode + ((mGrantedDate == null) ? 0 : mGrantedDate.hashCode());
        hashCode = prime * hashCode + ((mGrantedQuantity == null) ? 0 : mGrantedQuantity.hashCode());
        hashCode = prime * hashCode + ((mCobrandName == null) ? 0 : mCobrandName.hashCode());
        hashCode = prime * hashCode + ((mWebsiteName == null) ? 0 : mWebsiteName.hashCode());
        hashCode = prime * hashCode + ((mExpireDate == null) ? 0 : mExpireDate.hashCode());
        hashCode = prime * hashCode + ((mRemainingQuantity == null) ? 0 : mRemainingQuantity.hashCode());

        // The value changes whenever a setter changes a field, so a mutated instance can get lost
        // in a HashSet or HashMap that already holds it.
        return hashCode;
    }
}
