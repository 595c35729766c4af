/*
 * Builds a new VipInfoModel from one JSON object, unlike UserInfoParser, which fills a shared
 * instance. The two flag fields become true only when their text is exactly "1"; every other field
 * is converted with Integer.parseInt. The loop stops at the first END_OBJECT, which leaves the
 * stream on this object's closing token for the enclosing parser.
 */
package com.nornevik.android.library.user.model;

import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.android.library.common.parser.AbstractParser;

import java.io.IOException;

import org.json.JSONException;

public class VipInfoParser extends AbstractParser<VipInfoModel> {

    public VipInfoParser(JsonParser p) {
        super(p);
    }

    @Override
    protected VipInfoModel parseInner(JsonParser pParser) throws IOException, JSONException {
        // Fresh object, so fields missing from the JSON stay at 0 or false rather than keeping
        // stored values.
        VipInfoModel vipInfo = new VipInfoModel();
        String key;
        while (pParser.nextToken() != JsonToken.END_OBJECT) {
            key = pParser.getCurrentName();
            if (key != null) {
                // Moves onto the value so getText reads it rather than the field name.
                pParser.nextToken();
                switch (key) {
                    case VipInfoModel.KEY_B_VIP: {
                        // Both 1 and "1" give the text "1" and so true. "0", 2 or "true" all give
                        // false.
                        vipInfo.bVip = TextUtils.equals("1", pParser.getText());
                        break;
                    }
                    case VipInfoModel.KEY_VIP_TYPE: {
                        // For example, 5 or "5" gives 5. Non-numeric text such as "" or null
                        // throws NumberFormatException and ends the parse.
                        vipInfo.vipType = Integer.parseInt(pParser.getText());
                        break;
                    }
                    case VipInfoModel.KEY_GROWTH: {
                        vipInfo.growth = Integer.parseInt(pParser.getText());
                        break;
                    }
                    case VipInfoModel.KEY_VIP_LEVEL: {
                        vipInfo.vipLevel = Integer.parseInt(pParser.getText());
                        break;
                    }
                    case VipInfoModel.KEY_B_PRE_VIP: {
                        vipInfo.bPreVip = TextUtils.equals("1", pParser.getText());
                        break;
                    }
                    case VipInfoModel.KEY_DAY_GROW: {
                        vipInfo.dayGrow = Integer.parseInt(pParser.getText());
                        break;
                    }
                    case VipInfoModel.KEY_MONTH_SPACE: {
                        vipInfo.monthSpace = Integer.parseInt(pParser.getText());
                        break;
                    }
                    case VipInfoModel.KEY_HISTROY_DAY: {
                        vipInfo.hisDay = Integer.parseInt(pParser.getText());
                        break;
                    }
                    case VipInfoModel.KEY_END_TIME: {
                        // endTime is an int, so values above 2147483647 throw
                        // NumberFormatException instead of being stored.
                        vipInfo.endTime = Integer.parseInt(pParser.getText());
                        break;
                    }
                    case VipInfoModel.KEY_DEL_DAY: {
                        vipInfo.delDay = Integer.parseInt(pParser.getText());
                        break;
                    }
                    case VipInfoModel.KEY_MONTH_VIP: {
                        vipInfo.monthVip = Integer.parseInt(pParser.getText());
                        break;
                    }
                }
            }
        }

        return vipInfo;
    }
}
