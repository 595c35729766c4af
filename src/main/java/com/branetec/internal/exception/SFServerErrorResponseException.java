package com.branetec.internal.exception;

/**
 * Exception thrown for Non-2xx error response from the server
 */
public class SFServerErrorResponseException extends SFSDKRuntimeException
{
    private static final long   serialVersionUID       = -4485068939810098210L;

    /**
     * Response code from server
     */
    private final int           m_code;
    /**
     * Response string from server
     */
    private final String        m_response;

    /**
     * Exception thrown for Non-2xx error repsonse from the server
     * 
     */
    public SFServerErrorResponseException(int rcode, String response)
    {
        // No message is set, so getMessage is null; use the response code and string instead.
        super();
        m_code = rcode;
        m_response = response;
    }

    /**
     * Returns the response code (non-2xx) from the server
     * @return The Response Code
     */
    public int getResponseCode()
    {
        // An HTTP status outside 2xx, for example 404 or 500.
        return m_code;
    }

    /**
     * Returns the response string from the server
     * @return The Response String
     */
    public String getResponseString()
    {
        // Raw response body; it may be null or empty.
        return m_response;
    }
}
