/*
 * A name/value string pair read from and written to JSON. equals and hashCode are based on both
 * fields. Nulls are allowed throughout and are equal only to null.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailMacro {

	/* Name of the macro */
	private String mMacroName;

	/* Value of the macro */
	private String mMacroValue;

	public String getMacroName() {
		return mMacroName;
	}

	public EmailMacro setMacroName(String value) {
		mMacroName = value;
		return this;
	}

	public String getMacroValue() {
		return mMacroValue;
	}

	public EmailMacro setMacroValue(String value) {
		mMacroValue = value;
		return this;
	}

	/**
	 * Returns null for null input. Otherwise it returns a fresh instance filled by
	 * setFieldsFromJSON.
	 */
	public static EmailMacro newFromJSON(JSONObject json) throws JSONException {
		return (json == null) ? null : new EmailMacro().setFieldsFromJSON(json);
	}

	protected EmailMacro setFieldsFromJSON(JSONObject json) throws JSONException {
		setMacroName(JSONUtils.optString(json, "macroName"));
		setMacroValue(JSONUtils.optString(json, "macroValue"));
		return this;
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		// The type tag is written only on output. setFieldsFromJSON reads just "macroName" and
		// "macroValue", so input with any typeName, or none, parses the same.
		json.put("typeName", "emailMacro");
		JSONUtils.putString(json, "macroName", mMacroName);
		JSONUtils.putString(json, "macroValue", mMacroValue);
		return json;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (!(obj instanceof EmailMacro)) return false;
		EmailMacro other = (EmailMacro) obj;
		// A null name equals only a null name. The value check below follows the same rule.
		if (mMacroName == null) {
			if (other.mMacroName != null) return false;
		} else if (!mMacroName.equals(other.mMacroName)) return false;
		if (mMacroValue == null) {
			if (other.mMacroValue != null) return false;
		} else if (!mMacroValue.equals(other.mMacroValue)) return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With both fields null the hash is 31*31 = 961. The name is weighted by 31, so swapping
		// name and value usually changes the result.
		result = prime * result + ((mMacroName == null) ? 0 : mMacroName.hashCode());
		result = prime * result + ((mMacroValue == null) ? 0 : mMacroValue.hashCode());
		return result;
	}

}
