/*
 * Turns the outcomes of message loading and shared-message handling into bus events and system
 * broadcasts, all through one lazily created instance. Each send method stores its outcome in
 * fields and then posts the event built by the matching producer method. Because of this, the
 * producer also hands the latest outcome to subscribers that register later.
 */
package com.nornevik.android.library.message.controller;

import android.content.Context;
import android.content.Intent;

import com.nornevik.android.library.EventBus;
import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.message.event.DealedWithMessageEvent;
import com.nornevik.android.library.message.event.GotMessagesEvent;
import com.nornevik.android.library.message.event.RefreshListEvent;
import com.squareup.otto.Produce;

public class MessageController {

    public static final String ACTION_BROADCAST_MESSAGEBOXCHANGE = "com.nornevik.broadcast.messageboxchange";

    public static final String KEY_INSERTED_SHARED = "insertedShared";

    private static MessageController sInstance;

    /**
     * These fields keep the last reported outcome so the producer methods can rebuild the event at
     * any time.
     */
    private boolean mGetMsgSuccess;
    private boolean mDelMsgSuccess;
    private int mDealType;

    private MessageController(Context pContext) {

    }

    /**
     * Synchronized so that concurrent first calls build only one instance; the application context
     * comes from the app singleton.
     */
    public static synchronized MessageController getsInstance() {
        if (sInstance == null) {
            sInstance = new MessageController(NorneVikApp.getInstance().getApplicationContext());
        }
        return sInstance;
    }

    public void sendLoadMessageDoneEvent(boolean pSuccess) {
        mGetMsgSuccess = pSuccess;
        EventBus.getInstance().post(onMessageGotDone());
    }

    /**
     * Otto calls this producer when a subscriber for this event registers; before any load has
     * finished, it reports false.
     */
    @Produce
    public GotMessagesEvent onMessageGotDone() {
        return new GotMessagesEvent(mGetMsgSuccess);
    }

    /**
     * pType is stored next to the success flag, so a late subscriber learns which action finished.
     */
    public void sendDealWithMessageDoneEvent(boolean pSuccess, int pType) {
        mDelMsgSuccess = pSuccess;
        mDealType = pType;
        EventBus.getInstance().post(onMessageDealDone());
    }

    @Produce
    public DealedWithMessageEvent onMessageDealDone() {
        return new DealedWithMessageEvent(mDelMsgSuccess, mDealType);
    }

    /**
     * Receivers read the ids as a String array extra under KEY_INSERTED_SHARED.
     */
    public void sendMsgBroadcast(String[] pIds) {
        Intent intent = new Intent(ACTION_BROADCAST_MESSAGEBOXCHANGE);
        intent.putExtra(KEY_INSERTED_SHARED, pIds);
        NorneVikApp.getInstance().getApplicationContext().sendBroadcast(intent);
    }

    /**
     * Carries no payload; the event itself is the signal.
     */
    public void sendRefreshNeededEvent() {
        EventBus.getInstance().post(new RefreshListEvent());
    }
}
