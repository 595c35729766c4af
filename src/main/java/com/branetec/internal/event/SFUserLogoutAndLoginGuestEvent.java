package com.branetec.internal.event;

import com.branetec.auth.SFISession;

/**
 * Event when User Logout and auto create Session and Login as new GUEST
 */
public class SFUserLogoutAndLoginGuestEvent implements SFIEvent {

	/**
	 * The serial version uid.
	 */
	private static final long serialVersionUID = -4218768885459945275L;

	/**
	 * A reference to the new SFSession auto generated for guest.
	 */
	private SFISession m_session;

	/**
	 * Constructor.
	 * 
	 * @param session
	 *            A reference of new guest session
	 */
	public SFUserLogoutAndLoginGuestEvent(SFISession session) {
		// Stored as given; a null session is not rejected here.
		m_session = session;
	}

	/**
	 * Gets the current associated session.
	 * 
	 * @return The associated session
	 */
	public SFISession getSession() {
		// Returns the guest session created after logout.
		return m_session;
	}
}
