/*
 * Extends AttrValue's JSON form with one string value. Deserialization runs the superclass reader
 * first and then reads the value key, and toJSON starts from the superclass output before stamping
 * its own typeName.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

//PMD suppress warnings for auto-generated code
@SuppressWarnings({"PMD.UseSingleton","PMD.UseStringBufferForStringAppends", "PMD.UseStringBufferLength"})
public class StringValue extends AttrValue {
	//members
	private String mValue; 

	// constructor
	public StringValue() {
	}

	// accessors
	public String getValue() {
		return mValue;
	}
	public StringValue setValue(String value) {
		mValue = value;
		return this;
	}

	public static StringValue newFromJSON(JSONObject jsonObject) throws JSONException {
		return jsonObject == null ? null : new StringValue().setFieldsFromJSON(jsonObject);
	}

	@Override
	protected StringValue setFieldsFromJSON(JSONObject jsonObject) throws JSONException {
		super.setFieldsFromJSON(jsonObject);
		setValue(JSONUtils.optString(jsonObject, "value"));
		return this;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		// Starting from super.toJSON keeps the inherited keys; the put below replaces any typeName
		// the superclass wrote, because JSONObject.put overwrites an existing key.
		JSONObject jsonObject = super.toJSON();

		//type name
		jsonObject.put("typeName", "stringValue");
		JSONUtils.putString(jsonObject, "value", mValue);
		return jsonObject;
	}

	// Equality and the hash rest on mValue alone; with mValue "a" the hash is 31 * 1 + 97 = 128,
	// and with null it is 31.
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof StringValue))
			return false;
		StringValue other = (StringValue) obj;
		if (mValue == null) {
			if (other.mValue != null)
				return false;
		} else if (!mValue.equals(other.mValue))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mValue == null) ? 0 : mValue.hashCode());
		return result;
	}	
}
