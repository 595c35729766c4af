/*
 * Holds one status change of an order: a status, a date and a comment, all kept as plain strings.
 * newFromJSON and setFieldsFromJSON fill an instance from server JSON, and toJSON writes it back
 * with a typeName tag. equals and hashCode treat two entries with the same three strings as the
 * same entry.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>GENERATED BEAN for the "statusHistory" entity type.
 * One status change of an order.
 */
public class StatusHistory {

    private String mStatus;
    /**
     * Kept as the raw string from the JSON; nothing here parses or checks it as a date.
     */
    private String mDate;
    private String mComment;

    public String getStatus() {
        return mStatus;
    }

    public StatusHistory setStatus(String value) {
        mStatus = value;
        return this;
    }

    public String getDate() {
        return mDate;
    }

    public StatusHistory setDate(String value) {
        mDate = value;
        return this;
    }

    public String getComment() {
        return mComment;
    }

    public StatusHistory setComment(String value) {
        mComment = value;
        return this;
    }

    public static StatusHistory newFromJSON(JSONObject json) throws JSONException {
        // Returns null for a null object, so a missing entry stays null instead of becoming an
        // empty one.
        return json == null ? null : new StatusHistory().setFieldsFromJSON(json);
    }

    protected StatusHistory setFieldsFromJSON(JSONObject json) throws JSONException {
        setStatus(JSONUtils.optString(json, "status"));
        setDate(JSONUtils.optString(json, "date"));
        setComment(JSONUtils.optString(json, "comment"));
        return this;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // Only written, never read by setFieldsFromJSON; it tags the object's entity type.
        json.put("typeName", "statusHistory");
        JSONUtils.putString(json, "status", mStatus);
        JSONUtils.putString(json, "date", mDate);
        JSONUtils.putString(json, "comment", mComment);
        return json;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof StatusHistory)) return false;
        StatusHistory other = (StatusHistory) obj;
        // Null matches only null, so a null comment and an empty comment make two entries unequal.
        if (mStatus == null ? other.mStatus != null : !mStatus.equals(other.mStatus)) return false;
        if (mDate == null ? other.mDate != null : !mDate.equals(other.mDate)) return false;
        if (mComment == null ? other.mComment != null : !mComment.equals(other.mComment)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // The hash follows equals field by field; three null fields give 31*31*31 = 29791.
        int result = 1;
        result = 31 * result + (mStatus == null ? 0 : mStatus.hashCode());
        result = 31 * result + (mDate == null ? 0 : mDate.hashCode());
        result = 31 * result + (mComment == null ? 0 : mComment.hashCode());
        return result;
    }
}
