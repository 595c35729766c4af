/*
 * Relays changes under the message content URI, descendants included, as an app-wide
 * ACTION_BROADCAST_MESSAGEBOXCHANGE broadcast. One lazily created instance is shared by register
 * and unregister; its onChange posts at once to MyHandler, which sends the broadcast through the
 * application context.
 */
package com.nornevik.lib.contentobserver;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;

import com.nornevik.cloud.log.Log;
import com.nornevik.lib.NorneVikApp;
import com.nornevik.lib.provider.NornevikContent;

/**
 * 消息盒子监听器 
 */
public class MessageBoxObserver extends ContentObserver {
    public static final String ACTION_BROADCAST_MESSAGEBOXCHANGE = "com.nornevik.broadcast.messageboxchange";
    
    private static final String TAG = MessageBoxObserver.class.getName();

    /**
     * Sharing MediaObserver's code causes no clash, as each class posts only to its own handler.
     */
    private static final int MSG_MESSAGEBOX_CHANGE = 10001;
    private static MessageBoxObserver mInstance;

    private Handler mHandler;

    /**
     * 构造函数 
     * @param handler
     */
    public MessageBoxObserver(Handler handler) {
        super(handler);
        mHandler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Log.info(TAG, "selfChange=" + selfChange);
        // Removing a message that is still queued means several notifications handled before the
        // handler reaches it produce one broadcast instead of one each, with no delay added.
        mHandler.removeMessages(MSG_MESSAGEBOX_CHANGE);
        mHandler.sendEmptyMessage(MSG_MESSAGEBOX_CHANGE);
    }
    
    /**
     * 获取操作
     * @return
     */
    public static MessageBoxObserver getInstance() {
        if (mInstance == null) {
            // The handler binds to the Looper of the thread making the first call.
            mInstance = new MessageBoxObserver(new MyHandler());
        }
        return mInstance;
    }
    
    /**
     * 注册
     */
    public static void register(Context context)
    {
        Log.info(TAG, "register");
        getInstance();
        // Unregistering first keeps repeated register calls from stacking registrations.
        context.getContentResolver().unregisterContentObserver(mInstance);
        context.getContentResolver().registerContentObserver(
                NornevikContent.Message.CONTENT_URI, true, mInstance);
    }

    /**
     * 释放
     */
    public static void unregister(Context context) {
        getInstance();
        context.getContentResolver().unregisterContentObserver(mInstance);
    }
    
    static class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_MESSAGEBOX_CHANGE:
                Log.info(TAG, "MSG_MESSAGEBOX_CHANGE");
                NorneVikApp.getInstance().getApplicationContext().sendBroadcast(new Intent(ACTION_BROADCAST_MESSAGEBOXCHANGE));
                break;
            }
        }
    }
}
