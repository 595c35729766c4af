/*
 * Bus event for the result of agreeing to or rejecting a shared message, tagged with that action's
 * type.
 */
package com.nornevik.android.library.message.event;

import com.nornevik.android.library.common.event.CommonEvent;

public class DealedWithMessageEvent extends CommonEvent {

    public int mType;

    public DealedWithMessageEvent(boolean pSuccess, int pType) {
        super(pSuccess);
        mType = pType;

    }
}
