/*
 * Reads the fields of one JSON object into the shared UserInfoModel from getInstance, rather than
 * into a new object. Because of that, parsing also changes the cached profile other callers see.
 * Flat values are read as text and converted to the field's type. Nested objects go to their own
 * parsers, which read from the same JsonParser. Nothing is persisted here; the model's save must
 * be called for that.
 */
package com.nornevik.android.library.user.model;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.android.library.common.parser.AbstractParser;

import java.io.IOException;

import org.json.JSONException;

public class UserInfoParser extends AbstractParser<UserInfoModel> {

    public UserInfoParser(JsonParser p) {
        super(p);
    }

    @Override
    protected UserInfoModel parseInner(JsonParser pParser) throws IOException, JSONException {
        // Shared instance: any field absent from the JSON keeps the value it had before, whether
        // it was loaded from preferences or set by an earlier parse.
        UserInfoModel model = UserInfoModel.getInstance();

        String key;
        // Stops at the first END_OBJECT token. The nested parsers must therefore consume their
        // whole object, or that object's closing token would end this loop early.
        while (pParser.nextToken() != JsonToken.END_OBJECT) {
            key = pParser.getCurrentName();
            if (key != null) {
                // Moves from the field name onto its value, so getText and the nested parsers
                // start at the value token.
                pParser.nextToken();
                switch (key) {
                    case UserInfoModel.KEY_PHONE : {
                        model.phone = pParser.getText();
                        break;
                    }
                    case UserInfoModel.KEY_MEDAL_INFO : {
                        // The nested parser takes over the shared stream from the value's
                        // START_OBJECT and returns a new MedalInfoModel, replacing any earlier
                        // one.
                        MedalInfoParser parser = new MedalInfoParser(pParser);
                        model.medalInfo = parser.parse();
                        break;
                    }
                    case UserInfoModel.KEY_EMAIL : {
                        model.email = pParser.getText();
                        break;
                    }
                    case UserInfoModel.KEY_EMAIL_ACT : {
                        // getText gives the same text for a number or a string, so 3 and "3" both
                        // yield 3. Text such as 1.5 or null throws NumberFormatException, which
                        // ends the parse.
                        model.emAct = Integer.parseInt(pParser.getText());
                        break;
                    }
                    case UserInfoModel.KEY_USED : {
                        // Parsed as long because this field is declared long. A value such as
                        // 3000000000 fits here but would overflow an int.
                        model.used = Long.parseLong(pParser.getText());
                        break;
                    }
                    case UserInfoModel.KEY_UID : {
                        model.uid = pParser.getText();
                        break;
                    }
                    case UserInfoModel.KEY_TOTAL : {
                        model.total = Long.parseLong(pParser.getText());
                        break;
                    }
                    case UserInfoModel.KEY_PHONE_ACT : {
                        model.phAct = Integer.parseInt(pParser.getText());
                        break;
                    }
                    case UserInfoModel.KEY_TB_NICK : {
                        model.taobaoNick = pParser.getText();
                        break;
                    }
                    case UserInfoModel.KEY_BIND_FLAG : {
                        model.bindFlag = Integer.parseInt(pParser.getText());
                        break;
                    }
                    case UserInfoModel.KEY_VIP_INFO : {
                        VipInfoParser parser = new VipInfoParser(pParser);
                        model.vipInfo = parser.parse();
                        break;
                    }
                    case UserInfoModel.KEY_EXPIRE_INFO : {
                        ExpireInfoParser parser = new ExpireInfoParser(pParser);
                        model.expireInfo = parser.parse();
                        break;
                    }
                    case UserInfoModel.KEY_PICTURE_INFO : {
                        PictureInfoParser parser = new PictureInfoParser(pParser);
                        model.pictureInfo = parser.parse();
                        break;
                    }
                }
            }
        }

        return model;
    }
}
