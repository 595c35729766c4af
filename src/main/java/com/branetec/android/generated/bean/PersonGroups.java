/*
 * Holds a group's id and name, fills them from a JSONObject, writes them back tagged with typeName
 * "personGroups", and bases equals and hashCode on both fields.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonGroups {
    private String mGroupId;
    private String mGroupName;

    public String getGroupId() {
        return mGroupId;
    }
    public PersonGroups setGroupId(String groupId) {
        mGroupId = groupId;
        return this;
    }
    public String getGroupName() {
        return mGroupName;
    }
    public PersonGroups setGroupName(String groupName) {
        mGroupName = groupName;
        return this;
    }
    
    /**
     * Null input gives null instead of an empty group.
     */
    public static PersonGroups newFromJSON(JSONObject json) throws JSONException {
        return json == null ? null : new PersonGroups().setFieldsFromJSON(json);
    }

    /**
     * Overwrites both fields on each call, so reusing an instance leaves nothing from earlier
     * input.
     */
    protected PersonGroups setFieldsFromJSON(JSONObject json) throws JSONException {
        setGroupId(JSONUtils.optString(json, "groupId"));
        setGroupName(JSONUtils.optString(json, "groupName"));
        return this;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // The tag is written in lower camel case, unlike the "Person" tag of the owning class.
        json.put("typeName", "personGroups");
        JSONUtils.putString(json, "groupId", mGroupId);
        JSONUtils.putString(json, "groupName", mGroupName);
        return json;
    }
    
    @Override
    public boolean equals(final Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof PersonGroups)) return false;
        final PersonGroups o = (PersonGroups) other;

        if (mGroupId == null) {
            if (o.mGroupId != null)
                return false;
        } else if (!mGroupId.equals(o.mGroupId))
            return false;

        if (mGroupName == null) {
            if (o.mGroupName != null)
                return false;
        } else if (!mGroupName.equals(o.mGroupName))
            return false;

        return true;

    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;

        result = prime * result + ((mGroupId == null) ? 0 : mGroupId.hashCode());
        result = prime * result + ((mGroupName == null) ? 0 : mGroupName.hashCode());

        return result;
    }
}
