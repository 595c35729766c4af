/*
 * Streams a JSON reply with Jackson into a MessageResponse, accepting either lower-case keys
 * ("code", "data") or upper-case ones ("ERRNO", "DATA"). The outer loop reads the status fields
 * and descends into the data object, whose inner loop fills the two flags and the notification
 * list. Regular notifications are parsed by a MessageParser-backed ListParser. Shared messages are
 * parsed separately, converted to MessageModel and appended to the same list. Fields it does not
 * know are skipped.
 */
package com.nornevik.android.library.model.message.response;

import com.android.volley.NetworkResponse;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.android.library.model.common.AbstractParser;
import com.nornevik.android.library.model.common.ListParser;
import com.nornevik.android.library.model.message.MessageModel;
import com.nornevik.android.library.model.message.MessageParser;
import com.nornevik.android.library.model.message.SharedMsgModel;
import com.nornevik.android.library.model.message.SharedMsgParser;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

public class MessageResponseParser extends AbstractParser<MessageResponse> {
    
    private static final String JCP_SHAREDLIST = "sharedlist";
    
    private static final String JC_DATA = "data";

    private static final String JC_HAS_OLD = "have_old";

    private static final String JC_HAS_NEW = "have_new";

    private static final String JC_CODE = "code";

    private static final String JC_NOTIFICATIONS= "notifications";

    private static final String JC_B_DATA = "DATA";
    
    private static final String JC_B_ERROR_NO = "ERRNO";

    public MessageResponseParser(JsonParser jp){
        super(jp);
    }

    public MessageResponseParser(NetworkResponse networkResponse) {
        super(networkResponse);
    }

    
    @Override
    protected MessageResponse parseInner(JsonParser jp) throws IOException, JSONException{
        MessageResponse mrp = new MessageResponse();

        // Advances onto the opening brace of the root object, so the loop below starts at its
        // first field name.
        jp.nextToken();
        String currentName = null;
        while(jp.nextToken() != JsonToken.END_OBJECT){
            currentName = jp.getCurrentName();
            // Tokens that are not field names report no name and are passed over.
            if(currentName == null){
                continue;
            }
            // Moves from the field name to its value before the value is read.
            jp.nextToken();
            switch(currentName){
                // The upper-case form carries the code as text, so it is parsed from the string.
                // If both keys appear, whichever comes later wins.
                case JC_B_ERROR_NO:
                    mrp.code = Integer.parseInt(jp.getText());
                    break;
                case JC_CODE:
                    mrp.code = jp.getIntValue();
                    break;
                case JC_B_DATA:
                case JC_DATA:
                	// Walks the data object's fields until its closing brace. Breaking out
                	// afterwards resumes the outer loop with the root object's remaining fields.
                	while(jp.nextToken() != JsonToken.END_OBJECT){
                        currentName = jp.getCurrentName();
                        if(currentName == null){
                            continue;
                        }
                        jp.nextToken();
                        switch(currentName){
                            case JC_HAS_NEW:
                                mrp.hasNew = jp.getBooleanValue();
                                break;
                            case JC_HAS_OLD:
                                mrp.hasOld = jp.getBooleanValue();
                                break;
                            case JC_NOTIFICATIONS:
                                ListParser<MessageModel> mp = new ListParser<MessageModel>(new MessageParser(jp));
                                mrp.notifications = mp.parse(jp);
                                break;
                            case JCP_SHAREDLIST:
                            	ListParser<SharedMsgModel> sharedSp = new ListParser<SharedMsgModel>(new SharedMsgParser(jp));
                                List<SharedMsgModel> shareds = sharedSp.parse(jp);
                                // Shared entries go after any regular notifications already
                                // parsed. If none were parsed, a fresh list is created for them.
                                if(mrp.notifications == null) {
                                    mrp.notifications = new LinkedList<MessageModel>();
                                }
                                
                                if(shareds != null) {
                                    for(SharedMsgModel shared: shareds) {
                                        mrp.notifications.add(shared.convertToMessageModel());
                                    }
                                }
                                // parsing ends after the shared list
                                return mrp;
                            default:
                                // skipChildren jumps over a nested object or array value and
                                // leaves a scalar in place, so the next nextToken reaches the
                                // following field.
                                jp.skipChildren();
                                break;
                        }
                	}
                    break;
                default:
                    jp.skipChildren();
                    break;
            }
        }
        return mrp;
    }

}
