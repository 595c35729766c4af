/*
 * Holds one decoded message-list reply: a status code, the notifications, and flags that tell
 * whether newer or older messages remain.
 */
package com.nornevik.android.library.model.message.response;

import com.nornevik.android.library.model.message.MessageModel;

import java.util.List;

public class MessageResponse {
    public int code;
    
    public List<MessageModel> notifications;
    
    public boolean hasNew;
    
    public boolean hasOld;


    /**
     * Returns the server ids in list order. A null or empty list yields null rather than an empty
     * array.
     */
    public String[] getMsgsServerIds() {
        String[] ids = null;
        if(notifications != null && !notifications.isEmpty()) {
            ids = new String[notifications.size()];
            int i = 0;
            for(MessageModel msg: notifications) {
                ids[i++] = msg.serverId;
            }
        }
        return ids;
    }
}
