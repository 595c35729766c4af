/*
 * Holds one store's address lines, city, state, phone, zip code and a distance value, and converts
 * it to and from a JSON object. newFromJSON creates an empty instance and fills it through
 * setFieldsFromJSON, which reads each key with the JSONUtils helpers and passes the result to the
 * matching setter. toJSON runs the other way: it writes a typeName marker and then every field.
 * equals and hashCode cover the same eight fields, so two addresses with matching field values
 * compare equal and hash alike.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

//PMD suppress warnings for auto-generated code
@SuppressWarnings({"PMD.UseSingleton","PMD.UseStringBufferForStringAppends", "PMD.UseStringBufferLength"})
public class StoreAddress {
	//members
	private String mLine1;
	private String mLine2;
	private String mLine3;
	private String mCity;
	private String mState;
	private String mPhone;
	private String mZipCode;
	// Boxed, so an unset distance stays null and is told apart from 0.0f by equals and hashCode.
	private Float mDistanceFromSource; 

	// constructor
	public StoreAddress() {
	}

	// accessors
	public String getLine1() {
		return mLine1;
	}
	// Each setter returns this so calls can be chained, for example new
	// StoreAddress().setCity(c).setState(s).
	public StoreAddress setLine1(String line1) {
		mLine1 = line1;
		return this;
	}

	public String getLine2() {
		return mLine2;
	}
	public StoreAddress setLine2(String line2) {
		mLine2 = line2;
		return this;
	}

	public String getLine3() {
		return mLine3;
	}
	public StoreAddress setLine3(String line3) {
		mLine3 = line3;
		return this;
	}

	public String getCity() {
		return mCity;
	}
	public StoreAddress setCity(String city) {
		mCity = city;
		return this;
	}

	public String getState() {
		return mState;
	}
	public StoreAddress setState(String state) {
		mState = state;
		return this;
	}

	public String getPhone() {
		return mPhone;
	}
	public StoreAddress setPhone(String phone) {
		mPhone = phone;
		return this;
	}

	public String getZipCode() {
		return mZipCode;
	}
	public StoreAddress setZipCode(String zipCode) {
		mZipCode = zipCode;
		return this;
	}
	
	public Float getDistanceFromSource() {
		 return mDistanceFromSource;
	}
	
	public StoreAddress setDistanceFromSource(Float distanceFromSource) {
		 mDistanceFromSource = distanceFromSource;
		 return this;
	}

	// A null JSON object yields null instead of an empty address; any other object produces a
	// fresh instance filled by setFieldsFromJSON, and a JSONException raised while reading
	// propagates to the caller.
	public static StoreAddress newFromJSON(JSONObject jsonObject) throws JSONException {
		return jsonObject == null ? null : new StoreAddress().setFieldsFromJSON(jsonObject);
	}

	// Protected, so a subclass can override it and read extra keys; every field is overwritten
	// with whatever the helper returns for its key, including for keys that are absent.
	protected StoreAddress setFieldsFromJSON(JSONObject jsonObject) throws JSONException {
		setLine1(JSONUtils.optString(jsonObject, "line1"));
		setLine2(JSONUtils.optString(jsonObject, "line2"));
		setLine3(JSONUtils.optString(jsonObject, "line3"));
		setCity(JSONUtils.optString(jsonObject, "city"));
		setState(JSONUtils.optString(jsonObject, "state"));
		setPhone(JSONUtils.optString(jsonObject, "phone"));
		setZipCode(JSONUtils.optString(jsonObject, "zipCode"));
		setDistanceFromSource(JSONUtils.optFloat(jsonObject, "distanceFromSource"));
		return this;
	}

	// Builds a new JSONObject on each call; the key names written here must stay in step with
	// those read in setFieldsFromJSON, or values will not survive a write and read back.
	public JSONObject toJSON() throws JSONException {
		JSONObject jsonObject = new JSONObject();

		//type name
		jsonObject.put("typeName", "storeAddress");
		JSONUtils.putString(jsonObject, "line1", mLine1);
		JSONUtils.putString(jsonObject, "line2", mLine2);
		JSONUtils.putString(jsonObject, "line3", mLine3);
		JSONUtils.putString(jsonObject, "city", mCity);
		JSONUtils.putString(jsonObject, "state", mState);
		JSONUtils.putString(jsonObject, "phone", mPhone);
		JSONUtils.putString(jsonObject, "zipCode", mZipCode);
		JSONUtils.putFloat(jsonObject, "distanceFromSource", mDistanceFromSource);	
		return jsonObject;
	}

	// Compares field by field, and a null field matches only a null field; the instanceof test
	// lets a subclass instance compare equal when these fields match.
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof StoreAddress)) {
			return false;
		}
		StoreAddress other = (StoreAddress) obj;
		if (mLine1 == null) {
			if (other.mLine1 != null) {
				return false;
			}
		} else if (!mLine1.equals(other.mLine1)) {
			return false;
		}
		if (mLine2 == null) {
			if (other.mLine2 != null) {
				return false;
			}
		} else if (!mLine2.equals(other.mLine2)) {
			return false;
		}
		if (mLine3 == null) {
			if (other.mLine3 != null) {
				return false;
			}
		} else if (!mLine3.equals(other.mLine3)) {
			return false;
		}
		if (mCity == null) {
			if (other.mCity != null) {
				return false;
			}
		} else if (!mCity.equals(other.mCity)) {
			return false;
		}
		if (mState == null) {
			if (other.mState != null) {
				return false;
			}
		} else if (!mState.equals(other.mState)) {
			return false;
		}
		if (mPhone == null) {
			if (other.mPhone != null) {
				return false;
			}
		} else if (!mPhone.equals(other.mPhone)) {
			return false;
		}
		if (mZipCode == null) {
			if (other.mZipCode != null) {
				return false;
			}
		} else if (!mZipCode.equals(other.mZipCode)) {
			return false;
		}
		// Float.equals compares bit patterns, so NaN equals NaN but 0.0f and -0.0f differ.
		if (mDistanceFromSource == null) {
			if (other.mDistanceFromSource != null) {
				return false;
			}
		} else if (!mDistanceFromSource.equals(other.mDistanceFromSource)) {
			return false;
		}
		return true;
	}

	// Mixes the same fields as equals with the 31-multiplier scheme, a null field adding 0; with
	// only mLine1 = "a" set, the result is 31 * 1 + 97 = 128 after the first step and is then
	// multiplied by 31 for each of the seven null fields, with int overflow simply wrapping.
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mLine1 == null) ? 0 : mLine1.hashCode());
		result = prime * result + ((mLine2 == null) ? 0 : mLine2.hashCode());
		result = prime * result + ((mLine3 == null) ? 0 : mLine3.hashCode());
		result = prime * result + ((mCity == null) ? 0 : mCity.hashCode());
		result = prime * result + ((mState == null) ? 0 : mState.hashCode());
		result = prime * result + ((mPhone == null) ? 0 : mPhone.hashCode());
		result = prime * result + ((mZipCode == null) ? 0 : mZipCode.hashCode());
		result = prime * result + ((mDistanceFromSource == null) ? 0 : mDistanceFromSource.hashCode());
		return result;
	}
}
