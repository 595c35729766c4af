package com.branetec.internal.exception;

/**
 * For common network errors that may occur while trying to connect to and
 * communicate with a server.
 */
public class SFNetworkException extends Exception
{
    /**
     * The Serial Version UID
     */
    private static final long serialVersionUID = 8415373830772987443L;

    /**
     * Constructor
     */
    public SFNetworkException()
    {
        // Checked, so callers must handle or declare it.
        super();
    }

    /**
     * Constructor
     * 
     * @param strMsg
     *            The exception message
     */
    public SFNetworkException(String strMsg)
    {
        // The message describes the connect or transfer failure.
        super(strMsg);
    }

    /**
     * Constructor
     * 
     * @param t
     *            The exception object
     */
    public SFNetworkException(Throwable t)
    {
        // Typically wraps the IOException raised by the connection.
        super(t);
    }

    /**
     * Constructor
     * 
     * @param strMsg
     *            The exception message
     * @param t
     *            The exception object
     */
    public SFNetworkException(String strMsg, Throwable t)
    {
        // Keeps both a message and the underlying cause.
        super(strMsg, t);
    }
}
