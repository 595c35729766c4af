/*
 * Wraps a single BigDecimal attribute value on top of AttrValue. It reads and writes that value
 * under the "value" key and tags its output as "numericValue". equals and hashCode depend only on
 * this value.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class NumericValue extends AttrValue {

	private BigDecimal mValue;

	public BigDecimal getValue() {
		return mValue;
	}

	public NumericValue setValue(BigDecimal value) {
		mValue = value;
		return this;
	}

	public static NumericValue newFromJSON(JSONObject obj) throws JSONException {
		return null == obj ? null : new NumericValue().setFieldsFromJSON(obj);
	}

	@Override
	protected NumericValue setFieldsFromJSON(JSONObject obj) throws JSONException {
		super.setFieldsFromJSON(obj);
		setValue(JSONUtils.optBigDecimal(obj, "value"));
		return this;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject json = super.toJSON();
		json.put("typeName", "numericValue");
		JSONUtils.putBigDecimal(json, "value", mValue);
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
		if (!(obj instanceof NumericValue)) {
			return false;
		}
		NumericValue other = (NumericValue) obj;
		if (mValue == null) {
			if (other.mValue != null) {
				return false;
			}
		} else if (!mValue.equals(other.mValue)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null value hashes to 31*1+0 = 31.
		result = (prime * result) + ((mValue == null) ? 0 : mValue.hashCode());
		return result;
	}

}
