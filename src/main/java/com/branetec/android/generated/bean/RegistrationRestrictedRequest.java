/*
 * Carries the fields of a restricted registration request as a mutable bean and converts it to and
 * from org.json objects. Each setter stores its value and returns the same instance, so calls
 * chain. newFromJSON builds an empty instance and has setFieldsFromJSON read every key, turning
 * each element of the nested array into a RegistrationAttribute. toJSON writes the same keys back,
 * plus a "typeName" tag. equals and hashCode walk the same sixteen fields in the same order, so
 * requests that compare equal also hash alike.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * No constructor is declared, so a new instance has every field null except the attribute list,
 * which starts empty.
 */
public class RegistrationRestrictedRequest {
    private String mRubyFirstName;
    private String mRubyLastName;
    private String mFirstName;
    private String mLastName;
    private String mTypeCode;
    private String mEmail;
    private String mPassword;
    private String mConfirmPassword;
    private String mCampaignName;
    private String mCountryCode;
    /**
     * The two flags are held as strings rather than booleans, so equals compares them as text,
     * case included.
     */
    private String mTermsConditionsFlag;
    private String mSubscriptionFlag;
    private String mContext;
    /**
     * Boxed Boolean, so an unset value (null) stays distinct from false; equals and hashCode treat
     * null as a state of its own.
     */
    private Boolean mIsOAuth2;
    private String mRegistrationContext;
    /**
     * Starts as an empty ArrayList so addAttributesInfo works on a fresh instance;
     * setAttributesInfoList can later replace it with any list, null included.
     */
    private List<RegistrationAttribute> mAttributesInfo = new ArrayList<RegistrationAttribute>();

    public String getRubyFirstName() {
        return mRubyFirstName;
    }

    /**
     * Every setter in this class follows this pattern: assign, then return this, so a request can
     * be built in one expression such as new
     * RegistrationRestrictedRequest().setEmail(e).setPassword(p).
     */
    public RegistrationRestrictedRequest setRubyFirstName(String data) {
        mRubyFirstName = data;
        return this;
    }

    public String getRubyLastName() {
        return mRubyLastName;
    }

