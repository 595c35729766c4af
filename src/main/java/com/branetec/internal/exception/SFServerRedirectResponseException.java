package com.branetec.internal.exception;

/**
 * Exception thrown for Non-2xx redirect response from the server
 */
public class SFServerRedirectResponseException extends SFSDKRuntimeException
{
    private static final long   serialVersionUID = 178413473903743120L;

    private final int m_code;
    private final String m_response;

    /**
     * Exception thrown for Non-2xx redirect repsonse from the server
     */
    public SFServerRedirectResponseException(int rcode, String response)
    {
        super();
        m_code = rcode;
        m_response = response;
    }

    /**
     * Returns the redirect repsonse (non-2xx) from the server
     * @return the redirect repsonse code
     */
    public int getResponseCode()
    {
        return m_code;
    }

    /**
     * Returns the redirect repsonse string
     * @return the redirect repsonse string
     */
    public String getResponseString()
    {
        return m_response;
    }
}
