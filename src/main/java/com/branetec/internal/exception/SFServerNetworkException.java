package com.branetec.internal.exception;

import java.io.IOException;

/**
 * Exception thrown for network issues
 */
public class SFServerNetworkException extends SFSDKRuntimeException
{
    private static final long serialVersionUID = -1785829810596787189L;

    /**
     * Exception thrown for network issues
     * 
     * @param ioe
     *            The cause
     */
    public SFServerNetworkException(IOException ioe)
    {
        // Wraps the low-level IOException as an unchecked one.
        super(ioe);
    }

    /**
     * Exception thrown for network issues
     * 
     * @param msg
     *            The exception message
     */
    public SFServerNetworkException(String msg)
    {
        // Used when there is no IOException to wrap.
        super(msg);
    }

    /**
     * Exception thrown for network issues
     * 
     * @param msg
     *            The exception message
     * @param th
     *            The cause
     */
    public SFServerNetworkException(String msg, Throwable th)
    {
        // Keeps both a message and the underlying cause.
        super(msg, th);
    }
}
