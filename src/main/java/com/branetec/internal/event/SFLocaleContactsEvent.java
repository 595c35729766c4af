package com.branetec.internal.event;

import android.net.Uri;

import com.branetec.internal.datamodel.SFContact;

import java.util.ArrayList;

/**
 * Carries contact data in one of four forms: a uri, a contact id, a list of contacts or a single
 * contact. Each constructor fills only its own field and leaves the rest unset.
 */
public class SFLocaleContactsEvent implements SFIEvent {

    private static final long serialVersionUID = 4039111305615923441L;

    private long m_contactId;

    private Uri m_uri;

    private ArrayList<SFContact> m_contactData;
    
    private SFContact m_singleContact;

    /**
     * The id stays 0 and the other fields null. For example, new
     * SFLocaleContactsEvent(uri).getContactId() returns 0, so 0 cannot tell a missing id apart
     * from a real one.
     */
    public SFLocaleContactsEvent(Uri uri) {
        m_uri = uri;
    }

    public SFLocaleContactsEvent(long contactId) {
        m_contactId = contactId;
    }

    public SFLocaleContactsEvent(ArrayList<SFContact> contactData) {
        m_contactData = contactData;
    }
    
    public SFLocaleContactsEvent(SFContact contactData) {
        m_singleContact = contactData;
    }

    public Uri getUri() {
        return m_uri;
    }

    public long getContactId() {
        return m_contactId;
    }
    
    public ArrayList<SFContact> getContactsList() {
        return m_contactData;
    }
    
    public SFContact getSingleContact() {
        return m_singleContact;
    }
}
