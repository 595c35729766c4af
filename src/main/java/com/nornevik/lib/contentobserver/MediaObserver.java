/*
 * Watches the external image and video MediaStore tables and, once changes stop for five seconds,
 * sends an app-wide ACTION_BROADCAST_MEDIACHANGE broadcast. register and unregister work on one
 * lazily created instance; its onChange reschedules a delayed message on MyHandler, which sends
 * the broadcast through the application context.
 */
package com.nornevik.lib.contentobserver;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.nornevik.cloud.log.Log;
import com.nornevik.lib.NorneVikApp;

/**
 * 媒体库图片监听器
 */
public class MediaObserver extends ContentObserver {
    public static final String ACTION_BROADCAST_MEDIACHANGE = "com.nornevik.broadcast.mediachange";
    
    private static final String TAG = MediaObserver.class.getName();
    
    private static final int MSG_MEDIA_CHANGE = 10001;
    private static MediaObserver mInstance;

    private Handler mHandler;

    /**
     * 构造函数
     * @param handler
     */
    public MediaObserver(Handler handler) {
        super(handler);
        mHandler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Log.info(TAG, "selfChange=" + selfChange);
        // Dropping the pending message before re-posting restarts the 5000 ms wait, so changes at
        // 0 s, 2 s and 4 s give one broadcast at about 9 s.
        mHandler.removeMessages(MSG_MEDIA_CHANGE);
        //多给载点延迟
        mHandler.sendEmptyMessageDelayed(MSG_MEDIA_CHANGE, 5000);
    }
    
    /**
     * 获取对象
     * @return
     */
    public static MediaObserver getInstance() {
        if (mInstance == null) {
            mInstance = new MediaObserver(new MyHandler());
        }
        return mInstance;
    }
    
    /**
     * 注册
     */
    public static void register(Context context)
    {
        Log.info(TAG, "register");
        // Ensures mInstance is set, since the calls below read the field directly.
        getInstance();
        context.getContentResolver().unregisterContentObserver(mInstance);
        // With false, notifications sent only for a single item URI beneath these tables do not
        // reach this observer.
        context.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, mInstance);
        context.getContentResolver().registerContentObserver(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false, mInstance);
    }

    /**
     * 释放
     */
    public static void unregister(Context context) {
        getInstance();
        // One unregister call drops both URI registrations, because both were made with this same
        // observer.
        context.getContentResolver().unregisterContentObserver(mInstance);
    }
    
    static class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_MEDIA_CHANGE:
                Log.info(TAG, "MSG_MEDIA_CHANGE");
                NorneVikApp.getInstance().getApplicationContext().sendBroadcast(new Intent(ACTION_BROADCAST_MEDIACHANGE));
                break;
            }
        }
    }
}
