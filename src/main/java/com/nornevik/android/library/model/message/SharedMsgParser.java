/*
 * Builds a SharedMsgModel from one JSON object with the same token loop as MessageParser, mapping
 * four keys and skipping the rest. The path and inviter name arrive Base64-encoded and are decoded
 * into strings with the platform default charset. createtime goes through
 * CommonUtil.getMilSecsFromDateStr.
 */
package com.nornevik.android.library.model.message;

import android.util.Base64;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.android.library.model.common.AbstractParser;
import com.nornevik.android.library.util.CommonUtil;

import java.io.IOException;

import org.json.JSONException;

public class SharedMsgParser extends AbstractParser<SharedMsgModel> {

    private static final String JC_CREATETIME = "createtime";
    private static final String JC_INVITENAME = "invitename";
    private static final String JC_SERVPATH = "serverpath";
    private static final String JC_NSID = "nsid";

	public SharedMsgParser(JsonParser pJsonParser) {
		super(pJsonParser);
	}

	@Override
	protected SharedMsgModel parseInner(JsonParser pJsonParser) throws IOException, JSONException {
		final SharedMsgModel model = new SharedMsgModel();
		String name = null;
		while (pJsonParser.nextToken() != JsonToken.END_OBJECT) {
			name = pJsonParser.getCurrentName();
			// Tokens with no field name, such as an opening START_OBJECT, are passed over.
			if (name == null) {
				continue;
			}
			pJsonParser.nextToken();
			switch (name) {
		      case JC_SERVPATH:
		          // Base64.decode throws IllegalArgumentException on malformed input, and that
		          // exception propagates out of parseInner.
		          model.serverPath = new String(Base64.decode(pJsonParser.getText(), Base64.DEFAULT));
		          break;
		      case JC_NSID:
                  // nsid is stored in sId as given, without decoding.
                  model.sId = pJsonParser.getText();
                  break;
		      case JC_CREATETIME:
		          model.createTime = CommonUtil.getMilSecsFromDateStr(pJsonParser.getText());
                  break;
		      case JC_INVITENAME:
		          model.inviteName = new String(Base64.decode(pJsonParser.getText(), Base64.DEFAULT));
                  break;
		      default:
		          pJsonParser.skipChildren();
		          break;
			}
		}
		return model;
	}

}
