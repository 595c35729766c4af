/*
 * Reads a JSON message reply into a MessageResponse by stepping through Jackson tokens one at a
 * time instead of building a tree. The outer object supplies the status code from either "code" or
 * "ERRNO", and its "data" or "DATA" object supplies the new and old flags and the notification
 * list. Plain notifications are read by a ListParser wrapping a MessageParser. Shared messages are
 * read by a SharedMsgParser, converted to MessageModel and added to the same list. Unknown keys at
 * either level are skipped whole.
 */
package com.nornevik.android.library.message.response;

import com.android.volley.NetworkResponse;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.android.library.common.parser.AbstractParser;
import com.nornevik.android.library.common.parser.ListParser;
import com.nornevik.android.library.message.model.MessageModel;
import com.nornevik.android.library.message.model.MessageParser;
import com.nornevik.android.library.message.model.SharedMsgModel;
import com.nornevik.android.library.message.model.SharedMsgParser;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

public class MessageResponseParser extends AbstractParser<MessageResponse> {

    private static final String JCP_SHAREDLIST = "sharedlist";
    private static final String JC_DATA = "data";
    private static final String JC_NOTIFICATIONS = "notifications";
    private static final String JC_HAS_NEW = "have_new";
    private static final String JC_HAS_OLD = "have_old";
    private static final String JC_CODE = "code";
    /**
     * Upper-case variants of the data and code keys, matched alongside the lower-case ones by the
     * switch below.
     */
    private static final String JC_B_DATA = "DATA";
    private static final String JC_B_ERROR_NO = "ERRNO";

    public MessageResponseParser(NetworkResponse networkResponse) {
        super(networkResponse);
    }

    public MessageResponseParser(JsonParser jsonParser) {
        super(jsonParser);
    }

    @Override
    protected MessageResponse parseInner(JsonParser jsonParser)
            throws IOException, JSONException {
        MessageResponse model = new MessageResponse();
        // Consumes the opening START_OBJECT so the loop's first nextToken lands on the first field
        // name.
        jsonParser.nextToken(); // 第一个是{
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String currentName = jsonParser.getCurrentName();
            // Tokens that carry no field name are passed over without reading a value.
            if (currentName == null) {
                continue;
            }
            // Moves from the field name to its value, so each case below reads or skips that value
            // token.
            jsonParser.nextToken();
            switch (currentName) {
                case JC_CODE:
                    model.code = jsonParser.getIntValue();
                    break;
                case JC_B_ERROR_NO:
                    // ERRNO comes as text and is parsed into the same code field; non-numeric text
                    // throws NumberFormatException out of parseInner.
                    model.code = Integer.parseInt(jsonParser.getText());
                    break;
                case JC_DATA:
                case JC_B_DATA: {
                    // The current token is the data object's START_OBJECT, so this loop reads its
                    // fields until the matching END_OBJECT.
                    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
                        String cName = jsonParser.getCurrentName();
                        if (cName == null) {
                            continue;
                        }
                        jsonParser.nextToken();
                        switch (cName) {
                            case JC_HAS_NEW:
                                model.hasNew = jsonParser.getBooleanValue();
                                break;
                            case JC_HAS_OLD:
                                model.hasOld = jsonParser.getBooleanValue();
                                break;
                            case JC_NOTIFICATIONS:
                                // The list parser and its MessageParser are both built on the same
                                // jsonParser, so the array is consumed from where the stream
                                // stands.
                                ListParser<MessageModel> modelListParser = new ListParser<>(new MessageParser(
                                        jsonParser));
                                model.notifications = modelListParser.parse(jsonParser);
                                break;
                            case JCP_SHAREDLIST:
                                ListParser<SharedMsgModel> msgListParser = new ListParser<SharedMsgModel>(new SharedMsgParser(
                                        jsonParser));
                                List<SharedMsgModel> sharedMsgModels = msgListParser.parse(jsonParser);
                                // Each shared entry is converted and appended to notifications,
                                // after any plain notifications already read. A LinkedList is
                                // created if no notifications key came first, so a null shared
                                // list still leaves an empty, non-null list.
                                if (model.notifications == null) {
                                    model.notifications = new LinkedList<>();
                                }
                                if (sharedMsgModels != null) {
                                    for (SharedMsgModel shared : sharedMsgModels) {
                                        model.notifications.add(shared.convertToMessageModel());
                                    }
                                }
                                // parsing stops after the shared list
                                return model;
                            default:
                                // skipChildren jumps past a nested object or array, and leaves the
                                // position unchanged on a scalar.
                                jsonParser.skipChildren();
                                break;
                        }

                    }
                }

                // Reached once the data object is fully read; the outer loop then goes on to the
                // next top-level key.
                break;

                default:
                    jsonParser.skipChildren();
                    break;
            }
        }
        return model;
    }

}
