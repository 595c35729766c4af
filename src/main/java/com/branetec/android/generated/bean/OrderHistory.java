/*
 * Holds one order's history record as a mutable bean and converts it to and from org.json objects.
 * Setters return the instance so calls can be chained. newFromJSON builds a fresh instance and
 * fills it through setFieldsFromJSON, which first lets Entry read its own keys and then reads the
 * scalar keys and the nested statusHistory array. toJSON follows the same path in reverse,
 * starting from the object Entry produces and tagging it with typeName orderHistory. equals and
 * hashCode work on the same nine fields.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistory extends Entry {

	public OrderHistory() { }

	private Long mAccountOrderId;
	private String mStatusCode;
	private String mCreateDate;
	private String mUpdateDate;
	private Long mRetryCount;
	private String mPackagingDir;
	private String mHttpPackagingDir;
	private String mAllocMachine;
	/**
	 * Starts as an empty ArrayList, so addStatusHistory works on a new instance without first
	 * calling a setter. toJSON and equals also accept this field being null.
	 */
	private List<StatusHistory> mStatusHistory = new ArrayList<StatusHistory>();


	public Long getAccountOrderId() {
		return mAccountOrderId;
	}

	public OrderHistory setAccountOrderId(Long accountOrderId) {
		mAccountOrderId = accountOrderId;
		return this;
	}

	public String getStatusCode() {
		return mStatusCode;
	}

	public OrderHistory setStatusCode(String statusCode) {
		mStatusCode = statusCode;
		return this;
	}

	public String getCreateDate() {
		return mCreateDate;
	}

	public OrderHistory setCreateDate(String createDate) {
		mCreateDate = createDate;
		return this;
	}

	public String getUpdateDate() {
		return mUpdateDate;
	}

	public OrderHistory setUpdateDate(String updateDate) {
		mUpdateDate = updateDate;
		return this;
	}

	public Long getRetryCount() {
		return mRetryCount;
	}

	public OrderHistory setRetryCount(Long retryCount) {
		mRetryCount = retryCount;
		return this;
	}

	public String getPackagingDir() {
		return mPackagingDir;
	}

	public OrderHistory setPackagingDir(String packagingDir) {
		mPackagingDir = packagingDir;
		return this;
	}

	public String getHttpPackagingDir() {
		return mHttpPackagingDir;
	}

	public OrderHistory setHttpPackagingDir(String httpPackagingDir) {
		mHttpPackagingDir = httpPackagingDir;
		return this;
	}

	public String getAllocMachine() {
		return mAllocMachine;
	}

	public OrderHistory setAllocMachine(String allocMachine) {
		mAllocMachine = allocMachine;
		return this;
	}

	/**
	 * Returns the live list, not a copy, so changes made through it alter this object and its
	 * toJSON output.
	 */
	public List<StatusHistory> getStatusHistoryList() {
		return mStatusHistory;
	}

	/**
	 * Keeps the caller's list reference as it is. If null is passed, toJSON leaves out the
	 * statusHistory key.
	 */
	public OrderHistory setStatusHistoryList(List<StatusHistory> statusHistoryList) {
		mStatusHistory = statusHistoryList;
		return this;
	}

	public OrderHistory addStatusHistory(StatusHistory statusHistory) {
		mStatusHistory.add(statusHistory);
		return this;
	}


	/**
	 * A null argument yields null rather than an empty bean, so callers must check the result.
	 */
	public static OrderHistory newFromJSON( JSONObject jsonObject ) throws JSONException {
		return jsonObject == null ? null : new OrderHistory().setFieldsFromJSON(jsonObject);
	}

	@Override
	protected OrderHistory setFieldsFromJSON( JSONObject jsonObject ) throws JSONException {
		// Entry reads its own keys first, and the keys below are then read into this subclass's
		// fields.
		super.setFieldsFromJSON(jsonObject);

		// Each key name here must match the one written in toJSON, or a round trip will lose the
		// value.
		setAccountOrderId(JSONUtils.optLong(jsonObject, "accountOrderId"));
		setStatusCode(JSONUtils.optString(jsonObject, "statusCode"));
		setCreateDate(JSONUtils.optString(jsonObject, "createDate"));
		setUpdateDate(JSONUtils.optString(jsonObject, "updateDate"));
		setRetryCount(JSONUtils.optLong(jsonObject, "retryCount"));
		setPackagingDir(JSONUtils.optString(jsonObject, "packagingDir"));
		setHttpPackagingDir(JSONUtils.optString(jsonObject, "httpPackagingDir"));
		setAllocMachine(JSONUtils.optString(jsonObject, "allocMachine"));

		// Entries are appended to the current list rather than replacing it. On a fresh instance
		// from newFromJSON, an array of length three gives a list of three. Calling this again on
		// a filled instance adds more entries.
		final JSONArray statusHistory = JSONUtils.optJSONArray(jsonObject, "statusHistory");
		if (statusHistory != null) {
			final int statusHistoryLength = statusHistory.length();
			for (int i = 0; i < statusHistoryLength; i++) {
				// getJSONObject throws JSONException if an element is not a JSON object, which
				// stops parsing and propagates out of newFromJSON.
				addStatusHistory(StatusHistory.newFromJSON(statusHistory.getJSONObject(i)));
			}
		}

		return this;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		final JSONObject jsonObject = super.toJSON();
		// This is set after super.toJSON, so it replaces any typeName Entry may have put. Readers
		// of the JSON can use it to tell which bean type to build.
		jsonObject.put("typeName", "orderHistory");

		JSONUtils.putLong(jsonObject, "accountOrderId", this.mAccountOrderId);
		JSONUtils.putString(jsonObject, "statusCode", this.mStatusCode);
		JSONUtils.putString(jsonObject, "createDate", this.mCreateDate);
		JSONUtils.putString(jsonObject, "updateDate", this.mUpdateDate);
		JSONUtils.putLong(jsonObject, "retryCount", this.mRetryCount);
		JSONUtils.putString(jsonObject, "packagingDir", this.mPackagingDir);
		JSONUtils.putString(jsonObject, "httpPackagingDir", this.mHttpPackagingDir);
		JSONUtils.putString(jsonObject, "allocMachine", this.mAllocMachine);

		// A null list writes no statusHistory key at all, while an empty list writes an empty
		// array, so the two cases stay distinct in the output.
		if (mStatusHistory != null) {
			final int statusHistoryLength = mStatusHistory.size();
			final JSONArray statusHistory = new JSONArray();
			// Each element is serialised by its own toJSON, and list order is kept in the array.
			for (int i = 0; i < statusHistoryLength; i++)
				statusHistory.put(mStatusHistory.get(i).toJSON());
			jsonObject.put("statusHistory", statusHistory);
		}

		return jsonObject;
	}

	/**
	 * Compares the nine fields declared here with null-safe checks. super.equals is never called,
	 * so any state held in Entry plays no part.
	 */
	@Override
	public boolean equals( Object obj ) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof OrderHistory))
			return false;
		final OrderHistory other = (OrderHistory) obj;
		if (this.mAccountOrderId == null) {
			if (other.mAccountOrderId != null)
				return false;
		} else if (!this.mAccountOrderId.equals(other.mAccountOrderId))
			return false;
		if (this.mStatusCode == null) {
			if (other.mStatusCode != null)
				return false;
		} else if (!this.mStatusCode.equals(other.mStatusCode))
			return false;
		if (this.mCreateDate == null) {
			if (other.mCreateDate != null)
				return false;
		} else if (!this.mCreateDate.equals(other.mCreateDate))
			return false;
		if (this.mUpdateDate == null) {
			if (other.mUpdateDate != null)
				return false;
		} else if (!this.mUpdateDate.equals(other.mUpdateDate))
			return false;
		if (this.mRetryCount == null) {
			if (other.mRetryCount != null)
				return false;
		} else if (!this.mRetryCount.equals(other.mRetryCount))
			return false;
		if (this.mPackagingDir == null) {
			if (other.mPackagingDir != null)
				return false;
		} else if (!this.mPackagingDir.equals(other.mPackagingDir))
			return false;
		if (this.mHttpPackagingDir == null) {
			if (other.mHttpPackagingDir != null)
				return false;
		} else if (!this.mHttpPackagingDir.equals(other.mHttpPackagingDir))
			return false;
		if (this.mAllocMachine == null) {
			if (other.mAllocMachine != null)
				return false;
		} else if (!this.mAllocMachine.equals(other.mAllocMachine))
			return false;
		// List equality checks elements one by one in order, so the same statuses in a different
		// order make two records unequal.
		if (this.mStatusHistory == null) {
			if (other.mStatusHistory != null)
				return false;
		} else if (!this.mStatusHistory.equals(other.mStatusHistory))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		// Combines the same fields as equals using the usual multiply-by-31 scheme, with null
		// counting as 0, so equal objects get equal hashes. For example, with every field null
		// except an empty status list (which hashes to 1), the result is 31^9 + 1, wrapped by int
		// overflow.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.mAccountOrderId == null) ? 0 : this.mAccountOrderId.hashCode());
		result = prime * result + ((this.mStatusCode == null) ? 0 : this.mStatusCode.hashCode());
		result = prime * result + ((this.mCreateDate == null) ? 0 : this.mCreateDate.hashCode());
		result = prime * result + ((this.mUpdateDate == null) ? 0 : this.mUpdateDate.hashCode());
		result = prime * result + ((this.mRetryCount == null) ? 0 : this.mRetryCount.hashCode());
		result = prime * result + ((this.mPackagingDir == null) ? 0 : this.mPackagingDir.hashCode());
		result = prime * result + ((this.mHttpPackagingDir == null) ? 0 : this.mHttpPackagingDir.hashCode());
		result = prime * result + ((this.mAllocMachine == null) ? 0 : this.mAllocMachine.hashCode());
		result = prime * result + ((this.mStatusHistory == null) ? 0 : this.mStatusHistory.hashCode());
		return result;
	}
}
