/*
 * Turns one JSON message object from a streaming Jackson parser into a MessageModel. parseInner
 * walks the tokens up to the object's closing brace, matches each field name and copies its text
 * value into the model. The nested operator object is walked one level deeper for its uid and
 * name, and the three timestamp fields are converted to milliseconds through CommonUtil. Any other
 * field is passed over with skipChildren, so nested objects or arrays in it cannot knock the loop
 * off the message's own fields.
 */
package com.nornevik.android.library.message.model;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.android.library.common.parser.AbstractParser;
import com.nornevik.android.library.util.CommonUtil;

import java.io.IOException;

import org.json.JSONException;

public class MessageParser extends AbstractParser<MessageModel> {

    private static final String JC_ID           = "id";
    private static final String JC_NAME         = "name";
    private static final String JC_OPERATOR     = "operator";
    private static final String JC_UID          = "uid";

    public MessageParser(JsonParser pParser) {
        super(pParser);
    }

    @Override
    protected MessageModel parseInner(JsonParser parser) throws IOException, JSONException {
        MessageModel resultNode = new MessageModel();

        // The parser starts at or just before the message's START_OBJECT. Each pass lands on one
        // field name and consumes that field's whole value, so the END_OBJECT that stops the loop
        // is the message's own.
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            String name = parser.getCurrentName();
            // Tokens with no current name are skipped, for example the opening START_OBJECT when
            // the parser starts just before it.
            if (name == null) {
                continue;
            }
            // Step from the field name to its value, so getText below returns the value and not
            // the key.
            parser.nextToken();
            switch (name) {
                case JC_ID :
                    resultNode.serverId = parser.getText();
                    break;
                case "h5_url" :
                    resultNode.h5Url = parser.getText();
                    break;
                case "title" :
                    resultNode.title = parser.getText();
                    break;
                case "body" :
                    resultNode.body = parser.getText();
                    break;
                case "type" :
                    resultNode.type = parser.getText();
                    break;
                case "img_url" :
                    resultNode.imgUrl = parser.getText();
                    break;
                case JC_OPERATOR :
                    // A null, scalar or array operator is passed over. skipChildren consumes a
                    // whole array and does nothing for a scalar, so the outer loop resumes at the
                    // next field.
                    if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
                        parser.skipChildren();
                        break;
                    }
                    // This loop stops at the operator object's END_OBJECT, and the outer loop then
                    // continues with the message's next field.
                    while (parser.nextToken() != JsonToken.END_OBJECT) {
                        name = parser.getCurrentName();
                        parser.nextToken();
                        switch (name) {
                            case JC_UID :
                                resultNode.operatorUid = parser.getText();
                                break;
                            case JC_NAME :
                                resultNode.operatorName = parser.getText();
                                break;
                            default :
                                parser.skipChildren();
                                break;
                        }
                    }
                    break;
                // created_at, expired_at and send_at all go through the same CommonUtil
                // conversion, so they must share the format that helper accepts.
                case "created_at" :
                    String dateStr = parser.getText();
                    resultNode.createAt = CommonUtil.getMilSecsFromDateStr(dateStr);
                    break;
                case "expired_at" :
                    dateStr = parser.getText();
                    resultNode.expiredAt = CommonUtil.getMilSecsFromDateStr(dateStr);
                    break;
                case "send_at" :
                    dateStr = parser.getText();
                    resultNode.sendedAt = CommonUtil.getMilSecsFromDateStr(dateStr);
                    break;
                // skipChildren consumes an entire nested object or array, so the next nextToken
                // call is the following field of this message.
                default :
                    parser.skipChildren();
                    break;
            }
        }

        return resultNode;
    }
}
