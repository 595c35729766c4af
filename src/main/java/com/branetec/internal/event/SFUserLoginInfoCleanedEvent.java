package com.branetec.internal.event;

/**
 * Event is fired when the login info (access and refresh token) is cleaned.
 */
public class SFUserLoginInfoCleanedEvent implements SFIEvent {

	/**
	 * The serial version UID.
	 */
	private static final long serialVersionUID = 7426006672237473324L;

	/**
	 * Constructor.
	 */
	public SFUserLoginInfoCleanedEvent() {

	}

}
