/*
 * Carries a session as an event payload; the reference is set once in the constructor and returned
 * unchanged by getSession.
 */
package com.branetec.event;

import com.branetec.auth.SFISession;
import com.branetec.internal.event.SFIEvent;

public class SFActiveSessionChangedEvent implements SFIEvent
{
	private static final long serialVersionUID = -2870941912063462306L;

	private final SFISession m_session;

	public SFActiveSessionChangedEvent(SFISession session)
	{
		m_session = session;
	}

	public SFISession getSession()
	{
		return m_session;
	}
}
