/*
 * Fills a MedalInfoModel from one JSON object, turning the four flag fields into booleans by
 * comparing their text to "1".
 */
package com.nornevik.android.library.user.model;

import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.android.library.common.parser.AbstractParser;

import java.io.IOException;

import org.json.JSONException;

public class MedalInfoParser extends AbstractParser<MedalInfoModel>
{

    public MedalInfoParser( JsonParser pParser )
    {
        super( pParser );
    }

    @Override
    protected MedalInfoModel parseInner( JsonParser pParser ) throws IOException, JSONException
    {
        MedalInfoModel model = new MedalInfoModel();
        // Stops at the first END_OBJECT. Nameless tokens, such as an opening START_OBJECT, are
        // skipped, and each named field advances once to its value before the switch.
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
            case MedalInfoModel.KEY_B_FOUND:
                // This is an exact text match: "1" or the number 1 give true, while "0", true and
                // "01" give false.
                model.bFound = TextUtils.equals( "1", pParser.getText() );
                break;
            case MedalInfoModel.KEY_B_YEAR:
                model.bYear = TextUtils.equals( "1", pParser.getText() );
                break;
            case MedalInfoModel.KEY_B_FILE:
                model.bFile = TextUtils.equals( "1", pParser.getText() );
                break;
            case MedalInfoModel.KEY_B_OPEN_FOUND:
                model.bOpenFound = TextUtils.equals( "1", pParser.getText() );
                break;
            case MedalInfoModel.KEY_SPACE_TYPE:
                // Integer.parseInt on the text accepts both 2 and "2"; any other text throws
                // NumberFormatException.
                model.spaceType = Integer.parseInt( pParser.getText() );
                break;
            default:
                break;
            }
        }
        return model;
    }
}
