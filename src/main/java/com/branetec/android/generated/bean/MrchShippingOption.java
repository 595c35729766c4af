/*
 * Holds one shipping choice made of a code, a nested price object and a description, and converts
 * it to and from org.json objects. newFromJSON creates an empty instance and fills it through
 * setFieldsFromJSON. toJSON writes the same three keys back, plus a "typeName" tag. equals and
 * hashCode use the same three fields, so an instance can serve as a hash key while those fields
 * stay unchanged.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MrchShippingOption {

	private String mShippingCode;

	public String getShippingCode() {
		return mShippingCode;
	}

	/**
	 * Returns this so that setters can be chained.
	 */
	public MrchShippingOption setShippingCode(String shippingCode) {
		mShippingCode = shippingCode;
		return this;
	}

	private TagValuePrice mShippingPrices;

	public TagValuePrice getShippingPrices() {
		return mShippingPrices;
	}

	public MrchShippingOption setShippingPrices(TagValuePrice shippingPrices) {
		mShippingPrices = shippingPrices;
		return this;
	}

	private String mDescription;

	public String getDescription() {
		return mDescription;
	}

	public MrchShippingOption setDescription(String description) {
		mDescription = description;
		return this;
	}

	public static MrchShippingOption newFromJSON(JSONObject obj) throws JSONException {
		// A null object yields null rather than an empty option, so callers must check the result.
		return null == obj ? null : new MrchShippingOption().setFieldsFromJSON(obj);
	}

	protected MrchShippingOption setFieldsFromJSON(JSONObject obj) throws JSONException {
		setShippingCode(JSONUtils.optString(obj, "shippingCode"));
		// The nested price is parsed by TagValuePrice.newFromJSON from whatever
		// JSONUtils.optJSONObject returns for the key.
		setShippingPrices(TagValuePrice.newFromJSON(JSONUtils.optJSONObject(obj, "shippingPrices")));
		setDescription(JSONUtils.optString(obj, "description"));
		return this;
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("typeName", "mrchShippingOption");
		JSONUtils.putString(json, "shippingCode", mShippingCode);
		// The nested key is written only when a price object is set; a null field leaves
		// "shippingPrices" out of the output entirely.
		if (mShippingPrices != null) {
			json.put("shippingPrices", mShippingPrices.toJSON());
		}
		JSONUtils.putString(json, "description", mDescription);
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
		if (!(obj instanceof MrchShippingOption)) {
			return false;
		}
		MrchShippingOption other = (MrchShippingOption) obj;
		if (mShippingCode == null) {
			if (other.mShippingCode != null) {
				return false;
			}
		} else if (!mShippingCode.equals(other.mShippingCode)) {
			return false;
		}
		if (mShippingPrices == null) {
			if (other.mShippingPrices != null) {
				return false;
			}
		} else if (!mShippingPrices.equals(other.mShippingPrices)) {
			return false;
		}
		if (mDescription == null) {
			if (other.mDescription != null) {
				return false;
			}
		} else if (!mDescription.equals(other.mDescription)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With all three fields null, the result is 31*(31*(31*1+0)+0)+0 = 29791.
		result = (prime * result) + ((mShippingCode == null) ? 0 : mShippingCode.hashCode());
		result = (prime * result) + ((mShippingPrices == null) ? 0 : mShippingPrices.hashCode());
		result = (prime * result) + ((mDescription == null) ? 0 : mDescription.hashCode());
		return result;
	}

}
