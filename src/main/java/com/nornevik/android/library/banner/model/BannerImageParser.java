/*
 * Builds one BannerImageModel from a JSON image object, reading url and size and tagging it with
 * the banner id given at construction. BannerParser wraps this parser in a ListParser for a
 * banner's images array and passes that banner's id, and all of them read the same Jackson token
 * stream.
 */
package com.nornevik.android.library.banner.model;

import com.android.volley.NetworkResponse;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.android.library.common.parser.AbstractParser;

import java.io.IOException;

import org.json.JSONException;

public class BannerImageParser extends AbstractParser<BannerImageModel>{

    private static final String JC_URL = "url";
    private static final String JC_SIZE = "size";

    /**
     * Stays 0 when either one-argument constructor is used, so images parsed that way carry banner
     * id 0.
     */
    private long mBannerId;

    public BannerImageParser(JsonParser parser, long bannerId) {
        super(parser);
        mBannerId = bannerId;
    }

    public BannerImageParser(JsonParser parser) {
        super(parser);
    }

    public BannerImageParser(NetworkResponse response) {
        super(response);
    }

    @Override
    protected BannerImageModel parseInner(JsonParser parser)
            throws IOException, JSONException {
        final BannerImageModel bannerImageModel = new BannerImageModel();
        bannerImageModel.bannerId = mBannerId;

        while(parser.nextToken() != JsonToken.END_OBJECT) {
            final String currentName = parser.getCurrentName();
            if (currentName != null) {
                // Advances from the field name to its value, so getText returns the value and not
                // the key.
                parser.nextToken();
                switch (currentName) {
                    case JC_URL:
                        bannerImageModel.url = parser.getText();
                        break;
                    case JC_SIZE:
                        bannerImageModel.size = parser.getText();
                        break;
                    default:
                        // Skipping the whole value of an unknown key keeps a nested object's
                        // END_OBJECT from ending this loop early.
                        parser.skipChildren();
                        break;
                }
            }
        }

        return bannerImageModel;
    }
}
