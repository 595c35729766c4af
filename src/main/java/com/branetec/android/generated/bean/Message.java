/*
 * Holds one message's text, identifiers, timing and status strings, plus an optional app link, a
 * list of links and a list of system messages, and converts it to and from org.json objects on top
 * of the Entry base. newFromJSON builds an empty instance and hands the JSON to setFieldsFromJSON,
 * which lets Entry read its part first and then fills each field here by key. toJSON mirrors that
 * by extending the object Entry produces. Setters return this so calls can be chained, and equals
 * and hashCode use the same sixteen fields in the same order, so equal instances also hash alike.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message entry with its body, title, sender, recipients, links and system messages.
 */
public class Message extends Entry {

    // Private fields //
    private String mBody;

    private String mBodyId;

    private String mTitle;

    private String mTitleId;

    private String mId;

    private String mRecipients;

    private String mSenderId;

    private String mTimeSent;

    private String mInReplyTo;

    private String mReplies;

    private String mStatus;

    private Url mAppUrl;

    private String mCollectionIds;

    private String mUpdated;

    /**
     * Starts as an empty list so addUrls works on a new instance; after setUrlsList(null), addUrls
     * throws a NullPointerException, while toJSON simply leaves the urls key out.
     */
    private List<Url> mUrls = new ArrayList<Url>();

    /**
     * Non-null by default like the links list, and setFieldsFromJSON appends parsed entries to
     * whatever list is current rather than replacing it.
     */
    private List<SysMessage> mSysMessage = new ArrayList<SysMessage>();

    // Getters & setters
    public String getBody() {
        return mBody;
    }

    public Message setBody(String pBody) {
        mBody = pBody;
        return this;
    }

    public String getBodyId() {
        return mBodyId;
    }

    public Message setBodyId(String pBodyId) {
        mBodyId = pBodyId;
        return this;
    }

    public String getTitle() {
        return mTitle;
    }

    public Message setTitle(String pTitle) {
        mTitle = pTitle;
        return this;
    }

    public String getTitleId() {
        return mTitleId;
    }

    public Message setTitleId(String pTitleId) {
        mTitleId = pTitleId;
        return this;
    }

    public String getId() {
        return mId;
    }

    public Message setId(String pId) {
        mId = pId;
        return this;
    }

    public String getRecipients() {
        return mRecipients;
    }

    public Message setRecipients(String pRecipients) {
        mRecipients = pRecipients;
        return this;
    }

    public String getSenderId() {
        return mSenderId;
    }

    public Message setSenderId(String pSenderId) {
        mSenderId = pSenderId;
        return this;
    }

    public String getTimeSent() {
        return mTimeSent;
    }

    public Message setTimeSent(String pTimeSent) {
        mTimeSent = pTimeSent;
        return this;
    }

    public String getInReplyTo() {
        return mInReplyTo;
    }

    public Message setInReplyTo(String pInReplyTo) {
        mInReplyTo = pInReplyTo;
        return this;
    }

    public String getReplies() {
        return mReplies;
    }

    public Message setReplies(String pReplies) {
        mReplies = pReplies;
        return this;
    }

    public String getStatus() {
        return mStatus;
    }

    public Message setStatus(String pStatus) {
        mStatus = pStatus;
        return this;
    }

    public Url getAppUrl() {
        return mAppUrl;
    }

    public Message setAppUrl(Url pAppUrl) {
        mAppUrl = pAppUrl;
        return this;
    }

    public String getCollectionIds() {
        return mCollectionIds;
    }

    public Message setCollectionIds(String pCollectionIds) {
        mCollectionIds = pCollectionIds;
        return this;
    }

    public String getUpdated() {
        return mUpdated;
    }

    public Message setUpdated(String pUpdated) {
        mUpdated = pUpdated;
        return this;
    }

    /**
     * Returns the live list, not a copy, so changes made through it show up in toJSON, equals and
     * hashCode.
     */
    public List<Url> getUrlsList() {
        return mUrls;
    }

    /**
     * Stores the given list itself, so later addUrls calls and setFieldsFromJSON append into that
     * caller-owned list.
     */
    public Message setUrlsList(List<Url> pUrls) {
        mUrls = pUrls;
        return this;
    }

