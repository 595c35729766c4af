/*
 * Parses the top-level banner reply into a BannerResponse. The code is read as an int, and the
 * banners come from a ListParser over BannerParser, all reading one Jackson token stream.
 * GetBannerRequest builds this parser from the network response and calls parse.
 */
package com.nornevik.android.library.banner.response;

import com.android.volley.NetworkResponse;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.android.library.banner.model.BannerModel;
import com.nornevik.android.library.banner.model.BannerParser;
import com.nornevik.android.library.common.parser.AbstractParser;
import com.nornevik.android.library.common.parser.ListParser;

import java.io.IOException;

import org.json.JSONException;

public class BannerResponseParser extends AbstractParser<BannerResponse> {

    public BannerResponseParser(NetworkResponse pResponse) {
        super(pResponse);
    }

    public BannerResponseParser(JsonParser parser) {
        super(parser);
    }

    private static final String JC_CODE = "code";
    private static final String JC_BANNERS = "banners";

    @Override
    protected BannerResponse parseInner(JsonParser parser)
            throws IOException, JSONException {
        // If the reply has no "code" key, code stays 0, which GetBannerRequest treats as success.
        BannerResponse bannerResponse = new BannerResponse();

        // step past the opening token of the response object
        parser.nextToken();
        while(parser.nextToken() != JsonToken.END_OBJECT) {
            String currentName = parser.getCurrentName();
            if (currentName != null) {
                // Moves onto the value, so getIntValue and the list parser start at the value
                // token rather than the key.
                parser.nextToken();
                switch (currentName) {
                    case JC_CODE:
                        bannerResponse.code = parser.getIntValue();
                        break;
                    case JC_BANNERS:
                        // Each banner's own images are parsed inside BannerParser from this same
                        // stream, so the whole tree is read in one pass.
                        ListParser<BannerModel> listParser = new ListParser<BannerModel>(new BannerParser(parser));
                        bannerResponse.banners = listParser.parse(parser);
                        break;
                }
            }
        }
        return bannerResponse;
    }
}
