/*
 * Carries no data, so listeners can tell this event apart only by its type.
 */
package com.branetec.event;

import com.branetec.internal.event.SFIEvent;

public class SFSessionClosedEvent implements SFIEvent
{
	private static final long serialVersionUID = -5904723431320192511L;
}