    public Message addUrls(Url pUrls) {
        mUrls.add(pUrls);
        return this;
    }

    public List<SysMessage> getSysMessageList() {
        return mSysMessage;
    }

    public Message setSysMessageList(List<SysMessage> pSysMessage) {
        mSysMessage = pSysMessage;
        return this;
    }

    public Message addSysMessage(SysMessage pSysMessage) {
        mSysMessage.add(pSysMessage);
        return this;
    }

    // From JSON Object
    public static Message newFromJSON(final JSONObject pJSONObject) throws JSONException {
        // A null input yields null instead of an empty message, so callers parsing an optional
        // nested object must check the result.
        if (pJSONObject == null) {
            return null;
        }

        // Parsing runs through the overridable setFieldsFromJSON, so the Entry part is read before
        // this class's fields.
        Message lMessage = new Message();
        lMessage.setFieldsFromJSON(pJSONObject);

        return lMessage;
    }

    // Setting fields from JSON Object
    @Override
    protected Message setFieldsFromJSON(final JSONObject pJSONObject) throws JSONException {
        // The parent reads its own keys first, and this method then adds the message keys to the
        // same instance.
        super.setFieldsFromJSON(pJSONObject);

        // Each scalar field takes whatever JSONUtils.optString returns for its key, overwriting
        // any value set before the call.
        setBody(JSONUtils.optString(pJSONObject, "body"));

        setBodyId(JSONUtils.optString(pJSONObject, "bodyId"));

        setTitle(JSONUtils.optString(pJSONObject, "title"));

        setTitleId(JSONUtils.optString(pJSONObject, "titleId"));

        setId(JSONUtils.optString(pJSONObject, "id"));

        setRecipients(JSONUtils.optString(pJSONObject, "recipients"));

        setSenderId(JSONUtils.optString(pJSONObject, "senderId"));

        setTimeSent(JSONUtils.optString(pJSONObject, "timeSent"));

        setInReplyTo(JSONUtils.optString(pJSONObject, "inReplyTo"));

        setReplies(JSONUtils.optString(pJSONObject, "replies"));

        setStatus(JSONUtils.optString(pJSONObject, "status"));

        // appUrl is read as a nested object and parsed by Url.newFromJSON, and that result
        // replaces the previous link whatever it is.
        setAppUrl(Url.newFromJSON(JSONUtils.optJSONObject(pJSONObject, "appUrl")));

        setCollectionIds(JSONUtils.optString(pJSONObject, "collectionIds"));

        setUpdated(JSONUtils.optString(pJSONObject, "updated"));

        // Entries are appended rather than replacing the list, so parsing into an instance that
        // already holds links keeps them; an input with two urls parsed into a message holding one
        // leaves three. A missing array leaves the list untouched.
        JSONArray lUrlsJSONArray = JSONUtils.optJSONArray(pJSONObject, "urls");
        if (lUrlsJSONArray != null) {
            int lArjSize = lUrlsJSONArray.length();
            for (int i = 0; i < lArjSize; i++) {
                // getJSONObject throws JSONException if an element is not a JSON object, which
                // aborts parsing after the scalar fields have already been overwritten.
                addUrls(Url.newFromJSON(lUrlsJSONArray.getJSONObject(i)));
            }
        }

        // Parsed like the links: a missing array changes nothing, each element must be an object,
        // and results are appended in array order.
        JSONArray lSysMessageJSONArray = JSONUtils.optJSONArray(pJSONObject, "sysMessage");
        if (lSysMessageJSONArray != null) {
            int lArjSize = lSysMessageJSONArray.length();
            for (int i = 0; i < lArjSize; i++) {
                addSysMessage(SysMessage.newFromJSON(lSysMessageJSONArray
                        .getJSONObject(i)));
            }
        }

        return this;
    }

