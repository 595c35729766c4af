/*
 * Holds a name and one address as two public strings and flattens them into a Parcel, key first
 * and then value, which CREATOR reads back in that same order.
 */
package com.nornevik.android.library.legacy.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One address-book entry offered when sharing: the contact's name (key) and one phone number or
 * e-mail address (value). Parcelable, as the picked contacts travel back in an intent.
 */
public class ContactsEntry implements Parcelable {

    public String key;

    public String value;

    @Override
    public String toString() {
        return key + " <" + value + ">";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in createFromParcel; swapping either pair
        // would exchange name and address on the receiving side.
        dest.writeString(key);
        dest.writeString(value);
    }

    public static final Parcelable.Creator<ContactsEntry> CREATOR = new Parcelable.Creator<ContactsEntry>() {
        @Override
        public ContactsEntry createFromParcel(Parcel in) {
            ContactsEntry entry = new ContactsEntry();
            entry.key = in.readString();
            entry.value = in.readString();
            return entry;
        }

        @Override
        public ContactsEntry[] newArray(int size) {
            return new ContactsEntry[size];
        }
    };
}
