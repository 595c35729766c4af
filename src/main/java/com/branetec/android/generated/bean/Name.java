/*
 * Holds the parts of a personal name as six independent optional strings: given, family and
 * additional names, an honorific prefix and suffix, and a preformatted full form. newFromJSON
 * creates an empty instance and fills each field, through JSONUtils, from the key of the same
 * name. toJSON writes the same six keys after a "typeName" of "Name". Nothing here derives the
 * formatted string from the other parts, so a caller who changes one part must update that string
 * as well if they rely on it. equals and hashCode use all six fields.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Name {

	private String mAdditionalName;

	public String getAdditionalName() {
		return mAdditionalName;
	}

	/**
	 * Each setter only stores the value and returns this for chaining; no value is checked or
	 * trimmed.
	 */
	public Name setAdditionalName(String additionalName) {
		mAdditionalName = additionalName;
		return this;
	}

	private String mFamilyName;

	public String getFamilyName() {
		return mFamilyName;
	}

	public Name setFamilyName(String familyName) {
		mFamilyName = familyName;
		return this;
	}

	private String mGivenName;

	public String getGivenName() {
		return mGivenName;
	}

	public Name setGivenName(String givenName) {
		mGivenName = givenName;
		return this;
	}

	private String mHonorificPrefix;

	public String getHonorificPrefix() {
		return mHonorificPrefix;
	}

	public Name setHonorificPrefix(String honorificPrefix) {
		mHonorificPrefix = honorificPrefix;
		return this;
	}

	private String mHonorificSuffix;

	public String getHonorificSuffix() {
		return mHonorificSuffix;
	}

	public Name setHonorificSuffix(String honorificSuffix) {
		mHonorificSuffix = honorificSuffix;
		return this;
	}

	/**
	 * Stored apart from the other parts; no setter keeps it in step with them.
	 */
	private String mFormatted;

	public String getFormatted() {
		return mFormatted;
	}

	public Name setFormatted(String formatted) {
		mFormatted = formatted;
		return this;
	}

	public static Name newFromJSON(JSONObject obj) throws JSONException {
		// Returns null for a null object, so a missing name in a parent document stays null
		// instead of becoming an empty Name.
		return null == obj ? null : new Name().setFieldsFromJSON(obj);
	}

	/**
	 * Protected so that subclasses can extend it. Each field gets whatever JSONUtils.optString
	 * returns for its key.
	 */
	protected Name setFieldsFromJSON(JSONObject obj) throws JSONException {
		setAdditionalName(JSONUtils.optString(obj, "additionalName"));
		setFamilyName(JSONUtils.optString(obj, "familyName"));
		setGivenName(JSONUtils.optString(obj, "givenName"));
		setHonorificPrefix(JSONUtils.optString(obj, "honorificPrefix"));
		setHonorificSuffix(JSONUtils.optString(obj, "honorificSuffix"));
		setFormatted(JSONUtils.optString(obj, "formatted"));
		return this;
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		// The tag value "Name" starts with a capital, unlike the lower-case tags the other beans
		// here write, so code that matches on typeName must use it exactly as written.
		json.put("typeName", "Name");
		JSONUtils.putString(json, "additionalName", mAdditionalName);
		JSONUtils.putString(json, "familyName", mFamilyName);
		JSONUtils.putString(json, "givenName", mGivenName);
		JSONUtils.putString(json, "honorificPrefix", mHonorificPrefix);
		JSONUtils.putString(json, "honorificSuffix", mHonorificSuffix);
		JSONUtils.putString(json, "formatted", mFormatted);
		return json;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof Name)) {
			return false;
		}
		Name other = (Name) obj;
		// Fields are compared one by one with case-sensitive String.equals, and the method returns
		// false at the first mismatch.
		if (mAdditionalName == null) {
			if (other.mAdditionalName != null) {
				return false;
			}
		} else if (!mAdditionalName.equals(other.mAdditionalName)) {
			return false;
		}
		if (mFamilyName == null) {
			if (other.mFamilyName != null) {
				return false;
			}
		} else if (!mFamilyName.equals(other.mFamilyName)) {
			return false;
		}
		if (mGivenName == null) {
			if (other.mGivenName != null) {
				return false;
			}
		} else if (!mGivenName.equals(other.mGivenName)) {
			return false;
		}
		if (mHonorificPrefix == null) {
			if (other.mHonorificPrefix != null) {
				return false;
			}
		} else if (!mHonorificPrefix.equals(other.mHonorificPrefix)) {
			return false;
		}
		if (mHonorificSuffix == null) {
			if (other.mHonorificSuffix != null) {
				return false;
			}
		} else if (!mHonorificSuffix.equals(other.mHonorificSuffix)) {
			return false;
		}
		if (mFormatted == null) {
			if (other.mFormatted != null) {
				return false;
			}
		} else if (!mFormatted.equals(other.mFormatted)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With all six fields null, the result is 31^6 = 887503681. For real strings the int
		// arithmetic may wrap, which does no harm to hashing.
		result = (prime * result) + ((mAdditionalName == null) ? 0 : mAdditionalName.hashCode());
		result = (prime * result) + ((mFamilyName == null) ? 0 : mFamilyName.hashCode());
		result = (prime * result) + ((mGivenName == null) ? 0 : mGivenName.hashCode());
		result = (prime * result) + ((mHonorificPrefix == null) ? 0 : mHonorificPrefix.hashCode());
		result = (prime * result) + ((mHonorificSuffix == null) ? 0 : mHonorificSuffix.hashCode());
		result = (prime * result) + ((mFormatted == null) ? 0 : mFormatted.hashCode());
		return result;
	}

}
