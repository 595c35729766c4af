/*
 * Holds an application entry made of a name, a status and a list of MrchInfoType records, and
 * converts it from and to JSON. setFieldsFromJSON reads the inherited Entry keys, then the two
 * strings, then turns each element of the "mrchInfo" array into a MrchInfoType and appends it to
 * the list. toJSON does the reverse, writing each element's own toJSON into a new array under the
 * typeName "appMrchInfoType". equals and hashCode cover the name, the status and the list, with
 * the list compared element by element and in order.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppMrchInfoType extends Entry {

	private String mAppName;
	private String mStatus;
	/**
	 * Starts as an empty ArrayList, so addMrchInfo works on a new instance. If setMrchInfoList
	 * stores null, addMrchInfo will throw NullPointerException.
	 */
	private List<MrchInfoType> mMrchInfo = new ArrayList<MrchInfoType>();

	public String getAppName() {
		return mAppName;
	}

	public AppMrchInfoType setAppName(String appName) {
		mAppName = appName;
		return this;
	}

	public String getStatus() {
		return mStatus;
	}

	public AppMrchInfoType setStatus(String status) {
		mStatus = status;
		return this;
	}

	/**
	 * Returns the field's own list object, so changes made through it change this bean and its
	 * equals and hashCode.
	 */
	public List<MrchInfoType> getMrchInfoList() {
		return mMrchInfo;
	}

	public AppMrchInfoType setMrchInfoList(List<MrchInfoType> mrchInfo) {
		mMrchInfo = mrchInfo;
		return this;
	}

	/**
	 * Appends, never replaces. Calling setFieldsFromJSON twice on the same instance would hold
	 * both arrays' elements.
	 */
	public AppMrchInfoType addMrchInfo(MrchInfoType mrchInfo) {
		mMrchInfo.add(mrchInfo);
		return this;
	}

	public static AppMrchInfoType newFromJSON(JSONObject json) throws JSONException {
		return (json == null) ? null : new AppMrchInfoType().setFieldsFromJSON(json);
	}

	@Override
	protected AppMrchInfoType setFieldsFromJSON(JSONObject json) throws JSONException {
		super.setFieldsFromJSON(json);

		setAppName(JSONUtils.optString(json, "appName"));
		setStatus(JSONUtils.optString(json, "status"));
		// A missing array leaves the list as it was. getJSONObject throws JSONException if an
		// element is not a JSON object, and this stops the whole parse.
		JSONArray arr = JSONUtils.optJSONArray(json, "mrchInfo");
		if (arr != null) {
			int count = arr.length();
			for (int i = 0; i < count; i++) {
				addMrchInfo(MrchInfoType.newFromJSON(arr.getJSONObject(i)));
			}
		}
		return this;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject json = super.toJSON();
		json.put("typeName", "appMrchInfoType");
		JSONUtils.putString(json, "appName", mAppName);
		JSONUtils.putString(json, "status", mStatus);
		// A null list leaves the key out of the output. An empty list writes an empty array, so
		// the two cases differ in the JSON.
		if (mMrchInfo != null) {
			int count = mMrchInfo.size();
			JSONArray arr = new JSONArray();
			for (int i = 0; i < count; i++) {
				arr.put(mMrchInfo.get(i).toJSON());
			}
			json.put("mrchInfo", arr);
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
		if (!(obj instanceof AppMrchInfoType)) {
			return false;
		}
		AppMrchInfoType other = (AppMrchInfoType) obj;
		if (mAppName == null) {
			if (other.mAppName != null) {
				return false;
			}
		} else if (!mAppName.equals(other.mAppName)) {
			return false;
		}
		if (mStatus == null) {
			if (other.mStatus != null) {
				return false;
			}
		} else if (!mStatus.equals(other.mStatus)) {
			return false;
		}
		// List.equals matches by size, order and each element's equals. The same records in
		// another order are therefore not equal.
		if (mMrchInfo == null) {
			if (other.mMrchInfo != null) {
				return false;
			}
		} else if (!mMrchInfo.equals(other.mMrchInfo)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		int code;
		code = (mAppName == null) ? 0 : mAppName.hashCode();
		result = prime * result + code;
		code = (mStatus == null) ? 0 : mStatus.hashCode();
		result = prime * result + code;
		code = (mMrchInfo == null) ? 0 : mMrchInfo.hashCode();
		result = prime * result + code;
		return result;
	}
}
