package com.branetec.internal.exception;

import com.branetec.android.util.JSONUtils;

import org.json.JSONObject;

/**
 * Holds the data for an error returned from the server
 */
public class SFInvalidRestResponseException extends RuntimeException
{
    /**
     * JSON keys read from the server error object in newFromJSON.
     */
    private static final String     ERROR             = "error";
    private static final String     ERROR_DESCRIPTION = "error_description";
    private static final String     ERROR_ID          = "error_id";

    /**
     * Unchecked, so it can pass through code that declares no exceptions.
     */
    private static final long       serialVersionUID  = -6663163671849256065L;

    private final String            m_error;
    private final String            m_errorDescription;
    private final String            m_errorId;

    /**
     * Private; instances come only from newFromJSON. No message is passed to RuntimeException, so
     * getMessage returns null.
     */
    private SFInvalidRestResponseException(String error, String desc, String errorId)
    {
        m_error = error;
        m_errorDescription = desc;
        m_errorId = errorId;
    }

    /**
     * Creates a new {@link SFInvalidRestResponseException} from the given JSON error object.
     * @param errorJson The error object
     * @return The new exception
     */
    static public SFInvalidRestResponseException newFromJSON(JSONObject errorJson)
    {
        // A missing key gives whatever JSONUtils.optString returns for absent fields, not an
        // exception, so a partial error object still yields an exception.
        SFInvalidRestResponseException newException = new SFInvalidRestResponseException(JSONUtils.optString(errorJson, ERROR),
                                                               JSONUtils.optString(errorJson, ERROR_DESCRIPTION),
                                                               JSONUtils.optString(errorJson, ERROR_ID));
        return newException;
    }

    /**
     * @return Returns the error code
     */
    public String getError()
    {
        // Value of the "error" key from the server object.
        return m_error;
    }

    /**
     * @return Returns the error description
     */
    public String getErrorDescription()
    {
        // Value of the "error_description" key.
        return m_errorDescription;
    }

    /**
     * @return Returns the errorId
     */
    public String getErrorId()
    {
        // Value of the "error_id" key.
        return m_errorId;
    }
}
