/*
 * Describes a merchandise type on top of the fields that Entry carries: two descriptions, a
 * character code and an optional retail price. Parsing runs Entry's setFieldsFromJSON first and
 * then reads the four keys declared here. Serialization starts from Entry's toJSON output and adds
 * to it. equals and hashCode look only at the four fields declared here, so two instances that
 * differ only in Entry's data compare equal.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MrchType extends Entry {

	private String mDescription;

	public String getDescription() {
		return mDescription;
	}

	public MrchType setDescription(String description) {
		mDescription = description;
		return this;
	}

	private String mShortDescription;

	public String getShortDescription() {
		return mShortDescription;
	}

	public MrchType setShortDescription(String shortDescription) {
		mShortDescription = shortDescription;
		return this;
	}

	private String mMrchCharacterCode;

	public String getMrchCharacterCode() {
		return mMrchCharacterCode;
	}

	public MrchType setMrchCharacterCode(String mrchCharacterCode) {
		mMrchCharacterCode = mrchCharacterCode;
		return this;
	}

	/**
	 * Boxed Float, so null marks a price that is not set, which is distinct from zero.
	 */
	private Float mRetailPrice;

	public Float getRetailPrice() {
		return mRetailPrice;
	}

	public MrchType setRetailPrice(Float retailPrice) {
		mRetailPrice = retailPrice;
		return this;
	}

	public static MrchType newFromJSON(JSONObject obj) throws JSONException {
		return null == obj ? null : new MrchType().setFieldsFromJSON(obj);
	}

	@Override
	protected MrchType setFieldsFromJSON(JSONObject obj) throws JSONException {
		// Calling the base first lets Entry fill its own fields from the same object before the
		// four keys below are read.
		super.setFieldsFromJSON(obj);
		setDescription(JSONUtils.optString(obj, "description"));
		setShortDescription(JSONUtils.optString(obj, "shortDescription"));
		setMrchCharacterCode(JSONUtils.optString(obj, "mrchCharacterCode"));
		setRetailPrice(JSONUtils.optFloat(obj, "retailPrice"));
		return this;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject json = super.toJSON();
		// JSONObject.put replaces an existing key, so this tag overwrites any "typeName" that
		// Entry's toJSON wrote; it must come after the super call for that reason.
		json.put("typeName", "mrchType");
		JSONUtils.putString(json, "description", mDescription);
		JSONUtils.putString(json, "shortDescription", mShortDescription);
		JSONUtils.putString(json, "mrchCharacterCode", mMrchCharacterCode);
		JSONUtils.putFloat(json, "retailPrice", mRetailPrice);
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
		if (!(obj instanceof MrchType)) {
			return false;
		}
		MrchType other = (MrchType) obj;
		if (mDescription == null) {
			if (other.mDescription != null) {
				return false;
			}
		} else if (!mDescription.equals(other.mDescription)) {
			return false;
		}
		if (mShortDescription == null) {
			if (other.mShortDescription != null) {
				return false;
			}
		} else if (!mShortDescription.equals(other.mShortDescription)) {
			return false;
		}
		if (mMrchCharacterCode == null) {
			if (other.mMrchCharacterCode != null) {
				return false;
			}
		} else if (!mMrchCharacterCode.equals(other.mMrchCharacterCode)) {
			return false;
		}
		// Float.equals compares bit patterns, so prices of 0.0f and -0.0f are unequal while two
		// NaN prices are equal.
		if (mRetailPrice == null) {
			if (other.mRetailPrice != null) {
				return false;
			}
		} else if (!mRetailPrice.equals(other.mRetailPrice)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With all four fields null, the result is 31^4 = 923521.
		result = (prime * result) + ((mDescription == null) ? 0 : mDescription.hashCode());
		result = (prime * result) + ((mShortDescription == null) ? 0 : mShortDescription.hashCode());
		result = (prime * result) + ((mMrchCharacterCode == null) ? 0 : mMrchCharacterCode.hashCode());
		result = (prime * result) + ((mRetailPrice == null) ? 0 : mRetailPrice.hashCode());
		return result;
	}

}
