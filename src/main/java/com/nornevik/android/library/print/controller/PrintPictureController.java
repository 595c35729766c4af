/*
 * Keeps one application-wide controller that, when told print-picture data has changed, posts a
 * PrintPictureDataChangeEvent on the EventBus from the main thread. The instance is built lazily
 * from the app's application context and registers itself with the EventBus as it is built.
 */
package com.nornevik.android.library.print.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nornevik.android.library.EventBus;
import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.print.event.PrintPictureDataChangeEvent;

public class PrintPictureController {

    private static PrintPictureController sInstance;

    private Context mContext;
    private Handler mHandler;

    private PrintPictureController(Context context) {
        mContext = context;
        // Bound to the main looper, so posted work runs on the main thread whichever thread calls
        // notifyPrintPictureDataChange.
        mHandler = new Handler(Looper.getMainLooper());
        EventBus.getInstance().register(this);
    }


    public synchronized static PrintPictureController getInstance() {
        if (sInstance == null) {
            sInstance = new PrintPictureController(NorneVikApp.getInstance().getApplicationContext());
        }
        return sInstance;
    }

    public void notifyPrintPictureDataChange() {
        // Returns at once; the event is posted later on the main thread, so callers never see it
        // sent synchronously.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getInstance().post(new PrintPictureDataChangeEvent());
            }
        });
    }


}
