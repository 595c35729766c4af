package com.nornevik.android.library.legacy.util;

/**
 * One address-book entry offered when sharing: the contact's name (key) and one phone number or
 * e-mail address (value).
 */
public class ContactsEntry {

    public String key;

    public String value;

    @Override
    public String toString() {
        return key + " <" + value + ">";
    }
}
