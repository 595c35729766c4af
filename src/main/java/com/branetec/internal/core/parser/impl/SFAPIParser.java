/*
 * Parses an API response like the base parser, then narrows the kept result to the nested "entry"
 * object when the top level has one, so later getters and error checks read that inner object.
 */
package com.branetec.internal.core.parser.impl;

import com.branetec.internal.exception.SFInvalidResponseException;
import com.branetec.util.SFLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class SFAPIParser extends SFBaseResponseParser {

    protected static final String ENTRY = "entry";

    private static final SFLogger sLogger = SFLogger
            .getInstance(SFAPIParser.class.getName());

    @Override
    public JSONObject parse(String data, int responseCode)
            throws SFInvalidResponseException {
        return parseAPIResponse(data, responseCode);
    }

    protected JSONObject parseAPIResponse(String data, int httpResponseCode)
            throws SFInvalidResponseException {
        JSONObject jsonData = _parse(data, httpResponseCode);
        try {
            if (jsonData.has(ENTRY)) {
                // getJSONObject throws if "entry" exists but is not an object, such as a string or
                // array, which leads to the exception below.
                response = jsonData.getJSONObject(ENTRY);
            }
        }
        catch (JSONException ex) {
            String message = "Invalid OpenSocial API response from server";
            sLogger.error(message, ex);
            throw new SFInvalidResponseException(message, ex);
        }
        // With no "entry" key this is still the full top-level object that _parse stored.
        return response;
    }

}
