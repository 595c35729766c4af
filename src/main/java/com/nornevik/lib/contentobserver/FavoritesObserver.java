/*
 * Turns changes under the favorites content URI, descendants included, into an app-wide
 * ACTION_FAVORITES_CHANGE broadcast. register and unRegister act on one lazily built shared
 * instance, whose onChange posts a message to its MyHandler, and that handler sends the broadcast
 * through the application context.
 */
package com.nornevik.lib.contentobserver;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;

import com.nornevik.lib.NorneVikApp;
import com.nornevik.lib.provider.NornevikContent;

public class FavoritesObserver extends ContentObserver {
    public static final String ACTION_FAVORITES_CHANGE = "com.nornevik.broadcast.favoriteschange";
    private static FavoritesObserver mInstance;

    private Handler mHandler;

    public static FavoritesObserver getInstance() {
        if (mInstance == null) {
            // A Handler built without a Looper binds to the calling thread's Looper, so the first
            // getInstance call must come from a thread that has one.
            mInstance = new FavoritesObserver(new MyHandler());
        }
        return mInstance;
    }

    public static void register(Context context) {
        // Unregistering first keeps a repeated register call from leaving two registrations of the
        // same observer.
        context.getContentResolver().unregisterContentObserver(getInstance());
        context.getContentResolver().registerContentObserver(
                NornevikContent.Favorites.CONTENT_URI, true, getInstance());
    }

    public static void unRegister(Context context) {
        context.getContentResolver().unregisterContentObserver(getInstance());
    }

    public FavoritesObserver(Handler handler) {
        super(handler);
        mHandler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Nothing is coalesced here: each notification queues its own message and so produces its
        // own broadcast.
        mHandler.sendEmptyMessage(MyHandler.MESSAGE_DATA_CHANGE);
    }

    static class MyHandler extends Handler {
        public static final int MESSAGE_DATA_CHANGE = 1;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_DATA_CHANGE:
                Intent sIntent = new Intent(ACTION_FAVORITES_CHANGE);
                NorneVikApp.getInstance().getApplicationContext()
                        .sendBroadcast(sIntent);
                break;
            }
        }

    }

}
