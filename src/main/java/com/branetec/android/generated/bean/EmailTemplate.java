/*
 * Describes an email template by code, name and description, plus an ordered list of
 * PublisherEmailMacro entries, and converts it to and from JSON. Parsing copies the three strings
 * and then walks the "macro" array, building each entry with PublisherEmailMacro.newFromJSON.
 * toJSON mirrors this by calling each entry's toJSON. The list counts in equals and hashCode, so
 * templates with the same macros in a different order are not equal.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailTemplate {

	/* Code identifying the email template */
	private String mTemplateCode;

	/* Name of the email template */
	private String mTemplateName;

	/* Brief description of the template */
	private String mDescription;

	/**
	 * Holds PublisherEmailMacro, not EmailMacro. It starts empty so addMacro works on a fresh
	 * instance. If it is set to null, addMacro throws NullPointerException.
	 */
	private List<PublisherEmailMacro> mMacro = new ArrayList<PublisherEmailMacro>();

	public String getTemplateCode() {
		return mTemplateCode;
	}

	public EmailTemplate setTemplateCode(String value) {
		mTemplateCode = value;
		return this;
	}

	public String getTemplateName() {
		return mTemplateName;
	}

	public EmailTemplate setTemplateName(String value) {
		mTemplateName = value;
		return this;
	}

	public String getDescription() {
		return mDescription;
	}

	public EmailTemplate setDescription(String value) {
		mDescription = value;
		return this;
	}

	/**
	 * Returns the live list rather than a copy, so callers can change this template's macros and
	 * hash code through it.
	 */
	public List<PublisherEmailMacro> getMacroList() {
		return mMacro;
	}

	/**
	 * Stores the given list by reference, and null is accepted.
	 */
	public EmailTemplate setMacroList(List<PublisherEmailMacro> valueList) {
		mMacro = valueList;
		return this;
	}

	public EmailTemplate addMacro(PublisherEmailMacro value) {
		mMacro.add(value);
		return this;
	}

	public static EmailTemplate newFromJSON(JSONObject json) throws JSONException {
		return (json == null) ? null : new EmailTemplate().setFieldsFromJSON(json);
	}

	protected EmailTemplate setFieldsFromJSON(JSONObject json) throws JSONException {
		setTemplateCode(JSONUtils.optString(json, "templateCode"));
		setTemplateName(JSONUtils.optString(json, "templateName"));
		setDescription(JSONUtils.optString(json, "description"));
		// Macros are appended to the current list, which is empty when reached through
		// newFromJSON. A missing "macro" array adds nothing. A non-object element makes
		// getJSONObject throw JSONException.
		JSONArray jsonArray = JSONUtils.optJSONArray(json, "macro");
		if (jsonArray != null) {
			int arrayLength = jsonArray.length();
			for (int i = 0; i < arrayLength; ++i) {
				addMacro(PublisherEmailMacro.newFromJSON(jsonArray.getJSONObject(i)));
			}
		}
		return this;
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("typeName", "emailTemplate");
		JSONUtils.putString(json, "templateCode", mTemplateCode);
		JSONUtils.putString(json, "templateName", mTemplateName);
		JSONUtils.putString(json, "description", mDescription);
		// A null list leaves the "macro" key out, while an empty list writes an empty array. Every
		// element must be non-null, since its toJSON is called directly.
		if (mMacro != null) {
			int arrayLength = mMacro.size();
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < arrayLength; i++) {
				jsonArray.put(mMacro.get(i).toJSON());
			}
			json.put("macro", jsonArray);
		}
		return json;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (!(obj instanceof EmailTemplate)) return false;
		EmailTemplate other = (EmailTemplate) obj;
		if (mTemplateCode == null) {
			if (other.mTemplateCode != null) return false;
		} else if (!mTemplateCode.equals(other.mTemplateCode)) return false;
		if (mTemplateName == null) {
			if (other.mTemplateName != null) return false;
		} else if (!mTemplateName.equals(other.mTemplateName)) return false;
		if (mDescription == null) {
			if (other.mDescription != null) return false;
		} else if (!mDescription.equals(other.mDescription)) return false;
		// List.equals compares the lists element by element in order, calling equals on each pair,
		// so both size and order must match.
		if (mMacro == null) {
			if (other.mMacro != null) return false;
		} else if (!mMacro.equals(other.mMacro)) return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mTemplateCode == null) ? 0 : mTemplateCode.hashCode());
		result = prime * result + ((mTemplateName == null) ? 0 : mTemplateName.hashCode());
		result = prime * result + ((mDescription == null) ? 0 : mDescription.hashCode());
		// With all three strings null and an empty list, the running value 29791 becomes 29791*31
		// + 1 = 923522, because an empty ArrayList hashes to 1.
		result = prime * result + ((mMacro == null) ? 0 : mMacro.hashCode());
		return result;
	}

}
