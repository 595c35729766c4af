/*
 * Unchecked SDK exception that carries only a message string, passed unchanged to the base class.
 */
package com.branetec.internal.exception;

public class SFAppTemperarilySuspendedException extends SFSDKRuntimeException
{
    private static final long serialVersionUID = 3972733588806580460L;

    public SFAppTemperarilySuspendedException(String msg)
    {
        super(msg);
    }

}
