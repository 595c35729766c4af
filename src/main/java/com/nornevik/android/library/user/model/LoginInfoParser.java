/*
 * Fills a LoginInfoModel from one JSON object by matching field names against the LoginInfoModel
 * keys.
 */
package com.nornevik.android.library.user.model;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.android.library.common.parser.AbstractParser;

import java.io.IOException;

import org.json.JSONException;

public class LoginInfoParser extends AbstractParser<LoginInfoModel>
{
    public LoginInfoParser( JsonParser pParser )
    {
        super( pParser );
    }

    @Override
    protected LoginInfoModel parseInner( JsonParser pParser )
            throws IOException, JSONException
    {
        LoginInfoModel model = new LoginInfoModel();
        // Stops at the first END_OBJECT seen at any depth, so nested objects must be skipped
        // before that point. Tokens with no current name, such as a leading START_OBJECT, are
        // passed over by the null check.
        while( pParser.nextToken() != JsonToken.END_OBJECT )
        {
            String str = pParser.getCurrentName();
            if( null == str )
            {
                continue;
            }
            // Advances from the field name to its value, so the getters below read the value and
            // not the key.
            pParser.nextToken();
            switch( str )
            {
            case LoginInfoModel.KEY_USER_ID:
                model.userId = pParser.getText();
                break;
            case LoginInfoModel.KEY_SESSION_ID:
                model.sessionId = pParser.getText();
                break;
            case LoginInfoModel.KEY_ACCOUNT_ID:
                model.accountId = pParser.getText();
                break;
            case LoginInfoModel.KEY_KP:
                model.kp = pParser.getText();
                break;
            case LoginInfoModel.KEY_ACCOUNT_TYPE:
                // Needs a JSON number: {"account_type":2} gives 2, while a quoted "2" makes
                // getIntValue throw instead of converting.
                model.accountType = pParser.getIntValue();
                break;
            // third_info is consumed but not stored; if its value is an object or array, its
            // contents are skipped.
            case LoginInfoModel.KEY_THIRD_INFO:
                // Leaves the parser on the closing token of that value, so its END_OBJECT is
                // consumed here and cannot end the outer loop.
                pParser.skipChildren();
                break;
            default:
                break;
            }
        }
        return model;
    }
}
