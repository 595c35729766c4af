package com.branetec.internal.event;

import com.branetec.internal.datamodel.SFCSession;

/**
 * Event when a user is logged out.
 */
public class SFUserLogoutEvent implements SFIEvent
{
    /**
     * The serial version UID.
     */
    private static final long serialVersionUID = -7287110196643211342L;
    /**
     * A reference to the session that was logged out.
     */
    private SFCSession m_session;

    /**
     * Constructor.
     * 
     * @param session
     *            A reference to the SFSession that was logged out
     */
    public SFUserLogoutEvent(SFCSession session)
    {
        // Stored as given; no null check is made here.
        m_session = session;
    }

    /**
     * Get the associated session.
     * 
     * @return The associated session
     */
    public SFCSession getSession()
    {
        // Returns the session that was logged out, so listeners can tidy up data keyed to it.
        return m_session;
    }

}
