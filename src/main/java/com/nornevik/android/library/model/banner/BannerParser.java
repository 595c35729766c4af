/*
 * Reads one banner JSON object field by field into a BannerModel, turning stoped_at into
 * milliseconds through CommonUtil and handing the images array to a ListParser wrapping
 * BannerImageParser. Any field without a case, display_at included, is skipped together with its
 * children.
 */
package com.nornevik.android.library.model.banner;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.android.library.model.common.AbstractParser;
import com.nornevik.android.library.model.common.ListParser;
import com.nornevik.android.library.util.CommonUtil;

import java.io.IOException;

import org.json.JSONException;

public class BannerParser  extends AbstractParser<BannerModel> {

    private static final String JC_IMAGES = "images";

    public BannerParser(JsonParser parser) {
        super(parser);
    }

    @Override
    protected BannerModel parseInner(JsonParser parser) throws IOException,
            JSONException {
        BannerModel banner = new BannerModel();

        while (JsonToken.END_OBJECT != parser.nextToken()) {
            String currentName = parser.getCurrentName();
            if (null == currentName) {
                continue;
            }

            parser.nextToken();
            switch (currentName) {
                case "id":
                    banner.id = parser.getLongValue();
                    break;
                case "name":
                    banner.name = parser.getText();
                    break;
                case "h5_url":
                    banner.h5_url = parser.getText();
                    break;
                case "stoped_at":
                    banner.stopAt = CommonUtil.getMilSecsFromDateStr(parser.getText());
                    break;
                case "position":
                    banner.position = parser.getText();
                    break;
                case JC_IMAGES:
                    // The image parser captures banner.id now, so images get their banner id only
                    // when "id" comes before "images" in the JSON; otherwise it stays 0.
                    ListParser<BannerImageModel> imagesParser =
                            new ListParser<>(new BannerImageParser(parser, banner.id));
                    banner.images = imagesParser.parse(parser);
                    break;
                default:
                    // skipChildren jumps over a nested object or array, so the loop's END_OBJECT
                    // check stays at this object's level; for a scalar it does nothing.
                    parser.skipChildren();
                    break;
            }
        }
        return banner;
    }
}
