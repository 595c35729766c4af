/*
 * Builds one BannerModel from a banner JSON object. It reads scalar fields directly and converts
 * stoped_at to milliseconds with CommonUtil. The images array goes to a ListParser of
 * BannerImageParser that shares this token stream. BannerResponseParser wraps this parser in a
 * ListParser for the banners array. No display_at key is read, so displayAt keeps its default of
 * 0.
 */
package com.nornevik.android.library.banner.model;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.android.library.common.parser.AbstractParser;
import com.nornevik.android.library.common.parser.ListParser;
import com.nornevik.android.library.util.CommonUtil;

import java.io.IOException;

import org.json.JSONException;

public class BannerParser extends AbstractParser<BannerModel> {

    public BannerParser(JsonParser parser) {
        super(parser);
    }

    private static final String JC_ID = "id";
    private static final String JC_NAME = "name";
    private static final String JC_POSITION = "position";
    private static final String JC_H5_URL = "h5_url";
    private static final String JC_STOPED_AT = "stoped_at";
    private static final String JC_IMAGES = "images";

    @Override
    protected BannerModel parseInner(JsonParser parser)
            throws IOException, JSONException {
        final BannerModel bannerModel = new BannerModel();
        while(parser.nextToken() != JsonToken.END_OBJECT) {
            final String currentName = parser.getCurrentName();
            if (currentName != null) {
                // Moves onto the value token so the getters below read the value and not the key.
                parser.nextToken();
                switch (currentName) {
                    case JC_ID:
                        bannerModel.id = parser.getLongValue();
                        break;
                    case JC_NAME:
                        bannerModel.name  = parser.getText();
                        break;
                    case JC_POSITION:
                        bannerModel.position = parser.getText();
                        break;
                    case JC_H5_URL:
                        bannerModel.h5_url = parser.getText();
                        break;
                    case JC_STOPED_AT:
                        // stopAt is what BannerResponse.getFirstValidBanner compares with the
                        // current time.
                        bannerModel.stopAt = CommonUtil.getMilSecsFromDateStr(parser.getText());
                        break;
                    case JC_IMAGES:
                        // The id is read when this line runs, so images get the real banner id
                        // only if "id" comes before "images" in the object; otherwise they are
                        // tagged 0.
                        final ListParser<BannerImageModel> listParser = new ListParser<>(new BannerImageParser(parser, bannerModel.id));
                        bannerModel.images = listParser.parse(parser);
                        break;
                    default:
                        // Skips nested values of unknown keys so their inner END_OBJECT does not
                        // end this loop.
                        parser.skipChildren();
                        break;
                }
            }
        }
        return bannerModel;
    }

}
