/*
 * Represents a project notification as a PublisherMessage subtype, adding project id, person id,
 * comments and status to the endpoint, id and time-sent values it overrides from the parent.
 * Reading runs the parent's setFieldsFromJSON before its own keys, and writing starts from the
 * parent's toJSON and then adds or replaces keys, so parent state comes first in both directions.
 * equals and hashCode look only at the seven fields declared here. Setters return this typed as
 * the subclass so chains keep access to the extra setters.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class ProjectNotificationMessage extends PublisherMessage {
    /**
     * Backing storage for the endpoint, id and time-sent accessors that override those of
     * PublisherMessage.
     */
    private String mRestEndpoint;
    private Long mId;
    /**
     * Kept as the raw string from JSON; no date parsing happens here, so equality is by exact
     * text.
     */
    private String mTimeSent;
    private Long mProjectId;
    /**
     * A String, unlike the numeric project id, so it round-trips as JSON text.
     */
    private String mPersonId;
    private String mComments;
    private String mStatus;

    @Override
    public String getRestEndpoint() {
        return mRestEndpoint;
    }

    @Override
    public ProjectNotificationMessage setRestEndpoint(String _restEndpoint) {
        mRestEndpoint = _restEndpoint;
        return this;
    }

    @Override
    public Long getId() {
        return mId;
    }

    @Override
    public ProjectNotificationMessage setId(Long _id) {
        mId = _id;
        return this;
    }

    @Override
    public String getTimeSent() {
        return mTimeSent;
    }

    @Override
    public ProjectNotificationMessage setTimeSent(String _timeSent) {
        mTimeSent = _timeSent;
        return this;
    }

    public Long getProjectId() {
        return mProjectId;
    }

    public ProjectNotificationMessage setProjectId(Long _projectId) {
        mProjectId = _projectId;
        return this;
    }

    public String getPersonId() {
        return mPersonId;
    }

    public ProjectNotificationMessage setPersonId(String _personId) {
        mPersonId = _personId;
        return this;
    }

    public String getComments() {
        return mComments;
    }

    public ProjectNotificationMessage setComments(String _comments) {
        mComments = _comments;
        return this;
    }

    public String getStatus() {
        return mStatus;
    }

    public ProjectNotificationMessage setStatus(String _status) {
        mStatus = _status;
        return this;
    }

    /**
     * A null object yields null rather than an empty message.
     */
    public static ProjectNotificationMessage newFromJSON(JSONObject _in) throws JSONException {
        return ((_in == null) ? null : (new ProjectNotificationMessage()).setFieldsFromJSON(_in));
    }

    @Override
    protected ProjectNotificationMessage setFieldsFromJSON(JSONObject _in) throws JSONException {
        // Parent fields are filled first; the keys read after it then set this class's fields.
        super.setFieldsFromJSON(_in);
        setRestEndpoint(JSONUtils.optString(_in, "restEndpoint"));
        // id and projectId are read through JSONUtils.optLong and stored boxed.
        setId(JSONUtils.optLong(_in, "id"));
        setTimeSent(JSONUtils.optString(_in, "timeSent"));
        setProjectId(JSONUtils.optLong(_in, "projectId"));
        setPersonId(JSONUtils.optString(_in, "personId"));
        setComments(JSONUtils.optString(_in, "comments"));
        setStatus(JSONUtils.optString(_in, "status"));
        return this;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        // Starting from the parent's object keeps its keys, and JSONObject.put replaces any
        // typeName it set with projectNotificationMessage.
        JSONObject retVal = super.toJSON();
        retVal.put("typeName", "projectNotificationMessage");
        JSONUtils.putString(retVal, "restEndpoint", mRestEndpoint);
        JSONUtils.putLong(retVal, "id", mId);
        JSONUtils.putString(retVal, "timeSent", mTimeSent);
        JSONUtils.putLong(retVal, "projectId", mProjectId);
        JSONUtils.putString(retVal, "personId", mPersonId);
        JSONUtils.putString(retVal, "comments", mComments);
        JSONUtils.putString(retVal, "status", mStatus);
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
        // instanceof rather than a class comparison, so a subclass instance can compare equal when
        // these seven fields match.
        if (!(obj instanceof ProjectNotificationMessage)) {
            return false;
        }
        ProjectNotificationMessage other = (ProjectNotificationMessage) obj;
        if (mRestEndpoint == null) {
            if (other.mRestEndpoint != null) {
                return false;
            }
        } else if (!mRestEndpoint.equals(other.mRestEndpoint)) {
            return false;
        }
        // Long.equals compares values, so two separately boxed ids of the same number count as
        // equal.
        if (mId == null) {
            if (other.mId != null) {
                return false;
            }
        } else if (!mId.equals(other.mId)) {
            return false;
        }
        if (mTimeSent == null) {
            if (other.mTimeSent != null) {
                return false;
            }
        } else if (!mTimeSent.equals(other.mTimeSent)) {
            return false;
        }
        if (mProjectId == null) {
            if (other.mProjectId != null) {
                return false;
            }
        } else if (!mProjectId.equals(other.mProjectId)) {
            return false;
        }
        if (mPersonId == null) {
            if (other.mPersonId != null) {
                return false;
            }
        } else if (!mPersonId.equals(other.mPersonId)) {
            return false;
        }
        if (mComments == null) {
            if (other.mComments != null) {
                return false;
            }
        } else if (!mComments.equals(other.mComments)) {
            return false;
        }
        if (mStatus == null) {
            if (other.mStatus != null) {
                return false;
            }
        } else if (!mStatus.equals(other.mStatus)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same seven fields as equals, in declaration order, each multiplied in with 31
        // and 0 for null; with all seven null the result is 31^7 = 27512614111, which wraps in int
        // to 1742810335.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mRestEndpoint == null) ? 0 : mRestEndpoint.hashCode());
        result = prime * result + ((mId == null) ? 0 : mId.hashCode());
        result = prime * result + ((mTimeSent == null) ? 0 : mTimeSent.hashCode());
        result = prime * result + ((mProjectId == null) ? 0 : mProjectId.hashCode());
        result = prime * result + ((mPersonId == null) ? 0 : mPersonId.hashCode());
        result = prime * result + ((mComments == null) ? 0 : mComments.hashCode());
        result = prime * result + ((mStatus == null) ? 0 : mStatus.hashCode());
        return result;
    }
}
