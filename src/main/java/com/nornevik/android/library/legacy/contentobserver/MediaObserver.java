/*
 * Watches external image and video media through one shared observer, and turns a burst of changes
 * into a single delayed app-wide broadcast. getInstance builds the observer lazily around a
 * MyHandler. onChange reschedules MSG_MEDIA_CHANGE on that handler, and handleMessage sends
 * ACTION_BROADCAST_MEDIACHANGE through the application context.
 */
package com.nornevik.android.library.legacy.contentobserver;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.cloud.log.Log;

public class MediaObserver extends ContentObserver {
    public static final String ACTION_BROADCAST_MEDIACHANGE = "com.nornevik.broadcast.mediachange";

    private static final String TAG = MediaObserver.class.getName();

    private static final int MSG_MEDIA_CHANGE = 10001;

    private Handler mHandler;

    private static MediaObserver mInstance;

    /**
     * @param handler
     *            The handler to run {@link #onChange} on.
     */
    public MediaObserver(Handler handler) {
        super(handler);

        mHandler = handler;

    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Log.info(TAG, "selfChange=" + selfChange);
        // Dropping the pending message before queuing a new one debounces the changes. Changes at
        // 0 s, 2 s and 4 s produce one broadcast at about 9 s, five seconds after the last.
        mHandler.removeMessages(MSG_MEDIA_CHANGE);
        mHandler.sendEmptyMessageDelayed(MSG_MEDIA_CHANGE, 5000);
    }

    public static MediaObserver getInstance() {
        if (mInstance == null) {
            // The no-argument Handler constructor binds to the calling thread's Looper and throws
            // if that thread has none, so the first call needs a Looper thread.
            mInstance = new MediaObserver(new MyHandler());
        }
        return mInstance;
    }

    public static void register(Context ctx) {
        Log.info(TAG, "register");
        getInstance();
        ctx.getContentResolver().unregisterContentObserver(mInstance);
        // With notifyForDescendants false, only notifications sent for these exact URIs or their
        // ancestors arrive. Notifications sent only for individual item URIs beneath them do not.
        ctx.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false,
                mInstance);
        ctx.getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false, mInstance);
    }

    public static void unregister(Context ctx) {
        getInstance();
        // A single unregister call removes the observer from both media URIs.
        ctx.getContentResolver().unregisterContentObserver(mInstance);
    }

    static class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_MEDIA_CHANGE:
                Log.info(TAG, "MSG_MEDIA_CHANGE");
                Intent sIntent = new Intent(ACTION_BROADCAST_MEDIACHANGE);
                NorneVikApp.getInstance().getApplicationContext().sendBroadcast(sIntent);
                break;
            }
        }
    }
}
