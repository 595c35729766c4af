/*
 * Event that carries only a success flag, which the constructor hands to CommonEvent.
 */
package com.nornevik.android.library.controller.message.event;

import com.nornevik.android.library.controller.common.CommonEvent;

public class GotMessagesEvent extends CommonEvent {

    public GotMessagesEvent(boolean success) {
        super(success);
    }
}
