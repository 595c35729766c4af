/*
 * Holds six string attributes of a developer application record and converts them to and from
 * org.json objects on top of the Entry base type. newFromJSON builds a fresh instance, and
 * setFieldsFromJSON lets the base class parse its part first before reading the six keys here.
 * toJSON starts from the object the base class produces and adds a type tag plus the same six
 * keys. equals and hashCode use only the six fields declared here and never consult Entry.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DevAppDetailsType extends Entry {

	/* The OID of the application's account */
	private String mAccountOid;

	/* Friendly name for the application */
	private String mAppName;

	private String mAppKey;

	private String mAppSecret;

	private String mAccessUrl;

	private String mCountry;

	public String getAccountOid() {
		return mAccountOid;
	}

	public DevAppDetailsType setAccountOid(String value) {
		mAccountOid = value;
		return this;
	}

	public String getAppName() {
		return mAppName;
	}

	public DevAppDetailsType setAppName(String value) {
		mAppName = value;
		return this;
	}

	public String getAppKey() {
		return mAppKey;
	}

	public DevAppDetailsType setAppKey(String value) {
		mAppKey = value;
		return this;
	}

	public String getAppSecret() {
		return mAppSecret;
	}

	public DevAppDetailsType setAppSecret(String value) {
		mAppSecret = value;
		return this;
	}

	public String getAccessUrl() {
		return mAccessUrl;
	}

	public DevAppDetailsType setAccessUrl(String value) {
		mAccessUrl = value;
		return this;
	}

	public String getCountry() {
		return mCountry;
	}

	public DevAppDetailsType setCountry(String value) {
		mCountry = value;
		return this;
	}

	/**
	 * Returns null for a null argument instead of throwing. Otherwise the fresh instance is filled
	 * and returned through setFieldsFromJSON's chained return.
	 */
	public static DevAppDetailsType newFromJSON(JSONObject json) throws JSONException {
		return (json == null) ? null : new DevAppDetailsType().setFieldsFromJSON(json);
	}

	@Override
	protected DevAppDetailsType setFieldsFromJSON(JSONObject json) throws JSONException {
		// The base class reads its share of the same object before the six fields below are set.
		// Each setter returns this, but those results are dropped because this is returned at the
		// end.
		super.setFieldsFromJSON(json);
		setAccountOid(JSONUtils.optString(json, "accountOid"));
		setAppName(JSONUtils.optString(json, "appName"));
		setAppKey(JSONUtils.optString(json, "appKey"));
		setAppSecret(JSONUtils.optString(json, "appSecret"));
		setAccessUrl(JSONUtils.optString(json, "accessUrl"));
		setCountry(JSONUtils.optString(json, "country"));
		return this;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject json = super.toJSON();
		// This runs after super.toJSON(), and org.json's put replaces an existing key, so this tag
		// wins over any typeName the base class may have written.
		json.put("typeName", "devAppDetailsType");
		JSONUtils.putString(json, "accountOid", mAccountOid);
		JSONUtils.putString(json, "appName", mAppName);
		JSONUtils.putString(json, "appKey", mAppKey);
		JSONUtils.putString(json, "appSecret", mAppSecret);
		JSONUtils.putString(json, "accessUrl", mAccessUrl);
		JSONUtils.putString(json, "country", mCountry);
		return json;
	}

	/**
	 * Compares field by field: two nulls count as equal, and a null never equals a non-null
	 * string. It does not call super.equals, so inherited state plays no part. The instanceof test
	 * below also lets subclass instances pass.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (!(obj instanceof DevAppDetailsType)) return false;
		DevAppDetailsType other = (DevAppDetailsType) obj;
		if (mAccountOid == null) {
			if (other.mAccountOid != null) return false;
		} else if (!mAccountOid.equals(other.mAccountOid)) return false;
		if (mAppName == null) {
			if (other.mAppName != null) return false;
		} else if (!mAppName.equals(other.mAppName)) return false;
		if (mAppKey == null) {
			if (other.mAppKey != null) return false;
		} else if (!mAppKey.equals(other.mAppKey)) return false;
		if (mAppSecret == null) {
			if (other.mAppSecret != null) return false;
		} else if (!mAppSecret.equals(other.mAppSecret)) return false;
		if (mAccessUrl == null) {
			if (other.mAccessUrl != null) return false;
		} else if (!mAccessUrl.equals(other.mAccessUrl)) return false;
		if (mCountry == null) {
			if (other.mCountry != null) return false;
		} else if (!mCountry.equals(other.mCountry)) return false;
		return true;
	}

	@Override
	public int hashCode() {
		// Multiplies by 31 over the same six fields equals uses, so equal objects get equal
		// hashes, and a null field adds 0. With all six fields null, the starting 1 is multiplied
		// by 31 six times, giving 887503681. With real strings, the int arithmetic wraps silently
		// on overflow.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mAccountOid == null) ? 0 : mAccountOid.hashCode());
		result = prime * result + ((mAppName == null) ? 0 : mAppName.hashCode());
		result = prime * result + ((mAppKey == null) ? 0 : mAppKey.hashCode());
		result = prime * result + ((mAppSecret == null) ? 0 : mAppSecret.hashCode());
		result = prime * result + ((mAccessUrl == null) ? 0 : mAccessUrl.hashCode());
		result = prime * result + ((mCountry == null) ? 0 : mCountry.hashCode());
		return result;
	}

}
