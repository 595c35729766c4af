/*
 * Builds a TokenInfoModel from a Volley NetworkResponse by reading one JSON object and matching
 * field names against the TokenInfoModel keys.
 */
package com.nornevik.android.library.user.model;

import com.android.volley.NetworkResponse;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.android.library.common.parser.AbstractParser;

import java.io.IOException;

import org.json.JSONException;

public class TokenInfoParser extends AbstractParser<TokenInfoModel>
{
    public TokenInfoParser( NetworkResponse pResponse )
    {
        super( pResponse );
    }

    @Override
    protected TokenInfoModel parseInner( JsonParser pParser )
            throws IOException, JSONException
    {
        TokenInfoModel model = new TokenInfoModel();
        // Consumes one token before looping, which assumes the parser sits before the object's
        // START_OBJECT; the name check below would also skip it.
        pParser.nextToken();
        // Stops at the first END_OBJECT. For each named field it moves to the value and stores it
        // by name; unknown fields fall through the default case.
        while( pParser.nextToken() != JsonToken.END_OBJECT )
        {
            String str = pParser.getCurrentName();
            if( null == str )
            {
                continue;
            }
            pParser.nextToken();
            switch( str )
            {
            case TokenInfoModel.KEY_ACCESS_TOKEN:
                model.accessToken = pParser.getText();
                break;
            case TokenInfoModel.KEY_EXPIRE_IN:
                // The three numeric fields go through Long.parseLong on the text, so
                // {"expire_in":3600} and {"expire_in":"3600"} both give 3600, while a null or
                // non-numeric value throws NumberFormatException.
                model.expireIn = Long.parseLong( pParser.getText() );
                break;
            case TokenInfoModel.KEY_MEMBER_ID:
                model.memberId = Long.parseLong( pParser.getText() );
                break;
            case TokenInfoModel.KEY_RE_EXPIRE_IN:
                model.reExpireIn = Long.parseLong( pParser.getText() );
                break;
            case TokenInfoModel.KEY_REFRESH_TOKEN:
                model.refreshToken = pParser.getText();
                break;
            case TokenInfoModel.KEY_USERNAME:
                model.userName = pParser.getText();
                break;
            default:
                break;
            }
        }
        return model;
    }
}
