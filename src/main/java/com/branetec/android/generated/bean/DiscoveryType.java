/*
 * Extends Entry with an ordered list of DiscoveryGroup objects and maps it to and from a JSON
 * object whose "discovery" array holds one object per group. Parsing and serialization each run
 * the base class step first and then handle the array. Each element is passed to DiscoveryGroup,
 * which in turn handles its own metadata.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryType extends Entry {

	/**
	 * Starts as an empty list. The getter exposes it directly, and the setter stores whatever list
	 * it is given by reference, including null.
	 */
	private List<DiscoveryGroup> mDiscovery = new ArrayList<DiscoveryGroup>();

	public List<DiscoveryGroup> getDiscoveryList() {
		return mDiscovery;
	}

	public DiscoveryType setDiscoveryList(List<DiscoveryGroup> valueList) {
		mDiscovery = valueList;
		return this;
	}

	public DiscoveryType addDiscovery(DiscoveryGroup value) {
		mDiscovery.add(value);
		return this;
	}

	public static DiscoveryType newFromJSON(JSONObject json) throws JSONException {
		return (json == null) ? null : new DiscoveryType().setFieldsFromJSON(json);
	}

	@Override
	protected DiscoveryType setFieldsFromJSON(JSONObject json) throws JSONException {
		super.setFieldsFromJSON(json);
		// Groups are appended after the base class fields are read. A missing array leaves the
		// list as it was. A non-object element raises JSONException from getJSONObject.
		JSONArray jsonArray = JSONUtils.optJSONArray(json, "discovery");
		if (jsonArray != null) {
			int arrayLength = jsonArray.length();
			for (int i = 0; i < arrayLength; ++i) {
				addDiscovery(DiscoveryGroup.newFromJSON(jsonArray.getJSONObject(i)));
			}
		}
		return this;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject json = super.toJSON();
		json.put("typeName", "discoveryType");
		// A null list skips the "discovery" key entirely, while an empty list writes an empty
		// array.
		if (mDiscovery != null) {
			int arrayLength = mDiscovery.size();
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < arrayLength; i++) {
				jsonArray.put(mDiscovery.get(i).toJSON());
			}
			json.put("discovery", jsonArray);
		}
		return json;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (!(obj instanceof DiscoveryType)) return false;
		DiscoveryType other = (DiscoveryType) obj;
		if (mDiscovery == null) {
			if (other.mDiscovery != null) return false;
		} else if (!mDiscovery.equals(other.mDiscovery)) return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the list contributes, and equals likewise ignores Entry. A fresh instance with an
		// empty list hashes to 31 + 1 = 32.
		result = prime * result + ((mDiscovery == null) ? 0 : mDiscovery.hashCode());
		return result;
	}

}
