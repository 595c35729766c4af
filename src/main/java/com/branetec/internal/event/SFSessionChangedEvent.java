/*
 * Event carrying the SFISession given at construction; getSession returns that reference,
 * including null if null was passed.
 */
package com.branetec.internal.event;

import com.branetec.auth.SFISession;

public class SFSessionChangedEvent implements SFIEvent
{
    private static final long serialVersionUID = 4023165890284533712L;

    private SFISession m_session;

    public SFSessionChangedEvent(SFISession session)
    {
        m_session = session;
    }

    public SFISession getSession()
    {
        return m_session;
    }
}
