package com.branetec.auth;

/**
 * A session bound to app credentials, with token access, state checks and the kind of user it
 * belongs to.
 */
public interface SFISession {
	/**
	 * Returns the application credentials
	 * @return application credentials
	 */
	SFAppCredentials getAppCredentials();

	/**
	 * Accessor methods
	 */
	String getAccessToken();
	String getUploadEndpoint();
	String getApiEndpoint();

	/**
	 * Re-authenticates the existing session with a new set of tokens.
	 */
	public void refreshToken();
	
	/**
	 * States:
	 */
	public boolean isExpired();
	public boolean isActive();
	public boolean isClosed();

	/**
	 * Closes the session.
	 */
	void close();
	
	/**
	 * Type of the user of this session
	 */
	
	public boolean isClient();
	public boolean isUser();
	public boolean isGuest();
}
