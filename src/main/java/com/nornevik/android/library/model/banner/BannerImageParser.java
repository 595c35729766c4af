/*
 * Jackson streaming parser that reads one JSON object into a BannerImageModel, keeping only url
 * and size and stamping the banner id given to the constructor. The other two constructors leave
 * that id at 0.
 */
package com.nornevik.android.library.model.banner;

import com.android.volley.NetworkResponse;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.android.library.model.common.AbstractParser;

import java.io.IOException;

import org.json.JSONException;

/**
 * A parser for a single banner image.
 */
public class BannerImageParser extends AbstractParser<BannerImageModel> {

    private long mBannerId;

    public BannerImageParser(JsonParser parser) {
        super(parser);
    }

    public BannerImageParser(JsonParser parser, long pBannerId) {
        super(parser);
        mBannerId = pBannerId;
    }

    public BannerImageParser(NetworkResponse response) {
        super(response);
    }

    @Override
    protected BannerImageModel parseInner(JsonParser parser) throws IOException,
            JSONException {
        BannerImageModel bannerImage = new BannerImageModel();
        // Set before the fields are read, so every image from one parser instance shares the same
        // banner id.
        bannerImage.bannerId = mBannerId;

        // Stops at the END_OBJECT closing this object. Tokens with no current name are passed
        // over, and after a name, nextToken steps onto its value, which getText then reads.
        while (JsonToken.END_OBJECT != parser.nextToken()) {
            String currentName = parser.getCurrentName();
            if (null == currentName) {
                continue;
            }

            parser.nextToken();
            switch (currentName) {
                case "url":
                    bannerImage.url = parser.getText();
                    break;
                case "size":
                    bannerImage.size = parser.getText();
                    break;
                // Unknown fields are skipped, nested objects and arrays included.
                default:
                    parser.skipChildren();
                    break;
            }
        }
        return bannerImage;
    }
}
