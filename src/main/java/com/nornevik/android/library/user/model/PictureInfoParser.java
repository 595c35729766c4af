/*
 * Builds a PictureInfoModel from a JSON array by element position.
 */
package com.nornevik.android.library.user.model;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.android.library.common.parser.AbstractParser;

import java.io.IOException;

import org.json.JSONException;

public class PictureInfoParser extends AbstractParser<PictureInfoModel>
{

    public PictureInfoParser( JsonParser pParser )
    {
        super( pParser );
    }

    @Override
    protected PictureInfoModel parseInner( JsonParser pParser )
            throws IOException, JSONException
    {
        PictureInfoModel model = new PictureInfoModel();
        // Runs until the first END_ARRAY, so the parser must already be inside the array. For
        // [120, 52428800], element 0 sets pictureCount to 120 and element 1 sets pictureSpace to
        // 52428800, and further elements are ignored. Long.parseLong accepts values beyond the int
        // range.
        for( int i = 0; pParser.nextToken() != JsonToken.END_ARRAY; ++i )
        {
            switch( i )
            {
            case 0:
                model.pictureCount = Long.parseLong( pParser.getText() );
                break;
            case 1:
                model.pictureSpace = Long.parseLong( pParser.getText() );
                break;
            default:
                break;
            }
        }
        return model;
    }
}
