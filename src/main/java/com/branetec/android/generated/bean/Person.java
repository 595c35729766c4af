/*
 * Holds a person record as nullable fields on top of Entry and converts it to and from org.json
 * objects. newFromJSON makes an empty instance and runs setFieldsFromJSON, which lets Entry read
 * its own keys first, then fills each field here and turns every element of the "groups" array
 * into a PersonGroups appended to the list. toJSON mirrors this: it starts from the object Entry
 * builds and adds each field, with nested objects written only when non-null. equals and hashCode
 * cover the eleven fields declared here, so instances that differ only in inherited Entry state
 * compare equal.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Person extends Entry {
    private String mDisplayName;
    /**
     * Boxed so that a missing value can stay null, which equals treats as different from false.
     */
    private Boolean mHasApp;
    private String mEmail;
    private String mLastName;
    private AddressType mAddress;
    private String mId;
    private Name mName;
    private String mNickname;
    private String mPreferredUsername;
    /**
     * Starts as an empty ArrayList so addGroups and setFieldsFromJSON can append without a null
     * check; if setGroupsList stores null, addGroups throws NullPointerException and toJSON leaves
     * the groups key out.
     */
    private List<PersonGroups> mGroups = new ArrayList<PersonGroups>();
    private Boolean mIsSharee;

    public String getDisplayName() {
        return mDisplayName;
    }
    
    public Person setDisplayName(String displayName) {
        mDisplayName = displayName;
        return this;
    }
    public Boolean getHasApp() {
        return mHasApp;
    }
    public Person setHasApp(Boolean hasApp) {
        mHasApp = hasApp;
        return this;
    }
    public String getEmail() {
        return mEmail;
    }
    public Person setEmail(String email) {
        mEmail = email;
        return this;
    }
    
    public String getLastName() {
        return mLastName;
    }
    public Person setLastName(String lastName) {
        mLastName = lastName;
        return this;
    }
    public AddressType getAddress() {
        return mAddress;
    }
    public Person setAddress(AddressType address) {
        mAddress = address;
        return this;
    }
    public String getId() {
        return mId;
    }
    public Person setId(String id) {
        mId = id;
        return this;
    }
    public Name getName() {
        return mName;
    }
    public Person setName(Name name) {
        mName = name;
        return this;
    }
    public String getNickname() {
        return mNickname;
    }
    public Person setNickname(String nickname) {
        mNickname = nickname;
        return this;
    }
    public String getPreferredUsername() {
        return mPreferredUsername;
    }
    public Person setPreferredUsername(String preferredUsername) {
        mPreferredUsername = preferredUsername;
        return this;
    }

    /**
     * Returns the live list, not a copy, so changes made through it show up in toJSON, equals and
     * hashCode.
     */
    public List<PersonGroups> getGroupsList() {
        return mGroups;
    }

    /**
     * Keeps the given list itself, so later changes the caller makes to that list are seen by this
     * object.
     */
    public Person setGroupsList(List<PersonGroups> groups) {
        mGroups = groups;
        return this;
    }
    
    public Person addGroups(PersonGroups group) {
        mGroups.add(group);
        return this;
    }
    
    public Boolean getIsSharee() {
        return mIsSharee;
    }

    public Person setIsSharee(Boolean isSharee) {
        mIsSharee = isSharee;
        return this;
    }

    /**
     * Null input gives null rather than an empty Person.
     */
    public static Person newFromJSON(JSONObject json) throws JSONException {
        return json == null ? null : new Person().setFieldsFromJSON(json);
    }

    /**
     * Appends to the existing groups list rather than replacing it, so running this twice on one
     * instance doubles the groups; newFromJSON avoids that by always passing a fresh instance.
     */
    protected Person setFieldsFromJSON(JSONObject json) throws JSONException {
        // Runs first so the inherited Entry fields are filled before this class adds its own.
        super.setFieldsFromJSON(json);
        setDisplayName(JSONUtils.optString(json, "displayName"));
        setHasApp(JSONUtils.optBoolean(json, "hasApp"));
        setEmail(JSONUtils.optString(json, "email"));
        setLastName(JSONUtils.optString(json, "lastName"));
        setAddress(AddressType.newFromJSON(JSONUtils.optJSONObject(json, "address")));
        setId(JSONUtils.optString(json, "id"));
        setName(Name.newFromJSON(JSONUtils.optJSONObject(json, "name")));
        setNickname(JSONUtils.optString(json, "nickname"));
        setPreferredUsername(JSONUtils.optString(json, "preferredUsername"));
        // When no array comes back, the list stays as it was, which is empty for a fresh instance.
        JSONArray jsonArray = JSONUtils.optJSONArray(json, "groups");
        if (jsonArray != null) {
            final int count = jsonArray.length();
            for (int i = 0; i < count; ++i) {
                // Every element must be a JSON object; getJSONObject throws JSONException for
                // anything else, which aborts the whole parse. An array of two group objects
                // appends two PersonGroups in array order.
                JSONObject jsonFriend = jsonArray.getJSONObject(i);
                // newFromJSON never receives null here, because getJSONObject either returns an
                // object or throws.
                this.addGroups(PersonGroups.newFromJSON(jsonFriend));
            }
        }
        setIsSharee(JSONUtils.optBoolean(json, "isSharee"));
        return this;
    }

    public JSONObject toJSON() throws JSONException {
        // Starts from the object Entry builds, so inherited keys and these keys end up in one JSON
        // object.
        JSONObject json = super.toJSON();
        // put replaces any value already stored under typeName, so "Person" overrides anything the
        // superclass may have written there.
        json.put("typeName", "Person");
        JSONUtils.putString(json, "displayName", mDisplayName);
        JSONUtils.putBoolean(json, "hasApp", mHasApp);
        JSONUtils.putString(json, "email", mEmail);
        JSONUtils.putString(json, "lastName", mLastName);
        // A null address leaves the key out entirely instead of writing JSON null.
        if (mAddress != null)
            json.put("address", mAddress.toJSON());
        JSONUtils.putString(json, "id", mId);
        if (mName != null)
            json.put("name", mName.toJSON());
        JSONUtils.putString(json, "nickname", mNickname);
        JSONUtils.putString(json, "preferredUsername", mPreferredUsername);
        
        // A null list drops the key, while an empty list still writes "groups" as an empty array,
        // which parses back to an empty list.
        if (mGroups != null) {
            final int count = mGroups.size();
            JSONArray groupsArray = new JSONArray();
            for(int i=0; i < count; i++) {
                // Each element must be non-null, since toJSON is called on every one.
                groupsArray.put(mGroups.get(i).toJSON());
            }
            json.put("groups", groupsArray);
        }
        
        JSONUtils.putBoolean(json, "isSharee", mIsSharee);
        return json;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof Person)) return false;
        final Person o = (Person) other;

        if (mDisplayName == null) {
            if (o.mDisplayName != null)
                return false;
        } else if (!mDisplayName.equals(o.mDisplayName))
            return false;

        if (mHasApp == null) {
            if (o.mHasApp != null)
                return false;
        } else if (!mHasApp.equals(o.mHasApp))
            return false;

        if (mEmail == null) {
            if (o.mEmail != null)
                return false;
        } else if (!mEmail.equals(o.mEmail))
            return false;

        if (mLastName == null) {
            if (o.mLastName != null)
                return false;
        } else if (!mLastName.equals(o.mLastName))
            return false;

        if (mAddress == null) {
            if (o.mAddress != null)
                return false;
        } else if (!mAddress.equals(o.mAddress))
            return false;

        if (mId == null) {
            if (o.mId != null)
                return false;
        } else if (!mId.equals(o.mId))
            return false;

        if (mName == null) {
            if (o.mName != null)
                return false;
        } else if (!mName.equals(o.mName))
            return false;

        if (mNickname == null) {
            if (o.mNickname != null)
                return false;
        } else if (!mNickname.equals(o.mNickname))
            return false;

        if (mPreferredUsername == null) {
            if (o.mPreferredUsername != null)
                return false;
        } else if (!mPreferredUsername.equals(o.mPreferredUsername))
            return false;


        // List.equals compares elements pairwise in order using PersonGroups.equals, so the same
        // groups in a different order make two persons unequal.
        if (mGroups == null) {
            if (o.mGroups != null)
                return false;
        } else if (!mGroups.equals(o.mGroups))
            return false;

        if (mIsSharee == null) {
            if (o.mIsSharee != null)
                return false;
        } else if (!mIsSharee.equals(o.mIsSharee))
            return false;

        return true;

    }


    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;

        result = prime * result + ((mDisplayName == null) ? 0 : mDisplayName.hashCode());
        result = prime * result + ((mHasApp == null) ? 0 : mHasApp.hashCode());
        result = prime * result + ((mEmail == null) ? 0 : mEmail.hashCode());
        result = prime * result + ((mLastName == null) ? 0 : mLastName.hashCode());
        result = prime * result + ((mAddress == null) ? 0 : mAddress.hashCode());
        result = prime * result + ((mId == null) ? 0 : mId.hashCode());
        result = prime * result + ((mName == null) ? 0 : mName.hashCode());
        result = prime * result + ((mNickname == null) ? 0 : mNickname.hashCode());
        result = prime * result + ((mPreferredUsername == null) ? 0 : mPreferredUsername.hashCode());
        result = prime * result + ((mGroups == null) ? 0 : mGroups.hashCode());
        result = prime * result + ((mIsSharee == null) ? 0 : mIsSharee.hashCode());

        return result;
    }
}
