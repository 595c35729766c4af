/*
 * Parses one shared-message JSON object into a SharedMsgModel. The loop has the same structure as
 * MessageParser: for each named field it steps to the value and copies it. serverpath and
 * invitename arrive Base64-encoded and are decoded into strings, nsid becomes sId, and createtime
 * is converted to milliseconds by CommonUtil. Unknown fields are skipped whole.
 */
package com.nornevik.android.library.message.model;

import android.util.Base64;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.android.library.common.parser.AbstractParser;
import com.nornevik.android.library.util.CommonUtil;

import java.io.IOException;

import org.json.JSONException;

public class SharedMsgParser extends AbstractParser<SharedMsgModel> {

    private static final String JC_CREATETIME  = "createtime";
    private static final String JC_INVITENAME   = "invitename";
    private static final String JC_SERVPATH    = "serverpath";
    private static final String JC_NSID = "nsid";

    public SharedMsgParser(JsonParser pParser) {
        super(pParser);
    }

    @Override
    protected SharedMsgModel parseInner(JsonParser parser) throws IOException, JSONException {
        SharedMsgModel resultNode = new SharedMsgModel();

        // Runs until the object's END_OBJECT. Tokens with no name, such as the opening brace, are
        // skipped by the null check below.
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            String name = parser.getCurrentName();
            if (name == null) {
                continue;
            }
            parser.nextToken();
            switch (name) {
                case JC_SERVPATH :
                    // Base64.decode throws IllegalArgumentException on malformed input, and
                    // nothing here catches it. new String uses the platform's default charset to
                    // turn the bytes into text.
                    String path = new String(Base64.decode(parser.getText(), Base64.DEFAULT));
                    resultNode.serverPath = path;
                    break;
                // The server's "nsid" field fills the model's sId.
                case JC_NSID :
                    resultNode.sId = parser.getText();
                    break;
                case JC_INVITENAME :
                    String inviteNameBase64 = parser.getText();
                    String inviteName = new String(Base64.decode(inviteNameBase64, Base64.DEFAULT));
                    resultNode.inviteName = inviteName;
                    break;
                case JC_CREATETIME :
                    String dateStr = parser.getText();
                    resultNode.createTime = CommonUtil.getMilSecsFromDateStr(dateStr);
                    break;
                default :
                    parser.skipChildren();
                    break;
            }
        }

        return resultNode;
    }
}
