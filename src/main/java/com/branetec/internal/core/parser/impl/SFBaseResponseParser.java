/*
 * Parses a response body into a JSONObject and keeps it in the response field, which the error
 * checks and the string lookup then read, so parse must run first on the same instance. Each check
 * method throws when the body has an "error" key, one with a client-facing code and one with an
 * internal code, and subclasses swap in their own codes. Parse and lookup failures are logged and
 * rethrown as SFInvalidResponseException.
 */
package com.branetec.internal.core.parser.impl;

import com.branetec.checkout.SFErrorCodes;
import com.branetec.checkout.SFException;
import com.branetec.internal.core.parser.SFIResponseParser;
import com.branetec.internal.error.SFInternalErrorCodes;
import com.branetec.internal.exception.SFInvalidResponseException;
import com.branetec.internal.exception.SFSDKException;
import com.branetec.util.SFLogger;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SFBaseResponseParser implements SFIResponseParser {

    protected static final String ERROR = "error";

    private static final SFLogger sLogger = SFLogger.getInstance(SFBaseResponseParser.class.getName());

    /**
     * Each parse call overwrites this, so one instance holds only the latest response.
     */
    protected JSONObject response;

    @Override
    public JSONObject parse(String data, int httpResponseCode)
            throws SFInvalidResponseException {
        return _parse(data, httpResponseCode);
    }

    protected JSONObject _parse(String data, int httpResponseCode)
            throws SFInvalidResponseException {
        JSONTokener tok = new JSONTokener(data);
        try {
            Object obj = tok.nextValue();
            if (obj instanceof JSONObject) {
                response = (JSONObject) obj;
            }
            else {
                String message = "Invalid Response from server, not JSON";
                // Thrown inside the try so that a body whose first value is not an object, such as
                // "[1]" or "42", goes through the same catch as malformed text.
                throw new JSONException(message);
            }
        }
        catch (JSONException ex) {
            String message = "Invalid Response from server, not JSON";
            sLogger.error(message, ex);
            throw new SFInvalidResponseException(message, ex);
        }
        return response;
    }

    public JSONObject getResponse() {
        return response;
    }

    public void checkResponseAndMapErrorCodesForClient() throws SFException {
        if (response.has(ERROR)) {
            throw new SFException(
                    SFErrorCodes.INTERNAL_ERROR.getErrorCode(),
                    SFErrorCodes.INTERNAL_ERROR.getMessage());
        }
    }

    public void checkResponseAndMapErrorCodes() throws SFSDKException {
        if (response.has(ERROR)) {
            throw new SFSDKException(
                    SFInternalErrorCodes.API_ERROR.getErrorCode(),
                    SFInternalErrorCodes.API_ERROR.getMessage());
        }
    }

    /**
     * Reads from the current response, so a missing key, such as "access_token" on {"error":"x"},
     * raises SFInvalidResponseException naming that key.
     */
    protected String getStringValue(String key)
            throws SFInvalidResponseException {
        String val = null;
        try {
            val = response.getString(key);
        }
        catch (JSONException ex) {
            String message = key + " not in Response from server";
            sLogger.error(message, ex);
            throw new SFInvalidResponseException(message, ex);
        }
        return val;
    }

}
