package com.branetec.event;

import com.branetec.auth.SFISession;
import com.branetec.internal.event.SFIEvent;

/**
 * This event notifies that the state of the current user has changed. You can
 * obtain this state using the {@link #getSession()} method.
 */
public class SFSessionStateChangedEvent implements SFIEvent
{
	private static final long serialVersionUID = 459398792039845223L;

	/**
	 * Final, so every listener sees the same session the event was published with.
	 */
	private final SFISession m_session;

	public SFSessionStateChangedEvent(SFISession session)
	{
		m_session = session;
	}

	public SFISession getSession()
	{
		return m_session;
	}
}
