package com.branetec.internal.exception;

import org.json.JSONException;

/**
 * Exception thrown for "Unable to parse server response
 */
public class SFServerInvalidResponseException extends SFSDKRuntimeException
{
    private static final long   serialVersionUID = -2094768895146803990L;

    /**
     * The server response
     */
    private final String        m_response;

    /**
     * Exception thrown for Unable to pase server response
     */
    public SFServerInvalidResponseException(String response, JSONException jse)
    {
        // The JSON parse failure becomes the cause; the raw text is kept so it can be logged.
        super(jse);
        m_response = response;
    }

    /**
     * Returns the server response string
     * @return The server response
     */
    public String getResponse()
    {
        // The raw server text that failed to parse.
        return m_response;
    }
}
