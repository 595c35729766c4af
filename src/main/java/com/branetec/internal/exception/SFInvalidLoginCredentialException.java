package com.branetec.internal.exception;

import org.json.JSONObject;

public class SFInvalidLoginCredentialException extends SFServerRestErrorException
{
    /**
     * The serial version UID.
     */
    private static final long serialVersionUID = 4997610687268292330L;

    /**
     * Constructor
     * 
     * @param msg
     *            Exception message.
     * @param base
     *            The JSON base object.
     */
    public SFInvalidLoginCredentialException(String msg, JSONObject base)
    {
        // The superclass already stores the base object, so the second assignment below has no
        // further effect.
        super(msg, base);
        m_base = base;
    }

}
