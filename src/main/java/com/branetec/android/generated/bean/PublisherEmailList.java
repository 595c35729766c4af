/*
 * Wraps a list of EmailTemplate entries as an Entry subtype and converts it to and from org.json
 * objects. Reading lets Entry fill its part, then appends one template per element of the
 * emailTemplate array; writing extends Entry's object with that array and a typeName of
 * publisherEmailList. equals and hashCode depend only on the list.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class PublisherEmailList extends Entry {

    /**
     * Empty at construction so addEmailTemplate can be called at once; replacing it with null via
     * the setter makes addEmailTemplate throw NullPointerException.
     */
    private List<EmailTemplate> mEmailTemplate = new ArrayList<EmailTemplate>();

    public List<EmailTemplate> getEmailTemplateList() {
        return mEmailTemplate;
    }

    public PublisherEmailList setEmailTemplateList(List<EmailTemplate> _emailTemplate) {
        mEmailTemplate = _emailTemplate;
        return this;
    }

    public PublisherEmailList addEmailTemplate(EmailTemplate _emailTemplate) {
        mEmailTemplate.add(_emailTemplate);
        return this;
    }

    public static PublisherEmailList newFromJSON(JSONObject _in) throws JSONException {
        return ((_in == null) ? null : (new PublisherEmailList()).setFieldsFromJSON(_in));
    }

    @Override
    protected PublisherEmailList setFieldsFromJSON(JSONObject _in) throws JSONException {
        super.setFieldsFromJSON(_in);
        JSONArray Array_emailTemplate = JSONUtils.optJSONArray(_in, "emailTemplate");
        if (Array_emailTemplate != null) {
            // Length is read once before the loop; a non-object element makes getJSONObject throw
            // JSONException.
            for (int i = 0, j = Array_emailTemplate.length(); i < j; i++) {
                addEmailTemplate(EmailTemplate.newFromJSON(Array_emailTemplate.getJSONObject(i)));
            }
        }
        return this;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject retVal = super.toJSON();
        retVal.put("typeName", "publisherEmailList");
        // With a null list, no emailTemplate key is written.
        if (mEmailTemplate != null) {
            int size = mEmailTemplate.size();
            JSONArray emailTemplateArray = new JSONArray();
            for (int i = 0; i < size; i++) {
                emailTemplateArray.put(mEmailTemplate.get(i).toJSON());
            }
            retVal.put("emailTemplate", emailTemplateArray);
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
        if (!(obj instanceof PublisherEmailList)) {
            return false;
        }

        PublisherEmailList other = (PublisherEmailList) obj;

        // Order of templates matters, since List.equals compares position by position.
        if (mEmailTemplate == null) {
            if (other.mEmailTemplate != null) {
                return false;
            }
        } else if (!mEmailTemplate.equals(other.mEmailTemplate)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // An empty list has List.hashCode 1, giving 31 + 1 = 32; a null list gives 31.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mEmailTemplate == null) ? 0 : mEmailTemplate.hashCode());
        return result;
    }
}
