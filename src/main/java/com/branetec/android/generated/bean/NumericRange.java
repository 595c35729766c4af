/*
 * Extends AllowedValue with a numeric interval given by lower and upper BigDecimal bounds, plus a
 * supplemental id. Parsing lets AllowedValue read its part of the object first, then sets the id
 * and both bounds. toJSON builds on AllowedValue's output and relabels it "numericRange". No check
 * keeps lowerBound at or below upperBound, and either bound may be null. equals and hashCode cover
 * only the three fields held here.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class NumericRange extends AllowedValue {

	/**
	 * The overriding getter and setter below read and write this private field, so those calls on
	 * a NumericRange use this storage.
	 */
	private Long mSupplementalMrchId;

	@Override
	public Long getSupplementalMrchId() {
		return mSupplementalMrchId;
	}

	@Override
	public NumericRange setSupplementalMrchId(Long supplementalMrchId) {
		mSupplementalMrchId = supplementalMrchId;
		return this;
	}

	private BigDecimal mLowerBound;

	public BigDecimal getLowerBound() {
		return mLowerBound;
	}

	public NumericRange setLowerBound(BigDecimal lowerBound) {
		mLowerBound = lowerBound;
		return this;
	}

	private BigDecimal mUpperBound;

	public BigDecimal getUpperBound() {
		return mUpperBound;
	}

	public NumericRange setUpperBound(BigDecimal upperBound) {
		mUpperBound = upperBound;
		return this;
	}

	public static NumericRange newFromJSON(JSONObject obj) throws JSONException {
		return null == obj ? null : new NumericRange().setFieldsFromJSON(obj);
	}

	@Override
	protected NumericRange setFieldsFromJSON(JSONObject obj) throws JSONException {
		super.setFieldsFromJSON(obj);
		// Assigned after the super call, so the value read from "supplementalMrchId" is what this
		// field holds once parsing ends.
		setSupplementalMrchId(JSONUtils.optLong(obj, "supplementalMrchId"));
		setLowerBound(JSONUtils.optBigDecimal(obj, "lowerBound"));
		setUpperBound(JSONUtils.optBigDecimal(obj, "upperBound"));
		return this;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject json = super.toJSON();
		json.put("typeName", "numericRange");
		JSONUtils.putLong(json, "supplementalMrchId", mSupplementalMrchId);
		JSONUtils.putBigDecimal(json, "lowerBound", mLowerBound);
		JSONUtils.putBigDecimal(json, "upperBound", mUpperBound);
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
		if (!(obj instanceof NumericRange)) {
			return false;
		}
		NumericRange other = (NumericRange) obj;
		if (mSupplementalMrchId == null) {
			if (other.mSupplementalMrchId != null) {
				return false;
			}
		} else if (!mSupplementalMrchId.equals(other.mSupplementalMrchId)) {
			return false;
		}
		if (mLowerBound == null) {
			if (other.mLowerBound != null) {
				return false;
			}
		} else if (!mLowerBound.equals(other.mLowerBound)) {
			return false;
		}
		if (mUpperBound == null) {
			if (other.mUpperBound != null) {
				return false;
			}
		} else if (!mUpperBound.equals(other.mUpperBound)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With all three fields null, the result is 31*(31*31) = 29791.
		result = (prime * result) + ((mSupplementalMrchId == null) ? 0 : mSupplementalMrchId.hashCode());
		result = (prime * result) + ((mLowerBound == null) ? 0 : mLowerBound.hashCode());
		result = (prime * result) + ((mUpperBound == null) ? 0 : mUpperBound.hashCode());
		return result;
	}

}
