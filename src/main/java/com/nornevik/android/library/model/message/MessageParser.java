/*
 * Builds a MessageModel from one JSON object by streaming it with a Jackson JsonParser shared with
 * the caller. parseInner reads field by field, copies the known string values, turns the three
 * date strings into numbers through CommonUtil.getMilSecsFromDateStr, and flattens the nested
 * operator object into operatorName and operatorUid. On return the parser stands on the object's
 * closing END_OBJECT, so the caller can go on from there.
 */
package com.nornevik.android.library.model.message;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.android.library.model.common.AbstractParser;
import com.nornevik.android.library.util.CommonUtil;

import java.io.IOException;

import org.json.JSONException;

public class MessageParser extends AbstractParser<MessageModel> {

	private static final String JC_ID = "id";
	private static final String JC_UID = "uid";
	private static final String JC_OPERATOR = "operator";
	private static final String JC_NAME = "name";

	public MessageParser(JsonParser pJsonParser) {
		super(pJsonParser);
	}

	@Override
	protected MessageModel parseInner(JsonParser pJsonParser) throws IOException, JSONException {
		MessageModel model = new MessageModel();
		String name = null;
		// The loop stops at the first END_OBJECT at this level. It never meets a nested object's
		// END_OBJECT, because each nested object is skipped or read whole inside its case.
		while (pJsonParser.nextToken() != JsonToken.END_OBJECT) {
			name = pJsonParser.getCurrentName();
			// Tokens without a field name are passed over, such as the START_OBJECT of an object
			// at the root or inside an array.
			if (name == null) {
				continue;
			}
			// Moves from the field name to its value, so for {"title":"Hi"} getText then returns
			// "Hi" rather than "title".
			pJsonParser.nextToken();
			// Unknown keys are skipped; if such a key holds a nested object or array, its
			// inner tokens are skipped whole by the default case.
			switch (name) {
                case JC_ID:
                    model.serverId = pJsonParser.getText();
                    break;
                case "title":
                    model.title = pJsonParser.getText();
                    break;
                case "body":
                    model.body = pJsonParser.getText();
                    break;
                case "type":
                    model.type = pJsonParser.getText();
                    break;
                case "h5_url":
                    model.h5Url = pJsonParser.getText();
                    break;
                case "img_url":
                    model.imgUrl = pJsonParser.getText();
                    break;
                case "created_at":
                    model.createAt = CommonUtil.getMilSecsFromDateStr(pJsonParser.getText());
                    break;
                case "expired_at":
                    model.expiredAt = CommonUtil.getMilSecsFromDateStr(pJsonParser.getText());
                    break;
                case "send_at":
                    model.sendedAt = CommonUtil.getMilSecsFromDateStr(pJsonParser.getText());
                    break;
                case JC_OPERATOR:
                    // An operator value that is not an object is skipped: a whole array if it is
                    // one, and nothing more for a scalar, since skipChildren does nothing there.
                    if (pJsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
                        pJsonParser.skipChildren();
                        break;
                    }
                    // Reuses name for the inner keys, which is harmless because the outer loop
                    // reassigns it on every pass. Only name and uid are kept, and the loop ends on
                    // the operator's own END_OBJECT.
                    while (pJsonParser.nextToken() != JsonToken.END_OBJECT) {
                        name = pJsonParser.getCurrentName();
                        pJsonParser.nextToken();
                        switch (name) {
                            case JC_NAME:
                                model.operatorName = pJsonParser.getText();
                                break;
                            case JC_UID:
                                model.operatorUid = pJsonParser.getText();
                                break;
                        }
                    }
                    break;
                default:
                    pJsonParser.skipChildren();
                    break;
            }
		}
		return model;
	}

}
