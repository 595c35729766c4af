package com.branetec.internal.exception;

/**
 * For errors specific to invalid responses from the server.
 * In particular, empty strings or json strings that are not formatted correctly.
 *
 */
public class SFInvalidResponseException extends Exception
{
	/**
	 * The Serial Version UID
	 */
	private static final long serialVersionUID = 2104605389016244149L;
	
	/**
	 * Constructor
	 */
	public SFInvalidResponseException()
	{
		// No message and no cause; getMessage returns null.
		super();
	}
	/**
	 * Constructor
	 * @param strMsg The exception message
	 */
	public SFInvalidResponseException(String strMsg)
	{
		// Used for empty or badly formed server strings, as the class comment says.
		super(strMsg);
	}
	/**
	 * Constructor
	 * @param t The exception object
	 */
	public SFInvalidResponseException(Throwable t)
	{
		// Wraps a parse failure; the message becomes the cause's toString.
		super(t);
	}
	/**
	 * Constructor
	 * @param strMsg The exception message
	 * @param t The exception object
	 */
	public SFInvalidResponseException(String strMsg, Throwable t)
	{
		// Keeps both a message and the underlying cause.
		super(strMsg, t);
	}
}
