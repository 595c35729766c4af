/*
 * Holds the rest endpoint, id and send time that every publisher message carries, and converts
 * them to and from JSON. newFromJSON reads "typeName" to pick the concrete subclass and hands the
 * whole object to that subclass's parser. Subclasses fill these shared fields through
 * setFieldsFromJSON. toJSON writes the three fields under the same keys that setFieldsFromJSON
 * reads. equals and hashCode both use exactly these three fields, so objects that are equal also
 * hash alike.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PublisherMessage represents a message from a publisher.
 *
 * This is generated code.
 */
public abstract class PublisherMessage {
    /**
     * The REST endpoint of this message.
     */
    private String mRestEndpoint;
	/**
	 * The message ID.
	 */
	private Long mId;
	/**
	 * The time the message was sent.
	 */
	private String mTimeSent;

	public String getRestEndpoint() {
		return mRestEndpoint;
	}

	public PublisherMessage setRestEndpoint(String pRestEndpoint) {
		mRestEndpoint = pRestEndpoint;
		return this;
	}

	public Long getId() {
		return mId;
	}

	public PublisherMessage setId(Long pId) {
		mId = pId;
		return this;
	}

	public String getTimeSent() {
		return mTimeSent;
	}

	public PublisherMessage setTimeSent(String pTimeSent) {
		mTimeSent = pTimeSent;
		return this;
	}

    public static PublisherMessage newFromJSON(JSONObject pJSON) throws JSONException {
        if (pJSON == null) {
            return null;
        }

        // The type tag decides which subclass parses the object, so the base class never builds an
        // instance of its own.
        String typeName = JSONUtils.optString(pJSON, "typeName");
        PublisherMessage result = null;
        // When JSONUtils.optString yields null for "typeName", neither branch runs and the method
        // returns null instead of throwing.
        if (typeName != null) {
            if (typeName.equals("projectNotificationMessage")) {
                result = ProjectNotificationMessage.newFromJSON(pJSON);
            } else {
                // A tag that is present but unrecognised is a hard failure, not a null result, so
                // callers can tell bad input from absent input.
                throw new IllegalArgumentException("Unexpected type: '" + typeName + "' while parsing PublisherMessage");
            }
        }

        return result;
    }

    /**
     * Returns this so that a subclass override can call it and keep chaining on the same instance.
     */
    protected PublisherMessage setFieldsFromJSON(JSONObject pJSON) throws JSONException {
        
        setRestEndpoint(JSONUtils.optString(pJSON, "restEndpoint"));
        setId(JSONUtils.optLong(pJSON, "id"));
        setTimeSent(JSONUtils.optString(pJSON, "timeSent"));

        return this;
    }

    public JSONObject toJSON() throws JSONException {

		JSONObject result = new JSONObject();
    result.put("typeName", "publisherMessage");

    JSONUtils.putString(result, "restEndpoint", mRestEndpoint);
    JSONUtils.putLong(result, "id", mId);
    JSONUtils.putString(result, "timeSent", mTimeSent);

		return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object pObj) {
		if (this == pObj)
			return true;
		if (pObj == null)
			return false;
		// Using instanceof rather than a class comparison lets instances of different subclasses
		// compare equal when their three shared fields match.
		if (!(pObj instanceof PublisherMessage))
			return false;
        
		final PublisherMessage other = (PublisherMessage) pObj;
		if (mRestEndpoint == null) {
            if (other.mRestEndpoint != null)
                return false;
        } else if (!mRestEndpoint.equals(other.mRestEndpoint))
            return false;
        
		if (mId == null) {
            if (other.mId != null)
                return false;
        } else if (!mId.equals(other.mId))
            return false;
        
		if (mTimeSent == null) {
            if (other.mTimeSent != null)
                return false;
        } else if (!mTimeSent.equals(other.mTimeSent))
            return false;
        

		return true;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
		// Each field folds in as result = 31 * result + hash, with null counting as 0; with all
		// three fields null the result is 1, then 31, 961 and finally 29791.
		final int prime = 31;
		int result = 1;
        
		result = prime * result + (mRestEndpoint == null ? 0 : mRestEndpoint.hashCode());
        
		result = prime * result + (mId == null ? 0 : mId.hashCode());
        
		result = prime * result + (mTimeSent == null ? 0 : mTimeSent.hashCode());
        

		return result;
    }
}
