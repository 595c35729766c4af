/*
 * Models a named group with a documentation link and an ordered list of key/value metadata
 * entries, and converts it to and from org.json. Parsing walks the "metadata" array and hands each
 * element to DiscoveryGroupMetadata.newFromJSON. Serialization reverses this through each
 * element's toJSON. equals and hashCode include the list, so the order of entries matters.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryGroup {

	private String mGroupName;

	private String mDocUrl;

	/**
	 * Starts empty so addMetadata works on a fresh instance. If setMetadataList replaces it with
	 * null, addMetadata throws NullPointerException and toJSON leaves out the "metadata" key.
	 */
	private List<DiscoveryGroupMetadata> mMetadata = new ArrayList<DiscoveryGroupMetadata>();

	public String getGroupName() {
		return mGroupName;
	}

	public DiscoveryGroup setGroupName(String value) {
		mGroupName = value;
		return this;
	}

	public String getDocUrl() {
		return mDocUrl;
	}

	public DiscoveryGroup setDocUrl(String value) {
		mDocUrl = value;
		return this;
	}

	/**
	 * Returns the live list rather than a copy, so changes made through it alter this group and
	 * its hash code.
	 */
	public List<DiscoveryGroupMetadata> getMetadataList() {
		return mMetadata;
	}

	/**
	 * Keeps the caller's list by reference, so later changes the caller makes show up here.
	 */
	public DiscoveryGroup setMetadataList(List<DiscoveryGroupMetadata> valueList) {
		mMetadata = valueList;
		return this;
	}

	public DiscoveryGroup addMetadata(DiscoveryGroupMetadata value) {
		mMetadata.add(value);
		return this;
	}

	public static DiscoveryGroup newFromJSON(JSONObject json) throws JSONException {
		return (json == null) ? null : new DiscoveryGroup().setFieldsFromJSON(json);
	}

	protected DiscoveryGroup setFieldsFromJSON(JSONObject json) throws JSONException {
		setGroupName(JSONUtils.optString(json, "groupName"));
		setDocUrl(JSONUtils.optString(json, "docUrl"));
		// Entries are appended to whatever list is already present; newFromJSON always starts from
		// an empty one. A missing array leaves the list untouched. An element that is not a JSON
		// object makes getJSONObject throw JSONException.
		JSONArray jsonArray = JSONUtils.optJSONArray(json, "metadata");
		if (jsonArray != null) {
			int arrayLength = jsonArray.length();
			for (int i = 0; i < arrayLength; ++i) {
				addMetadata(DiscoveryGroupMetadata.newFromJSON(jsonArray.getJSONObject(i)));
			}
		}
		return this;
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("typeName", "discoveryGroup");
		JSONUtils.putString(json, "groupName", mGroupName);
		JSONUtils.putString(json, "docUrl", mDocUrl);
		if (mMetadata != null) {
			int arrayLength = mMetadata.size();
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < arrayLength; i++) {
				// Every element must be non-null, since toJSON is called on it directly.
				jsonArray.put(mMetadata.get(i).toJSON());
			}
			json.put("metadata", jsonArray);
		}
		return json;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (!(obj instanceof DiscoveryGroup)) return false;
		DiscoveryGroup other = (DiscoveryGroup) obj;
		if (mGroupName == null) {
			if (other.mGroupName != null) return false;
		} else if (!mGroupName.equals(other.mGroupName)) return false;
		if (mDocUrl == null) {
			if (other.mDocUrl != null) return false;
		} else if (!mDocUrl.equals(other.mDocUrl)) return false;
		if (mMetadata == null) {
			if (other.mMetadata != null) return false;
		} else if (!mMetadata.equals(other.mMetadata)) return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mGroupName == null) ? 0 : mGroupName.hashCode());
		result = prime * result + ((mDocUrl == null) ? 0 : mDocUrl.hashCode());
		// An empty ArrayList hashes to 1, so a fresh group with both strings null hashes to
		// 31*31*31 + 1 = 29792.
		result = prime * result + ((mMetadata == null) ? 0 : mMetadata.hashCode());
		return result;
	}

}
