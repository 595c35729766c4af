/*
 * Streams a user-info reply into a UserInfoResponse, reading ERRNO itself and delegating the DATA
 * value to UserInfoParser, in the same field-by-field loop as the login parser.
 */
package com.nornevik.android.library.user.response;

import com.android.volley.NetworkResponse;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.android.library.common.parser.AbstractParser;
import com.nornevik.android.library.user.model.UserInfoParser;

import java.io.IOException;

import org.json.JSONException;

public class UserInfoResponseParser extends AbstractParser<UserInfoResponse> {
    /**
     * The switch is case-sensitive, so only the upper-case keys ERRNO and DATA are recognised.
     */
    private static final String JC_ERRNO = "ERRNO";
    private static final String JC_DATA = "DATA";
    public UserInfoResponseParser(NetworkResponse response) {
        super(response);
    }

    @Override
    protected UserInfoResponse parseInner(JsonParser parser) throws IOException, JSONException {
        String fieldName;
        UserInfoResponse model = new UserInfoResponse();
        parser.nextToken();
        while(parser.nextToken() != JsonToken.END_OBJECT){
            fieldName = parser.getCurrentName();
            if(fieldName != null){
                parser.nextToken();
                switch (fieldName){
                    case JC_ERRNO:
                        // Reading the text and then parsing it accepts errno sent either as a
                        // number or as a numeric string; a non-numeric value throws
                        // NumberFormatException.
                        model.errno = Integer.parseInt(parser.getText());
                        break;
                    case JC_DATA:
                        UserInfoParser infoParser = new UserInfoParser(parser);
                        model.data = infoParser.parse();
                        break;

                }
            }
        }
        return model;
    }
}
