package com.branetec.internal.event;

import com.branetec.internal.datamodel.SFCSession;

/**
 * Event when a user's settings are edited.
 */
public class SFUserEvent implements SFIEvent
{
    /**
     * The serial version UID.
     */
    private static final long serialVersionUID = -452136061104565550L;
    /**
     * A reference to the session after the edit.
     */
    private SFCSession m_session;
    /**
     * A reference to the session before the edit.
     */
    private SFCSession m_oldSession;

    /**
     * Constructor.
     * 
     * @param session
     *            A reference to the session after the edit
     * @param oldSession
     *            A reference to the session before the edit
     */
    public SFUserEvent(SFCSession session, SFCSession oldSession)
    {
        // Both references are stored as given, so a listener can compare the old and new session;
        // either may be null, since nothing here checks.
        m_session = session;
        m_oldSession = oldSession;
    }

    /**
     * Get the current associated session.
     * 
     * @return The associated session
     */
    public SFCSession getSession()
    {
        // Returns the session after the edit, not a copy.
        return m_session;
    }

    /**
     * Get the old associated session.
     * 
     * @return the old associated session
     */
    public SFCSession getOldSession()
    {
        // Returns the session from before the edit, which may be the same object as the current
        // one if the caller passed it twice.
        return m_oldSession;
    }

}
