/*
 * Builds an ExpireInfoModel from a JSON array by element position rather than by field name.
 */
package com.nornevik.android.library.user.model;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.android.library.common.parser.AbstractParser;

import java.io.IOException;

import org.json.JSONException;

public class ExpireInfoParser extends AbstractParser<ExpireInfoModel>
{

    public ExpireInfoParser( JsonParser pParser )
    {
        super( pParser );
    }

    @Override
    protected ExpireInfoModel parseInner( JsonParser pParser )
            throws IOException, JSONException
    {
        ExpireInfoModel model = new ExpireInfoModel();
        // Runs until the first END_ARRAY, so the parser must already be inside the array. For [3,
        // 30], element 0 gives product 3 and element 1 gives expireDay 30, and any later elements
        // are read but dropped. Text that Integer.parseInt cannot read, such as 3.5, throws
        // NumberFormatException.
        for( int i = 0; pParser.nextToken() != JsonToken.END_ARRAY; ++i )
        {
            switch( i )
            {
            case 0:
                model.product = Integer.parseInt( pParser.getText() );
                break;
            case 1:
                model.expireDay = Integer.parseInt( pParser.getText() );
                break;
            default:
                break;
            }
        }
        return model;
    }
}
