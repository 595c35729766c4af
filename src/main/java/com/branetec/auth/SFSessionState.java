/*
 * Holds the process-wide current session in a static field, with every read and write synchronized
 * on the class.
 */
package com.branetec.auth;

import com.branetec.util.SFLogger;

public class SFSessionState {
	private static SFISession m_currentSession;

	private static SFLogger sLogger =
			SFLogger.getInstance(SFSessionState.class.getName());

	private static final String USER_TYPE_CLIENT = "CLIENT";
	private static final String USER_TYPE_PASSWORD = "PASSWORD";
	private static final String USER_TYPE_GUEST = "GUEST";


	public synchronized static void setCurrentSession(SFISession session) {
		sLogger.debug("Setting to new session " + session);
		m_currentSession = session;
		// A null session only clears the field. Otherwise the user type is chosen in the order
		// client, then password user, then guest for anything else, and it is logged with the
		// credentials, whose toString masks the secret.
		if(m_currentSession!=null) {
			String user_type=null;
			if(m_currentSession.isClient()) {
				user_type = USER_TYPE_CLIENT;
			} else if(m_currentSession.isUser()) {
				user_type = USER_TYPE_PASSWORD;
			} else {
				user_type = USER_TYPE_GUEST;
			}

			sLogger.debug("Session is now " + m_currentSession.getAppCredentials().toString() + " for " +user_type);

		}
	}

	public synchronized static SFISession getCurrentSession() {
		return m_currentSession;
	}
}
