/*
 * A single key/value string pair, the element type of DiscoveryGroup's metadata list. It converts
 * to and from JSON and uses value-based equals and hashCode over both strings.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryGroupMetadata {

	private String mKey;

	private String mValue;

	public String getKey() {
		return mKey;
	}

	public DiscoveryGroupMetadata setKey(String value) {
		mKey = value;
		return this;
	}

	public String getValue() {
		return mValue;
	}

	public DiscoveryGroupMetadata setValue(String value) {
		mValue = value;
		return this;
	}

	/**
	 * Returns null for null input. Otherwise it returns a fresh pair filled by setFieldsFromJSON.
	 */
	public static DiscoveryGroupMetadata newFromJSON(JSONObject json) throws JSONException {
		return (json == null) ? null : new DiscoveryGroupMetadata().setFieldsFromJSON(json);
	}

	protected DiscoveryGroupMetadata setFieldsFromJSON(JSONObject json) throws JSONException {
		setKey(JSONUtils.optString(json, "key"));
		setValue(JSONUtils.optString(json, "value"));
		return this;
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		// The "typeName" tag is written on output but never read by setFieldsFromJSON, so it has
		// no effect when parsing back.
		json.put("typeName", "discoveryGroupMetadata");
		JSONUtils.putString(json, "key", mKey);
		JSONUtils.putString(json, "value", mValue);
		return json;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (!(obj instanceof DiscoveryGroupMetadata)) return false;
		DiscoveryGroupMetadata other = (DiscoveryGroupMetadata) obj;
		// Two null keys match. A null key never matches a non-null one. The value is compared the
		// same way.
		if (mKey == null) {
			if (other.mKey != null) return false;
		} else if (!mKey.equals(other.mKey)) return false;
		if (mValue == null) {
			if (other.mValue != null) return false;
		} else if (!mValue.equals(other.mValue)) return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With both fields null the result is 31*31 = 961. The key is weighted by 31 and the value
		// is not, so swapping them changes the hash unless both strings hash alike.
		result = prime * result + ((mKey == null) ? 0 : mKey.hashCode());
		result = prime * result + ((mValue == null) ? 0 : mValue.hashCode());
		return result;
	}

}