    // To JSON Object
    @Override
    public JSONObject toJSON() throws JSONException {
        // Starts from the object Entry builds, so parent keys and message keys share one JSON
        // object.
        JSONObject lJSONObject = super.toJSON();

        // put replaces any typeName the parent wrote, so the result carries "message" as its type
        // tag.
        lJSONObject.put("typeName", "message");

        // Null fields are passed to JSONUtils.putString as they are, and how a null is written is
        // left to that helper.
        JSONUtils.putString(lJSONObject, "body", mBody);

        JSONUtils.putString(lJSONObject, "bodyId", mBodyId);

        JSONUtils.putString(lJSONObject, "title", mTitle);

        JSONUtils.putString(lJSONObject, "titleId", mTitleId);

        JSONUtils.putString(lJSONObject, "id", mId);

        JSONUtils.putString(lJSONObject, "recipients", mRecipients);

        JSONUtils.putString(lJSONObject, "senderId", mSenderId);

        JSONUtils.putString(lJSONObject, "timeSent", mTimeSent);

        JSONUtils.putString(lJSONObject, "inReplyTo", mInReplyTo);

        JSONUtils.putString(lJSONObject, "replies", mReplies);

        JSONUtils.putString(lJSONObject, "status", mStatus);

        // appUrl is written only when set, so a null link leaves no appUrl key at all.
        if (mAppUrl != null) {
            lJSONObject.put("appUrl", mAppUrl.toJSON());
        }

        JSONUtils.putString(lJSONObject, "collectionIds", mCollectionIds);

        JSONUtils.putString(lJSONObject, "updated", mUpdated);

        // A non-null but empty list still writes an empty urls array, and only a null list omits
        // the key.
        if (mUrls != null) {
            int lURLSize = mUrls.size();
            JSONArray lUrlJSONArray = new JSONArray();
            for (int i = 0; i < lURLSize; i++) {
                // Each element's toJSON is called directly, so a null element in the list throws a
                // NullPointerException here.
                lUrlJSONArray.put(mUrls.get(i).toJSON());
            }
            lJSONObject.put("urls", lUrlJSONArray);
        }

        // Written the same way as urls: an empty list gives an empty array, a null list gives no
        // key, and element order is kept.
        if (mSysMessage != null) {
            int lSMSize = mSysMessage.size();
            JSONArray lSysMessageJSONArray = new JSONArray();
            for (int i = 0; i < lSMSize; i++) {
                lSysMessageJSONArray.put(mSysMessage.get(i).toJSON());
            }
            lJSONObject.put("sysMessage", lSysMessageJSONArray);
        }
        return lJSONObject;
    }

