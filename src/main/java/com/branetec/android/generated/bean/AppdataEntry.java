/*
 * Holds one key/value record tied to an account, with a list of Permission beans, and converts it
 * from and to JSON. newFromJSON creates an empty instance. setFieldsFromJSON reads Entry's keys,
 * then "acctOid", "key" and "value", then appends one Permission per element of the "perms" array.
 * toJSON builds on Entry's output, sets typeName to "AppdataEntry" and writes each permission
 * through its own toJSON. equals and hashCode cover the three strings and the permission list
 * only.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppdataEntry extends Entry {

	private String mAcctOid;
	private String mKey;
	private String mValue;
	/**
	 * Starts as an empty ArrayList, so addPerms works right after construction and a freshly
	 * parsed object begins with no permissions.
	 */
	private List<Permission> mPerms = new ArrayList<Permission>();

	public String getAcctOid() {
		return mAcctOid;
	}

	public AppdataEntry setAcctOid(String acctOid) {
		mAcctOid = acctOid;
		return this;
	}

	public String getKey() {
		return mKey;
	}

	public AppdataEntry setKey(String key) {
		mKey = key;
		return this;
	}

	public String getValue() {
		return mValue;
	}

	public AppdataEntry setValue(String value) {
		mValue = value;
		return this;
	}

	/**
	 * Gives back the same list the field holds, not a copy. Adding or removing through it changes
	 * this bean's equality and hash.
	 */
	public List<Permission> getPermsList() {
		return mPerms;
	}

	/**
	 * Stores the given list itself. Later changes the caller makes to it show here too, and
	 * passing null makes addPerms throw NullPointerException.
	 */
	public AppdataEntry setPermsList(List<Permission> perms) {
		mPerms = perms;
		return this;
	}

	public AppdataEntry addPerms(Permission perms) {
		mPerms.add(perms);
		return this;
	}

	public static AppdataEntry newFromJSON(JSONObject json) throws JSONException {
		return (json == null) ? null : new AppdataEntry().setFieldsFromJSON(json);
	}

	@Override
	protected AppdataEntry setFieldsFromJSON(JSONObject json) throws JSONException {
		super.setFieldsFromJSON(json);

		setAcctOid(JSONUtils.optString(json, "acctOid"));
		setKey(JSONUtils.optString(json, "key"));
		setValue(JSONUtils.optString(json, "value"));
		// Without a "perms" array the list keeps whatever it held, which is empty for an object
		// from newFromJSON.
		JSONArray arr = JSONUtils.optJSONArray(json, "perms");
		if (arr != null) {
			int count = arr.length();
			for (int i = 0; i < count; i++) {
				// Each element must be a JSON object, otherwise getJSONObject throws JSONException
				// and parsing stops partway. What Permission.newFromJSON returns is appended as
				// is.
				addPerms(Permission.newFromJSON(arr.getJSONObject(i)));
			}
		}
		return this;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject json = super.toJSON();
		// Set after super.toJSON, so it overrides any typeName Entry wrote. Note the capitalised
		// "AppdataEntry", unlike "appMrchInfoType" in the sibling bean.
		json.put("typeName", "AppdataEntry");
		JSONUtils.putString(json, "acctOid", mAcctOid);
		JSONUtils.putString(json, "key", mKey);
		JSONUtils.putString(json, "value", mValue);
		// A null list omits "perms" altogether, while an empty one writes [].
		if (mPerms != null) {
			int count = mPerms.size();
			JSONArray arr = new JSONArray();
			for (int i = 0; i < count; i++) {
				arr.put(mPerms.get(i).toJSON());
			}
			json.put("perms", arr);
		}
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
		if (!(obj instanceof AppdataEntry)) {
			return false;
		}
		AppdataEntry other = (AppdataEntry) obj;
		if (mAcctOid == null) {
			if (other.mAcctOid != null) {
				return false;
			}
		} else if (!mAcctOid.equals(other.mAcctOid)) {
			return false;
		}
		if (mKey == null) {
			if (other.mKey != null) {
				return false;
			}
		} else if (!mKey.equals(other.mKey)) {
			return false;
		}
		if (mValue == null) {
			if (other.mValue != null) {
				return false;
			}
		} else if (!mValue.equals(other.mValue)) {
			return false;
		}
		// Permissions are compared with List.equals, so both their order and their count matter.
		if (mPerms == null) {
			if (other.mPerms != null) {
				return false;
			}
		} else if (!mPerms.equals(other.mPerms)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Same fold as the other beans. The list's hash comes from List.hashCode, which itself
		// combines the element hashes with 31, so reordering permissions changes the result.
		final int prime = 31;
		int result = 1;
		int code;
		code = (mAcctOid == null) ? 0 : mAcctOid.hashCode();
		result = prime * result + code;
		code = (mKey == null) ? 0 : mKey.hashCode();
		result = prime * result + code;
		code = (mValue == null) ? 0 : mValue.hashCode();
		result = prime * result + code;
		code = (mPerms == null) ? 0 : mPerms.hashCode();
		result = prime * result + code;
		return result;
	}
}
