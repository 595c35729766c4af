package com.branetec.internal.exception;

/**
 * For general SDK exceptional cases. This class can be used by itself or can be used as a base class.
 */
public class SFSDKRuntimeException extends RuntimeException
{
    /**
     * The Serial Version UID
     */
    private static final long serialVersionUID = -7539464498602405315L;

    /**
     * Constructor
     */
    public SFSDKRuntimeException()
    {
        // Root of the SDK unchecked exceptions; with no arguments both message and cause are null.
        super();
    }

    /**
     * Constructor
     * 
     * @param strMsg
     *            The exception message
     */
    public SFSDKRuntimeException(String strMsg)
    {
        // Message only; the cause stays null.
        super(strMsg);
    }

    /**
     * Constructor
     * 
     * @param t
     *            The exception object
     */
    public SFSDKRuntimeException(Throwable t)
    {
        // Wraps a cause; the message becomes the cause's toString.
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
    public SFSDKRuntimeException(String strMsg, Throwable t)
    {
        // Keeps both a message and the underlying cause.
        super(strMsg, t);
    }
}