    @Override
    public boolean equals(final Object pObject) {
        // The same reference returns true before any field is compared.
        if (this == pObject)
            return true;
        if (pObject == null)
            return false;
        // instanceof rather than a class comparison lets a subclass instance compare equal to a
        // Message with the same fields.
        if (!(pObject instanceof Message)) {
            return false;
        }
        // Only the fields declared in this class are compared below; super.equals is not called,
        // so any state kept by Entry takes no part in equality.
        Message lComparedMessage = (Message) pObject;

        // Each field follows the same pattern: both null counts as equal, exactly one null does
        // not, and otherwise the field's own equals decides.
        if (mBody == null) {
            if (lComparedMessage.mBody != null) {
                return false;
            }
        } else if (!mBody.equals(lComparedMessage.mBody)) {
            return false;
        }
        if (mBodyId == null) {
            if (lComparedMessage.mBodyId != null) {
                return false;
            }
        } else if (!mBodyId.equals(lComparedMessage.mBodyId)) {
            return false;
        }
        if (mTitle == null) {
            if (lComparedMessage.mTitle != null) {
                return false;
            }
        } else if (!mTitle.equals(lComparedMessage.mTitle)) {
            return false;
        }
        if (mTitleId == null) {
            if (lComparedMessage.mTitleId != null) {
                return false;
            }
        } else if (!mTitleId.equals(lComparedMessage.mTitleId)) {
            return false;
        }
        if (mId == null) {
            if (lComparedMessage.mId != null) {
                return false;
            }
        } else if (!mId.equals(lComparedMessage.mId)) {
            return false;
        }
        if (mRecipients == null) {
            if (lComparedMessage.mRecipients != null) {
                return false;
            }
        } else if (!mRecipients.equals(lComparedMessage.mRecipients)) {
            return false;
        }
        if (mSenderId == null) {
            if (lComparedMessage.mSenderId != null) {
                return false;
            }
        } else if (!mSenderId.equals(lComparedMessage.mSenderId)) {
            return false;
        }
        if (mTimeSent == null) {
            if (lComparedMessage.mTimeSent != null) {
                return false;
            }
        } else if (!mTimeSent.equals(lComparedMessage.mTimeSent)) {
            return false;
        }
        if (mInReplyTo == null) {
            if (lComparedMessage.mInReplyTo != null) {
                return false;
            }
        } else if (!mInReplyTo.equals(lComparedMessage.mInReplyTo)) {
            return false;
        }
        if (mReplies == null) {
            if (lComparedMessage.mReplies != null) {
                return false;
            }
        } else if (!mReplies.equals(lComparedMessage.mReplies)) {
            return false;
        }
        if (mStatus == null) {
            if (lComparedMessage.mStatus != null) {
                return false;
            }
        } else if (!mStatus.equals(lComparedMessage.mStatus)) {
            return false;
        }
        if (mAppUrl == null) {
            if (lComparedMessage.mAppUrl != null) {
                return false;
            }
        } else if (!mAppUrl.equals(lComparedMessage.mAppUrl)) {
            return false;
        }
        if (mCollectionIds == null) {
            if (lComparedMessage.mCollectionIds != null) {
                return false;
            }
        } else if (!mCollectionIds.equals(lComparedMessage.mCollectionIds)) {
            return false;
        }
        if (mUpdated == null) {
            if (lComparedMessage.mUpdated != null) {
                return false;
            }
        } else if (!mUpdated.equals(lComparedMessage.mUpdated)) {
            return false;
        }
        // List equality is element by element and sensitive to order, so the same links in another
        // order make two messages unequal.
        if (mUrls == null) {
            if (lComparedMessage.mUrls != null) {
                return false;
            }
        } else if (!mUrls.equals(lComparedMessage.mUrls)) {
            return false;
        }
        if (mSysMessage == null) {
            if (lComparedMessage.mSysMessage != null) {
                return false;
            }
        } else if (!mSysMessage.equals(lComparedMessage.mSysMessage)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the fields in the same order as equals, each step multiplying the running value by
        // 31 and adding the field hash; a null field adds 0, and int overflow wraps around without
        // error.
        final int lPrime = 31;
        int lResult = 1;
        lResult = lPrime * lResult + ((mBody == null) ? 0 : mBody.hashCode());
        lResult = lPrime * lResult + ((mBodyId == null) ? 0 : mBodyId.hashCode());
        lResult = lPrime * lResult + ((mTitle == null) ? 0 : mTitle.hashCode());
        lResult = lPrime * lResult + ((mTitleId == null) ? 0 : mTitleId.hashCode());
        lResult = lPrime * lResult + ((mId == null) ? 0 : mId.hashCode());
        lResult = lPrime * lResult + ((mRecipients == null) ? 0 : mRecipients.hashCode());
        lResult = lPrime * lResult + ((mSenderId == null) ? 0 : mSenderId.hashCode());
        lResult = lPrime * lResult + ((mTimeSent == null) ? 0 : mTimeSent.hashCode());
        lResult = lPrime * lResult + ((mInReplyTo == null) ? 0 : mInReplyTo.hashCode());
        lResult = lPrime * lResult + ((mReplies == null) ? 0 : mReplies.hashCode());
        lResult = lPrime * lResult + ((mStatus == null) ? 0 : mStatus.hashCode());
        lResult = lPrime * lResult + ((mAppUrl == null) ? 0 : mAppUrl.hashCode());
        lResult = lPrime * lResult + ((mCollectionIds == null) ? 0 : mCollectionIds.hashCode());
        lResult = lPrime * lResult + ((mUpdated == null) ? 0 : mUpdated.hashCode());
        // An empty list contributes 1 under the List hashCode contract, not 0, so empty and null
        // lists hash differently, just as equals tells them apart.
        lResult = lPrime * lResult + ((mUrls == null) ? 0 : mUrls.hashCode());
        lResult = lPrime * lResult + ((mSysMessage == null) ? 0 : mSysMessage.hashCode());
        return lResult;
    }
}
