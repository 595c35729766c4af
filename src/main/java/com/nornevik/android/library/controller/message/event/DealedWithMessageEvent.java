/*
 * Event carrying a success flag, passed up to CommonEvent, plus an integer type supplied at
 * construction.
 */
package com.nornevik.android.library.controller.message.event;

import com.nornevik.android.library.controller.common.CommonEvent;

public class DealedWithMessageEvent extends CommonEvent {

    public int mType;

    public DealedWithMessageEvent(boolean success, int type) {
        super(success);
        mType = type;
    }
}
