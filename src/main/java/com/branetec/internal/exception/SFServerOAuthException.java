package com.branetec.internal.exception;

import org.json.JSONObject;

/**
 * Unchecked OAuth failure; the accessors read fields of the server JSON on demand.
 */
public class SFServerOAuthException extends SFSDKRuntimeException
{
    /**
     * The serial version number.
     */
    private static final long serialVersionUID = -4075936809818996365L;
    /**
     * The JSON base object.
     */
    private final JSONObject m_base;

    /**
     * Constructor
     * 
     * @param msg
     *            Exception message.
     * @param base
     *            The JSON base object.
     */
    public SFServerOAuthException(String msg, JSONObject base)
    {
        super(msg);
        // Each getter reads this object, so a null base makes them throw NullPointerException.
        m_base = base;
    }

    /**
     * Checks if the refresh is required
     * @return true if the refresh is required
     */
    public boolean isRefreshRequired()
    {
        // Only the exact code "token_expired" means the token should be refreshed; any other code,
        // or none, gives false.
        return "token_expired".equals(getErrorCode());
    }

    /**
     * Returns the error code
     * 
     * @return the error code
     */
    public String getErrorCode()
    {
        // Null when "errorCode" is absent.
        return m_base.optString("errorCode", null);
    }

    /**
     * Returns the error status code
     * 
     * @return the error status code
     */
    public int getStatusCode()
    {
        // Gives -1 when "statusCode" is absent or is not a number.
        return m_base.optInt("statusCode", -1);
    }

    /**
     * Returns the error message
     * 
     * @return the error message
     */
    public String getErrorMessage()
    {
        // Null when "errorMessage" is absent.
        return m_base.optString("errorMessage", null);
    }

    /**
     * Returns the Json object
     * 
     * @return The Json object
     */
    public JSONObject getBase()
    {
        return m_base;
    }
}
