/*
 * Watches the favorites content URI and its descendant URIs through one shared observer, and turns
 * every reported change into an app-wide broadcast. getInstance builds that observer lazily around
 * a MyHandler. onChange posts MESSAGE_DATA_CHANGE to that handler, and handleMessage then sends
 * ACTION_FAVORITES_CHANGE through the application context.
 */
package com.nornevik.android.library.legacy.contentobserver;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;

import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.provider.NornevikContent;

public class FavoritesObserver extends ContentObserver {

    private Handler mHandler;

    private static FavoritesObserver mInstance;

    public static FavoritesObserver getInstance() {
        if (mInstance == null) {
            // The no-argument Handler constructor binds to the calling thread's Looper and throws
            // if that thread has none, so the first getInstance call must come from a Looper
            // thread.
            mInstance = new FavoritesObserver(new MyHandler());
        }
        return mInstance;
    }

    public static void register(Context ctx) {
        // Unregistering first means repeated register calls leave a single registration instead of
        // stacking duplicates.
        ctx.getContentResolver().unregisterContentObserver(getInstance());
        ctx.getContentResolver().registerContentObserver(NornevikContent.Favorites.CONTENT_URI, true, getInstance());
    }

    public static void unRegister(Context ctx) {
        ctx.getContentResolver().unregisterContentObserver(getInstance());
    }

    public static final String ACTION_FAVORITES_CHANGE = "com.nornevik.broadcast.favoriteschange";

    public FavoritesObserver(Handler handler) {
        super(handler);
        mHandler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Nothing is delayed and no pending message is removed, so each change reported here
        // yields its own broadcast.
        mHandler.sendEmptyMessage(MyHandler.MESSAGE_DATA_CHANGE);
    }

    static class MyHandler extends Handler {

        public static final int MESSAGE_DATA_CHANGE = 1;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_DATA_CHANGE:
                Intent sIntent = new Intent(ACTION_FAVORITES_CHANGE);
                NorneVikApp.getInstance().getApplicationContext().sendBroadcast(sIntent);
                break;
            }
        }
    }

}
