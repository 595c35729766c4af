/*
 * Bus event that reports only whether a message load succeeded.
 */
package com.nornevik.android.library.message.event;

import com.nornevik.android.library.common.event.CommonEvent;

public class GotMessagesEvent extends CommonEvent {

    public GotMessagesEvent(boolean pSuccess) {
        super(pSuccess);

    }
}
