package com.branetec.internal.exception;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exception thrown for unknown json reply (Mismatched JSON type)
 */
public class SFServerMismatchedTypeException extends SFSDKRuntimeException
{
    private static final long   serialVersionUID  = 8625191623062430859L;

    private final String        m_expected_type;
    private final JSONObject    m_actual;

    /**
     * Exception thrown for unknown json reply (Mismatched JSON type)
     * 
     * @param expect_type
     *            The expected type
     * @param actual
     *            The actual JSON object
     * @param jse
     *            The cause
     */
    public SFServerMismatchedTypeException(String expect_type, JSONObject actual, JSONException jse)
    {
        // The JSON failure is the cause; the expected type name and the parsed object are kept for
        // diagnosis.
        super(jse);
        m_expected_type = expect_type;
        m_actual = actual;
    }

    /**
     * Returns the expected type
     * @return the expected type
     */
    public String getExpectedType()
    {
        // The type name the caller expected to find in the reply.
        return m_expected_type;
    }

    /**
     * Returns actual JSON object that was parsed
     * @return the actual JSON object
     */
    public JSONObject getActualJSONObject()
    {
        // The object as parsed; it may hold a differently typed payload.
        return m_actual;
    }
}
