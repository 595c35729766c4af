/*
 * Wraps a list of ProjectNotificationMessage objects and converts it to and from org.json objects.
 * newFromJSON builds a fresh instance, and setFieldsFromJSON hands each element of the
 * projectNotification array to ProjectNotificationMessage.newFromJSON. toJSON calls each element's
 * toJSON in list order and writes the results under the same key. equals and hashCode depend only
 * on that list.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Package com.branetec.android.generated.bean
 */
public class SysMessage {

    /**
     * Starts empty and mutable. The getter returns this same list, so changes made through it
     * affect serialization and equality. setProjectNotificationList stores the caller's list
     * itself, which must then be non-null and mutable for addProjectNotification.
     */
    private List<ProjectNotificationMessage> mProjectNotification = new ArrayList<ProjectNotificationMessage>();

    public SysMessage() {

    }

    public List<ProjectNotificationMessage> getProjectNotificationList() {
        return mProjectNotification;
    }

    public SysMessage setProjectNotificationList(List<ProjectNotificationMessage> value) {
        mProjectNotification = value;
        return this;
    }

    public SysMessage addProjectNotification(ProjectNotificationMessage value) {
        mProjectNotification.add(value);
        return this;
    }

    /**
     * Returns null for a null object instead of throwing.
     */
    public static SysMessage newFromJSON(JSONObject json) throws JSONException {
        return json == null ? null : new SysMessage().setFieldsFromJSON(json);
    }

    protected SysMessage setFieldsFromJSON(JSONObject json) throws JSONException {
        // A missing key leaves the list empty. Elements are appended in array order, and a
        // non-object element makes getJSONObject throw JSONException.
        JSONArray projectNotificationJsonArray = JSONUtils.optJSONArray(json, "projectNotification");
        if (projectNotificationJsonArray != null) {
            int size = projectNotificationJsonArray.length();
            for (int i = 0; i < size; i++) {
                addProjectNotification(ProjectNotificationMessage.newFromJSON(projectNotificationJsonArray.getJSONObject(i)));
            }
        }
        return this;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("typeName", "sysMessage");
        // A null list omits the key, while an empty list writes an empty array. Both parse back to
        // an empty list, and each element must be non-null because its toJSON is called directly.
        if (mProjectNotification != null) {
            int size = mProjectNotification.size();
            JSONArray projectNotificationJsonArray = new JSONArray();
            for (int i = 0; i < size; i++) {
                projectNotificationJsonArray.put(mProjectNotification.get(i).toJSON());
            }
            json.put("projectNotification", projectNotificationJsonArray);
        }
        return json;
    }

    /**
     * Compares the list element by element in order, so the same notifications in a different
     * order are not equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof SysMessage)) {
            return false;
        }
        SysMessage other = (SysMessage)obj;
        if (mProjectNotification == null) {
            if (other.mProjectNotification != null) {
                return false;
            }
        } else if (!mProjectNotification.equals(other.mProjectNotification)) {
            return false;
        }
        return true;
    }

    /**
     * For a fresh instance the empty list hashes to 1, so the result is 31*1+1 = 32.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int hash = 1;
        hash = prime * hash + (mProjectNotification == null ? 0 : mProjectNotification.hashCode());
        return hash;
    }

}
