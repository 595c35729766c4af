package com.branetec.event;

import com.branetec.auth.SFISession;
import com.branetec.internal.event.SFIEvent;

/**
 * This event is published when the client has a session opened.
 */
public class SFClientSessionOpenedEvent implements SFIEvent
{
	/**
	 * Session given at construction; the field is not final, unlike the other session events.
	 */
	private static final long serialVersionUID = -2223691678544613266L;

	private SFISession m_session;

	public SFClientSessionOpenedEvent(SFISession session)
	{
		m_session = session;
	}

	public SFISession getSession()
	{
		return m_session;
	}
}
