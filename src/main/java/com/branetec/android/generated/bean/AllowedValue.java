/*
 * Base type for the allowed-value beans, which all share one optional supplementalMrchId field.
 * The class is abstract, so the static newFromJSON cannot build an AllowedValue itself. It reads
 * "typeName" and hands the object to ArgbColorChoice, NumericRange or EnumeratedValue for
 * "argbColorChoice", "numericRange" or "enumeratedValue". A null object, or a typeName lookup that
 * yields null, gives null. Any other typeName throws IllegalArgumentException.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AllowedValue {

	private Long mSupplementalMrchId;

	public Long getSupplementalMrchId() {
		return mSupplementalMrchId;
	}

	public AllowedValue setSupplementalMrchId(Long supplementalMrchId) {
		mSupplementalMrchId = supplementalMrchId;
		return this;
	}

	public static AllowedValue newFromJSON(JSONObject json) throws JSONException {
		AllowedValue result = null;
		if (json != null) {
			String type = JSONUtils.optString(json, "typeName");
			// A null type skips the dispatch entirely and returns null rather than throwing. Only
			// a non-null name that matches none of the three strings reaches the exception. The
			// comparison is case-sensitive.
			if (type != null) {
				if (type.equals("argbColorChoice")) {
					result = ArgbColorChoice.newFromJSON(json);
				} else if (type.equals("numericRange")) {
					result = NumericRange.newFromJSON(json);
				} else if (type.equals("enumeratedValue")) {
					result = EnumeratedValue.newFromJSON(json);
				} else {
					throw new IllegalArgumentException("Unexpected type: '" + type + "' while parsing AllowedValue");
				}
			}
		}
		return result;
	}

	/**
	 * Subclasses are expected to call this from their own setFieldsFromJSON so the shared field is
	 * filled too.
	 */
	protected AllowedValue setFieldsFromJSON(JSONObject json) throws JSONException {
		setSupplementalMrchId(JSONUtils.optLong(json, "supplementalMrchId"));
		return this;
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		// Writes the base label "allowedValue". A subclass that wants newFromJSON to route back to
		// it must put its own typeName after calling this.
		json.put("typeName", "allowedValue");
		JSONUtils.putLong(json, "supplementalMrchId", mSupplementalMrchId);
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
		if (!(obj instanceof AllowedValue)) {
			return false;
		}
		AllowedValue other = (AllowedValue) obj;
		if (mSupplementalMrchId == null) {
			if (other.mSupplementalMrchId != null) {
				return false;
			}
		} else if (!mSupplementalMrchId.equals(other.mSupplementalMrchId)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// With mSupplementalMrchId = 5L, Long's hash is 5, so the result is 31*1+5 = 36. With null
		// the result is 31.
		final int prime = 31;
		int result = 1;
		int code;
		code = (mSupplementalMrchId == null) ? 0 : mSupplementalMrchId.hashCode();
		result = prime * result + code;
		return result;
	}
}
