package com.branetec.internal.exception;

import org.json.JSONObject;

/**
 * Unchecked REST error; the accessors read the server JSON, and subclasses may set the base
 * object.
 */
public class SFServerRestErrorException extends SFSDKRuntimeException
{
    /**
     * The serial version number.
     */
    private static final long serialVersionUID = -1841853578818525958L;
    /**
     * The JSON base object.
     */
    protected JSONObject m_base;

    /**
     * Constructor
     * 
     * @param msg
     *            Exception message.
     * @param base
     *            The JSON base object.
     */
    public SFServerRestErrorException(String msg, JSONObject base)
    {
        super(msg);
        // Each getter reads this object, so a null base makes them throw NullPointerException.
        m_base = base;
    }

    /**
     * Returns the error ID
     * 
     * @return The error ID
     */
    public String getErrorId()
    {
        // The key is "errorid", which differs from "error_id" in SFInvalidRestResponseException.
        return m_base.optString("errorid", null);
    }

    /**
     * Returns the error type
     * 
     * @return The error type
     */
    public String getError()
    {
        return m_base.optString("error", null);
    }

    /**
     * Returns the error code
     * 
     * @return The error code
     */
    public String getErrorCode()
    {
        // The key is "error_code", unlike the "errorCode" read by SFServerOAuthException.
        return m_base.optString("error_code", null);
    }

    /**
     * Returns the error description
     * 
     * @return The error description
     */
    public String getErrorDescription()
    {
        return m_base.optString("error_description", null);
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

    /**
     * Checks if the error description has the input field
     * 
     * @param field
     *            The error field to check for
     * @return True if the error description has the error field.
     */
    public boolean hasError(String field)
    {
        // A plain substring match, so "name" also matches "username". Throws NullPointerException
        // when "error_description" is absent, because the getter then returns null.
        return getErrorDescription().indexOf(field) >= 0;
    }

}
