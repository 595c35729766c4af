/*
 * Describes an email by template code, status and a list of EmailMacro entries, as an Entry
 * subtype that reads and writes org.json objects. Reading fills Entry first, then the two strings,
 * then appends each element of the macros array; writing extends Entry's object and emits the list
 * as a JSON array of each macro's toJSON. equals and hashCode cover the two strings and the list.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class PublisherEmail extends Entry {

    private String mTemplateCode;
    private String mStatus;
    /**
     * Starts as an empty list, so addMacros works on a new instance; after setMacrosList(null),
     * addMacros throws NullPointerException.
     */
    private List<EmailMacro> mMacros = new ArrayList<EmailMacro>();

    public String getTemplateCode() {
        return mTemplateCode;
    }

    public PublisherEmail setTemplateCode(String _templateCode) {
        mTemplateCode = _templateCode;
        return this;
    }

    public String getStatus() {
        return mStatus;
    }

    public PublisherEmail setStatus(String _status) {
        mStatus = _status;
        return this;
    }

    /**
     * Returns the live list, so changes made through it alter this object and its equality.
     */
    public List<EmailMacro> getMacrosList() {
        return mMacros;
    }

    public PublisherEmail setMacrosList(List<EmailMacro> _macros) {
        mMacros = _macros;
        return this;
    }

    public PublisherEmail addMacros(EmailMacro _macros) {
        mMacros.add(_macros);
        return this;
    }

    public static PublisherEmail newFromJSON(JSONObject _in) throws JSONException {
        return ((_in == null) ? null : (new PublisherEmail()).setFieldsFromJSON(_in));
    }

    @Override
    protected PublisherEmail setFieldsFromJSON(JSONObject _in) throws JSONException {
        super.setFieldsFromJSON(_in);
        setTemplateCode(JSONUtils.optString(_in, "templateCode"));
        setStatus(JSONUtils.optString(_in, "status"));
        // Elements are appended to whatever list is already held; through newFromJSON that list is
        // new and empty.
        JSONArray Array_macros = JSONUtils.optJSONArray(_in, "macros");
        if (Array_macros != null) {
            for (int i = 0, j = Array_macros.length(); i < j; i++) {
                // getJSONObject throws JSONException if an element is not a JSON object, which
                // aborts the whole read.
                addMacros(EmailMacro.newFromJSON(Array_macros.getJSONObject(i)));
            }
        }
        return this;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject retVal = super.toJSON();
        retVal.put("typeName", "publisherEmail");
        JSONUtils.putString(retVal, "templateCode", mTemplateCode);
        JSONUtils.putString(retVal, "status", mStatus);
        // A null list omits the macros key; an empty list writes an empty array.
        if (mMacros != null) {
            int size = mMacros.size();
            JSONArray macrosArray = new JSONArray();
            for (int i = 0; i < size; i++) {
                macrosArray.put(mMacros.get(i).toJSON());
            }
            retVal.put("macros", macrosArray);
        }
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
        if (!(obj instanceof PublisherEmail)) {
            return false;
        }

        PublisherEmail other = (PublisherEmail) obj;

        if (mTemplateCode == null) {
            if (other.mTemplateCode != null) {
                return false;
            }
        } else if (!mTemplateCode.equals(other.mTemplateCode)) {
            return false;
        }
        if (mStatus == null) {
            if (other.mStatus != null) {
                return false;
            }
        } else if (!mStatus.equals(other.mStatus)) {
            return false;
        }
        // List.equals is order-sensitive and element-wise, so the same macros in another order
        // make two emails unequal; a null list never equals an empty one.
        if (mMacros == null) {
            if (other.mMacros != null) {
                return false;
            }
        } else if (!mMacros.equals(other.mMacros)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mTemplateCode == null) ? 0 : mTemplateCode.hashCode());
        result = prime * result + ((mStatus == null) ? 0 : mStatus.hashCode());
        result = prime * result + ((mMacros == null) ? 0 : mMacros.hashCode());
        return result;
    }
}
