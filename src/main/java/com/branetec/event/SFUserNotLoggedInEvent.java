package com.branetec.event;

import com.branetec.internal.event.SFIEvent;

/**
 * This event signals that the current user is not logged in.
 */
public class SFUserNotLoggedInEvent implements SFIEvent
{
	/**
	 * Carries no data; the event type alone is the signal.
	 */
	private static final long serialVersionUID = 1090600311476828253L;
}
