/*
 * Relays message box outcomes. Callers report load or handling results, which are stored in fields
 * and then posted as events built from those fields. The two @Produce methods give the last stored
 * outcomes to newly registered subscribers, but only if the instance is registered on the bus,
 * which getsInstance does not do. The class also sends a system broadcast of inserted ids and
 * posts a list refresh signal.
 */
package com.nornevik.android.library.controller.message;

import android.content.Context;
import android.content.Intent;

import com.nornevik.android.library.controller.message.event.DealedWithMessageEvent;
import com.nornevik.android.library.controller.message.event.GotMessagesEvent;
import com.nornevik.android.library.controller.message.event.RefreshListEvent;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.legacy.NorneVikApp;
import com.squareup.otto.Produce;

/*
 * 本类，处理文件消息盒子的操作
 * (Handle with file message box here)
 *
 * */
public class MessageController {

    public static final String ACTION_BROADCAST_MESSAGEBOXCHANGE = "com.nornevik.broadcast.messageboxchange";
    public static final String KEY_INSERTED_SHARED ="insertedShared";

    private static MessageController sInstance;

    private boolean mGetMsgSuccess;
    private boolean mDelMsgSuccess;
    private int mDealType;

    /**
     * The context is accepted but not kept.
     */
    private MessageController(Context pContext){}

    public static synchronized MessageController getsInstance(){
        if (sInstance == null) {
            sInstance = new MessageController(NorneVikApp.getInstance().getApplicationContext());
        }
        return sInstance;
    }

    /**
     * The value is stored before posting because onMessageGotDone reads the field. In the opposite
     * order, the post would carry the previous outcome.
     */
    public void sendLoadMessageDoneEvent(boolean pSuccess) {
        mGetMsgSuccess = pSuccess;
        NornevikAppRuntime.getInstance().getBus().post(onMessageGotDone());
    }

    @Produce
    public GotMessagesEvent onMessageGotDone(){
        return new GotMessagesEvent(mGetMsgSuccess);
    }

    /**
     * pType passes unchanged into DealedWithMessageEvent; no meaning is given to its values here.
     */
    public void sendDealWithMessageDoneEvent(boolean pSuccess, int pType) {
        mDelMsgSuccess = pSuccess;
        mDealType = pType;
        NornevikAppRuntime.getInstance().getBus().post(onMessageDealDone());
    }

    @Produce
    public DealedWithMessageEvent onMessageDealDone(){
        return new DealedWithMessageEvent(mDelMsgSuccess, mDealType);
    }

    /**
     * The ids travel as a String array extra under KEY_INSERTED_SHARED. Receivers must listen for
     * ACTION_BROADCAST_MESSAGEBOXCHANGE.
     */
    public void sendMsgBroadcast(String[] pIds) {
        Intent intent = new Intent(ACTION_BROADCAST_MESSAGEBOXCHANGE);
        intent.putExtra(KEY_INSERTED_SHARED, pIds);
        NorneVikApp.getInstance().getApplicationContext().sendBroadcast(intent);
    }

    /**
     * Each call posts a new event and stores nothing, so there is no producer for late
     * subscribers.
     */
    public void sendRefreshNeededEvent() {
        NornevikAppRuntime.getInstance().getBus().post(new RefreshListEvent());
    }
}
