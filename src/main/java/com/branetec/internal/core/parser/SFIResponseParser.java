/*
 * Contract for turning a server response body and its HTTP status into a JSON object.
 */
package com.branetec.internal.core.parser;

import com.branetec.internal.exception.SFInvalidResponseException;

import org.json.JSONObject;

public interface SFIResponseParser {
    public JSONObject parse(String data, int httpResponseCode)
            throws SFInvalidResponseException;
}
