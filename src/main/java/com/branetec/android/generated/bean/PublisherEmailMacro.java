/*
 * Holds a macro name and description pair and converts it to and from an org.json object carrying
 * typeName publisherEmailMacro. Unlike the Entry subtypes it has no parent to read or write, so
 * setFieldsFromJSON and toJSON handle only the two keys. equals and hashCode compare the same two
 * strings.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class PublisherEmailMacro {

    private String mMacroName;
    private String mDescription;

    public String getMacroName() {
        return mMacroName;
    }

    public PublisherEmailMacro setMacroName(String _macroName) {
        mMacroName = _macroName;
        return this;
    }

    public String getDescription() {
        return mDescription;
    }

    public PublisherEmailMacro setDescription(String _description) {
        mDescription = _description;
        return this;
    }

    /**
     * A null object gives null instead of an empty macro.
     */
    public static PublisherEmailMacro newFromJSON(JSONObject _in) throws JSONException {
        return ((_in == null) ? null : (new PublisherEmailMacro()).setFieldsFromJSON(_in));
    }

    protected PublisherEmailMacro setFieldsFromJSON(JSONObject _in) throws JSONException {
        setMacroName(JSONUtils.optString(_in, "macroName"));
        setDescription(JSONUtils.optString(_in, "description"));
        return this;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject retVal = new JSONObject();
        // typeName is written, but setFieldsFromJSON does not read it, so it does not survive as
        // state.
        retVal.put("typeName", "publisherEmailMacro");
        JSONUtils.putString(retVal, "macroName", mMacroName);
        JSONUtils.putString(retVal, "description", mDescription);
        return retVal;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof PublisherEmailMacro)) {
            return false;
        }

        PublisherEmailMacro other = (PublisherEmailMacro) obj;

        // String.equals is case-sensitive, so names differing only in case are unequal.
        if (mMacroName == null) {
            if (other.mMacroName != null) {
                return false;
            }
        } else if (!mMacroName.equals(other.mMacroName)) {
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
        // With both fields null the result is 31 * 31 = 961; a null field always contributes 0.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mMacroName == null) ? 0 : mMacroName.hashCode());
        result = prime * result + ((mDescription == null) ? 0 : mDescription.hashCode());
        return result;
    }
}
