/*
 * Watches the message content URI and its descendants through one shared observer, and relays
 * changes as an app-wide broadcast without delay. getInstance builds the observer lazily around a
 * MyHandler. onChange replaces any queued MSG_MESSAGEBOX_CHANGE with a fresh one, and
 * handleMessage sends ACTION_BROADCAST_MESSAGEBOXCHANGE through the application context.
 */
package com.nornevik.android.library.legacy.contentobserver;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;

import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.cloud.log.Log;

public class MessageBoxObserver extends ContentObserver {
    public static final String ACTION_BROADCAST_MESSAGEBOXCHANGE = "com.nornevik.broadcast.messageboxchange";

    private static final String TAG = MessageBoxObserver.class.getName();

    /**
     * This is the same value as MediaObserver's message code, but each class posts to its own
     * MyHandler, so the two never collide.
     */
    private static final int MSG_MESSAGEBOX_CHANGE = 10001;

    private Handler mHandler;

    private static MessageBoxObserver mInstance;

    /**
     * @param handler
     *            The handler to run {@link #onChange} on.
     */
    public MessageBoxObserver(Handler handler) {
        super(handler);

        mHandler = handler;

    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Log.info(TAG, "selfChange=" + selfChange);
        // Removing the queued message first collapses changes that arrive before the handler
        // processes it. For example, three onChange calls that run back to back before the message
        // is handled still give one broadcast.
        mHandler.removeMessages(MSG_MESSAGEBOX_CHANGE);
        mHandler.sendEmptyMessage(MSG_MESSAGEBOX_CHANGE);
    }

    public static MessageBoxObserver getInstance() {
        if (mInstance == null) {
            // The no-argument Handler constructor needs a Looper on the calling thread, so the
            // first call must come from such a thread.
            mInstance = new MessageBoxObserver(new MyHandler());
        }
        return mInstance;
    }

    public static void register(Context ctx) {
        Log.info(TAG, "register");
        getInstance();
        // Unregistering first keeps repeated register calls from stacking a second registration.
        ctx.getContentResolver().unregisterContentObserver(mInstance);
        ctx.getContentResolver().registerContentObserver(NornevikContent.Message.CONTENT_URI, true, mInstance);
    }

    public static void unregister(Context ctx) {
        getInstance();
        ctx.getContentResolver().unregisterContentObserver(mInstance);
    }

    static class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_MESSAGEBOX_CHANGE:
                Log.info(TAG, "MSG_MESSAGEBOX_CHANGE");
                Intent sIntent = new Intent(ACTION_BROADCAST_MESSAGEBOXCHANGE);
                NorneVikApp.getInstance().getApplicationContext().sendBroadcast(sIntent);
                break;
            }
        }
    }
}
