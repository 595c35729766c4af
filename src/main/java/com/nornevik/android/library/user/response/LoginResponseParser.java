/*
 * Reads a login reply with Jackson's streaming parser into a LoginResponse. It takes code, msg and
 * timestamp itself and hands the "data" value to LoginInfoParser, which must consume that nested
 * value fully so that this loop resumes on the next top-level field.
 */
package com.nornevik.android.library.user.response;

import com.android.volley.NetworkResponse;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.android.library.common.parser.AbstractParser;
import com.nornevik.android.library.user.model.LoginInfoParser;

import java.io.IOException;

import org.json.JSONException;

public class LoginResponseParser extends AbstractParser<LoginResponse> {
    public LoginResponseParser(NetworkResponse response) {
        super(response);
    }
    @Override
    protected LoginResponse parseInner(JsonParser parser) throws IOException, JSONException {
        String fieldName;
        LoginResponse model = new LoginResponse();
        // Steps past the opening START_OBJECT so the loop starts at the first field name.
        parser.nextToken();
        // Stops at the first END_OBJECT seen at this level, so nested values must already have
        // been consumed by their own parser.
        while(parser.nextToken() != JsonToken.END_OBJECT){
            fieldName = parser.getCurrentName();
            if(fieldName != null){
                // Moves from the field name to its value before the switch reads it.
                parser.nextToken();
                // Names not listed here leave their model fields at default values.
                switch (fieldName){
                    case "code":
                        model.code = parser.getIntValue();
                        break;
                    case "msg" :
                        model.msg = parser.getText();
                        break;
                    case "data":
                        LoginInfoParser infoParser = new LoginInfoParser(parser);
                        model.data = infoParser.parse();
                        break;
                    case "timestamp":
                        model.timeStamp = parser.getLongValue();
                        break;
                }
            }
        }
        return model;
    }
}
