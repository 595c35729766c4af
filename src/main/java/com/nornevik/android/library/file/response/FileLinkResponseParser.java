/*
 * Reads a flat JSON share-link reply into a FileLinkResponse, one field at a time, with Jackson's
 * streaming parser. Values are read only for the five known keys: errorcode, errormsg, shareUrl,
 * shareKey and status.
 */
package com.nornevik.android.library.file.response;

import com.android.volley.NetworkResponse;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.android.library.common.parser.AbstractParser;

import java.io.IOException;

import org.json.JSONException;

public class FileLinkResponseParser extends AbstractParser<FileLinkResponse>{
    private static final String ERRNO = "errorcode";
    private static final String ERRMSG = "errormsg";
    private static final String SHARE_URL = "shareUrl";
    private static final String SHARE_KEY = "shareKey";
    private static final String STATUS = "status";

    public FileLinkResponseParser(NetworkResponse response) {
        super(response);
    }

    @Override
    protected FileLinkResponse parseInner(JsonParser parser) throws IOException, JSONException {
    	FileLinkResponse response = new FileLinkResponse();
        // This moves onto the opening token, so the loop below advances straight to the first
        // field name.
        parser.nextToken();

        while (parser.nextToken() != JsonToken.END_OBJECT) {
            String skeyname = parser.getCurrentName();
            // When no field name is present, the loop stops and the fields read so far are
            // returned.
            if (skeyname == null) {
                break;
            }
            // This moves onto the value. The switch ignores a scalar under an unknown key.
            parser.nextToken();
            switch (skeyname) {
            case ERRNO:
            	// getIntValue requires a numeric JSON token, not a quoted number.
            	response.errNo = parser.getIntValue();
            	break;
            case ERRMSG:
            	response.errMsg = parser.getText();
            	break;
            case SHARE_URL:
            	response.sharedUrl = parser.getText();
            	break;
            case SHARE_KEY:
            	response.sharedKey = parser.getText();
            	break;
            case STATUS:
            	response.sharedStatus = parser.getText();
            	break;
            }
        }
        return response;
    }
}
