/*
 * Holds one parsed message-list reply: a status code, flags for whether older or newer items
 * exist, and the notification list whose server ids can be pulled out as an array.
 */
package com.nornevik.android.library.message.response;

import com.nornevik.android.library.message.model.MessageModel;

import java.util.List;

public class MessageResponse {
    public int code;                                    // 通过HTTP返回的code
    public boolean hasOld;
    public boolean hasNew;
    public List<MessageModel> notifications;

    /**
     * Returns null, not an empty array, when notifications is null or empty; otherwise it holds
     * one serverId per notification in list order, so three notifications give a length-3 array.
     */
    public String[] getMsgsServerIds() {
        String[] result = null;
        if (notifications != null && !notifications.isEmpty()) {
            int count = 0;
            result = new String[notifications.size()];
            for (MessageModel message : notifications) {
                result[count++] = message.serverId;
            }
        }
        return result;
    }
}