    public RegistrationRestrictedRequest setRubyLastName(String data) {
        mRubyLastName = data;
        return this;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public RegistrationRestrictedRequest setFirstName(String data) {
        mFirstName = data;
        return this;
    }

    public String getLastName() {
        return mLastName;
    }

    public RegistrationRestrictedRequest setLastName(String data) {
        mLastName = data;
        return this;
    }

    public String getTypeCode() {
        return mTypeCode;
    }

    public RegistrationRestrictedRequest setTypeCode(String data) {
        mTypeCode = data;
        return this;
    }

    public String getEmail() {
        return mEmail;
    }

    public RegistrationRestrictedRequest setEmail(String data) {
        mEmail = data;
        return this;
    }

    public String getPassword() {
        return mPassword;
    }

    public RegistrationRestrictedRequest setPassword(String data) {
        mPassword = data;
        return this;
    }

    public String getConfirmPassword() {
        return mConfirmPassword;
    }

    public RegistrationRestrictedRequest setConfirmPassword(String data) {
        mConfirmPassword = data;
        return this;
    }

    public String getCampaignName() {
        return mCampaignName;
    }

    public RegistrationRestrictedRequest setCampaignName(String data) {
        mCampaignName = data;
        return this;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public RegistrationRestrictedRequest setCountryCode(String data) {
        mCountryCode = data;
        return this;
    }

    public String getTermsConditionsFlag() {
        return mTermsConditionsFlag;
    }

    public RegistrationRestrictedRequest setTermsConditionsFlag(String data) {
        mTermsConditionsFlag = data;
        return this;
    }

    public String getSubscriptionFlag() {
        return mSubscriptionFlag;
    }

    public RegistrationRestrictedRequest setSubscriptionFlag(String data) {
        mSubscriptionFlag = data;
        return this;
    }

    public String getContext() {
        return mContext;
    }

    public RegistrationRestrictedRequest setContext(String data) {
        mContext = data;
        return this;
    }

    public Boolean getIsOAuth2() {
        return mIsOAuth2;
    }

    public RegistrationRestrictedRequest setIsOAuth2(Boolean data) {
        mIsOAuth2 = data;
        return this;
    }

    public String getRegistrationContext() {
        return mRegistrationContext;
    }

    public RegistrationRestrictedRequest setRegistrationContext(String data) {
        mRegistrationContext = data;
        return this;
    }

    /**
     * Returns the live list rather than a copy, so changes made through it change this request and
     * its equals and hashCode results.
     */
    public List<RegistrationAttribute> getAttributesInfoList() {
        return mAttributesInfo;
    }

    /**
     * Stores the caller's list by reference, so later changes to that list show up here. After
     * passing null, addAttributesInfo throws NullPointerException and toJSON leaves out the
     * "attributesInfo" key.
     */
    public RegistrationRestrictedRequest setAttributesInfoList(List<RegistrationAttribute> a) {
        mAttributesInfo = a;
        return this;
    }

    /**
     * Appends to whichever list is current and keeps order and duplicates; order matters because
     * equals compares the lists element by element.
     */
    public RegistrationRestrictedRequest addAttributesInfo(RegistrationAttribute data) {
        mAttributesInfo.add(data);
        return this;
    }

    /** Create a RegistrationRestrictedRequest.
     * @return The RegistrationRestrictedRequest or null if JSONObject is null. */
    public static RegistrationRestrictedRequest newFromJSON(JSONObject data) 
            throws JSONException {
        // A null input yields null rather than an empty request, so callers can pass an optional
        // nested object straight through.
        if (data != null) {
            return new RegistrationRestrictedRequest().setFieldsFromJSON(data);
        }
        return null;
    }

    /**
     * Reads each key through a JSONUtils helper and hands each setter whatever that helper
     * returns, so the handling of a missing key is decided in JSONUtils, not here. Attributes are
     * appended to the current list rather than replacing it. A fresh instance from newFromJSON
     * starts with an empty list, but calling this on a populated instance adds the parsed
     * attributes after the existing ones.
     */
    protected RegistrationRestrictedRequest setFieldsFromJSON(JSONObject data) 
            throws JSONException {

        setRubyFirstName(JSONUtils.optString(data, "rubyFirstName"));

        setRubyLastName(JSONUtils.optString(data, "rubyLastName"));

        setFirstName(JSONUtils.optString(data, "firstName"));

        setLastName(JSONUtils.optString(data, "lastName"));

        setTypeCode(JSONUtils.optString(data, "typeCode"));

        setEmail(JSONUtils.optString(data, "email"));

        // Password and confirmPassword are stored exactly as read; nothing in this class compares
        // them with each other.
        setPassword(JSONUtils.optString(data, "password"));

        setConfirmPassword(JSONUtils.optString(data, "confirmPassword"));

        setCampaignName(JSONUtils.optString(data, "campaignName"));

        setCountryCode(JSONUtils.optString(data, "countryCode"));

        setTermsConditionsFlag(JSONUtils.optString(data, "termsConditionsFlag"));

        setSubscriptionFlag(JSONUtils.optString(data, "subscriptionFlag"));

        setContext(JSONUtils.optString(data, "context"));

        // The key keeps the "isOAuth2" spelling, and toJSON writes the same key, so output can be
        // parsed back.
        setIsOAuth2(JSONUtils.optBoolean(data, "isOAuth2"));

        setRegistrationContext(JSONUtils.optString(data, "registrationContext"));

        // When the helper returns null, the attribute list is left as it was; an empty array also
        // adds nothing.
        JSONArray attributesInfoTemp = JSONUtils.optJSONArray(data, "attributesInfo");
        if (attributesInfoTemp != null) {
            int n = attributesInfoTemp.length();
            for (int i = 0; i < n; i++) {
                // getJSONObject throws JSONException when an element is not a JSON object, which
                // ends the parse. Fields set before that point stay set on this instance. Elements
                // are added in array order.
                addAttributesInfo(RegistrationAttribute.newFromJSON(attributesInfoTemp.getJSONObject(i)));
            }
        }
        // Returning this lets newFromJSON return the call's result directly.
        return this;
    }

    /** Convert this RegistrationRestrictedRequest to a JSONObject.
     * @return The JSONObject.
     * @throws JSONException If the members of this class do not all conform
     * to valid JSON. */
    public JSONObject toJSON() throws JSONException {
        JSONObject data = new JSONObject();

        // A fixed "typeName" tag is written before the fields so a reader of the JSON can tell
        // which bean produced it; setFieldsFromJSON never reads this key back.
        data.put("typeName", "registrationRestrictedRequest");

        // Key names mirror those read in setFieldsFromJSON, so this output can be fed back to
        // newFromJSON. What happens to a null field is left to JSONUtils.putString.
        JSONUtils.putString(data, "rubyFirstName", mRubyFirstName);
        JSONUtils.putString(data, "rubyLastName", mRubyLastName);
        JSONUtils.putString(data, "firstName", mFirstName);
        JSONUtils.putString(data, "lastName", mLastName);
        JSONUtils.putString(data, "typeCode", mTypeCode);
        JSONUtils.putString(data, "email", mEmail);
        JSONUtils.putString(data, "password", mPassword);
        JSONUtils.putString(data, "confirmPassword", mConfirmPassword);
        JSONUtils.putString(data, "campaignName", mCampaignName);
        JSONUtils.putString(data, "countryCode", mCountryCode);
        JSONUtils.putString(data, "termsConditionsFlag", mTermsConditionsFlag);
        JSONUtils.putString(data, "subscriptionFlag", mSubscriptionFlag);
        JSONUtils.putString(data, "context", mContext);
        JSONUtils.putBoolean(data, "isOAuth2", mIsOAuth2);
        JSONUtils.putString(data, "registrationContext", mRegistrationContext);
        // A null list leaves out the key entirely, while an empty list writes an empty array;
        // parsing that empty array gives back an empty list.
        if (mAttributesInfo != null) {
            int n = mAttributesInfo.size();
            JSONArray aArray = new JSONArray();
            for (int i = 0; i < n; i++) {
                // Each attribute serializes itself through its own toJSON, and the array keeps
                // list order.
                aArray.put(mAttributesInfo.get(i).toJSON());
            }
            data.put("attributesInfo", aArray);
        }
        return data;
    }

    @Override
    public boolean equals(Object o) {

        // Same-instance shortcut before the field-by-field walk.
        if (this == o) {
            return true;
        }

        if (o == null) {
            return false;
        }

        // instanceof, rather than a class comparison, also accepts instances of subclasses.
        if (!(o instanceof RegistrationRestrictedRequest)) {
            return false;
        }

        RegistrationRestrictedRequest r = (RegistrationRestrictedRequest) o;

        // Every field uses this null-safe pattern: two nulls match, a single null fails, and
        // otherwise String.equals decides, case-sensitively. The walk returns false at the first
        // field that differs.
        if (mRubyFirstName == null) {
            if (r.mRubyFirstName != null) {
                return false;
            }
        } 
        else if (!mRubyFirstName.equals(r.mRubyFirstName)) {
            return false;
        }

        if (mRubyLastName == null) {
            if (r.mRubyLastName != null) {
                return false;
            }
        } 
        else if (!mRubyLastName.equals(r.mRubyLastName)) {
            return false;
        }

        if (mFirstName == null) {
            if (r.mFirstName != null) {
                return false;
            }
        } 
        else if (!mFirstName.equals(r.mFirstName)) {
            return false;
        }

        if (mLastName == null) {
            if (r.mLastName != null) {
                return false;
            }
        } 
        else if (!mLastName.equals(r.mLastName)) {
            return false;
        }

        if (mTypeCode == null) {
            if (r.mTypeCode != null) {
                return false;
            }
        } 
        else if (!mTypeCode.equals(r.mTypeCode)) {
            return false;
        }

        if (mEmail == null) {
            if (r.mEmail != null) {
                return false;
            }
        } 
        else if (!mEmail.equals(r.mEmail)) {
            return false;
        }

        if (mPassword == null) {
            if (r.mPassword != null) {
                return false;
            }
        } 
        else if (!mPassword.equals(r.mPassword)) {
            return false;
        }

        if (mConfirmPassword == null) {
            if (r.mConfirmPassword != null) {
                return false;
            }
        } 
        else if (!mConfirmPassword.equals(r.mConfirmPassword)) {
            return false;
        }

        if (mCampaignName == null) {
            if (r.mCampaignName != null) {
                return false;
            }
        } 
        else if (!mCampaignName.equals(r.mCampaignName)) {
            return false;
        }

        if (mCountryCode == null) {
            if (r.mCountryCode != null) {
                return false;
            }
        } 
        else if (!mCountryCode.equals(r.mCountryCode)) {
            return false;
        }

        if (mTermsConditionsFlag == null) {
            if (r.mTermsConditionsFlag != null) {
                return false;
            }
        } 
        else if (!mTermsConditionsFlag.equals(r.mTermsConditionsFlag)) {
            return false;
        }

        if (mSubscriptionFlag == null) {
            if (r.mSubscriptionFlag != null) {
                return false;
            }
        } 
        else if (!mSubscriptionFlag.equals(r.mSubscriptionFlag)) {
            return false;
        }

        if (mContext == null) {
            if (r.mContext != null) {
                return false;
            }
        } 
        else if (!mContext.equals(r.mContext)) {
            return false;
        }

        // Boolean.equals compares the wrapped values, so two distinct true objects match, while
        // null only matches null.
        if (mIsOAuth2 == null) {
            if (r.mIsOAuth2 != null) {
                return false;
            }
        } 
        else if (!mIsOAuth2.equals(r.mIsOAuth2)) {
            return false;
        }

        if (mRegistrationContext == null) {
            if (r.mRegistrationContext != null) {
                return false;
            }
        } 
        else if (!mRegistrationContext.equals(r.mRegistrationContext)) {
            return false;
        }

        // List.equals requires the same size and pairwise-equal elements in the same order, using
        // RegistrationAttribute.equals for each pair.
        if (mAttributesInfo == null) {
            if (r.mAttributesInfo != null) {
                return false;
            }
        } 
        else if (!mAttributesInfo.equals(r.mAttributesInfo)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Field hashes are combined as result = 31 * result + h, in the same field order as
        // equals, with null contributing 0; int overflow simply wraps. Example: if only the
        // default empty list is set, whose hashCode is 1, the result is 31 to the 16th power,
        // wrapped to int, plus 1.
        final int prime = 31;

        int result = 1;

        result = prime * result + ((mRubyFirstName == null) ? 0 : mRubyFirstName.hashCode());

        result = prime * result + ((mRubyLastName == null) ? 0 : mRubyLastName.hashCode());

        result = prime * result + ((mFirstName == null) ? 0 : mFirstName.hashCode());

        result = prime * result + ((mLastName == null) ? 0 : mLastName.hashCode());

        result = prime * result + ((mTypeCode == null) ? 0 : mTypeCode.hashCode());

        result = prime * result + ((mEmail == null) ? 0 : mEmail.hashCode());

        result = prime * result + ((mPassword == null) ? 0 : mPassword.hashCode());

        result = prime * result + ((mConfirmPassword == null) ? 0 : mConfirmPassword.hashCode());

        result = prime * result + ((mCampaignName == null) ? 0 : mCampaignName.hashCode());

        result = prime * result + ((mCountryCode == null) ? 0 : mCountryCode.hashCode());

        result = prime * result + ((mTermsConditionsFlag == null) ? 0 : mTermsConditionsFlag.hashCode());

        result = prime * result + ((mSubscriptionFlag == null) ? 0 : mSubscriptionFlag.hashCode());

        result = prime * result + ((mContext == null) ? 0 : mContext.hashCode());

        result = prime * result + ((mIsOAuth2 == null) ? 0 : mIsOAuth2.hashCode());

        result = prime * result + ((mRegistrationContext == null) ? 0 : mRegistrationContext.hashCode());

        // List.hashCode depends on element order and on each RegistrationAttribute.hashCode,
        // matching the order-sensitive list comparison in equals.
        result = prime * result + ((mAttributesInfo == null) ? 0 : mAttributesInfo.hashCode());
        return result;
    }
}
