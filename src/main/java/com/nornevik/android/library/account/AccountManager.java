/*
 * Holds an application-wide account helper that listens on the shared EventBus, logs in again
 * automatically for a fixed set of error codes, and forwards events to the bus on the main thread.
 * Each instance registers itself in its constructor, and shutdown unregisters it.
 */
package com.nornevik.android.library.account;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nornevik.android.library.EventBus;
import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.util.Common;

public class AccountManager {

    private static AccountManager sInstance;

    private Context mAppContext;
    private Handler mMainHandler;

    /**
     * Lazily creates the shared instance from the application context; synchronized so that
     * concurrent first calls build only one.
     */
    public static synchronized AccountManager getInstance() {
        if (sInstance == null) {
            sInstance = new AccountManager(NorneVikApp.getInstance().getApplicationContext());
        }

        return sInstance;
    }

    public AccountManager(Context pAppContext) {
        mAppContext = pAppContext;

        mMainHandler = new Handler(Looper.getMainLooper());

        EventBus.getInstance().register(this);
    }

    public void start() {

    }

    public void shutdown() {
        EventBus.getInstance().unregister(this);
    }

    // Account error codes handled here all trigger an automatic re-login.
    public boolean processAccountError(int pErrorCode) {
        boolean signalDone = false;
        // Six codes call Common.autoLogin and return true; any other code does nothing and returns
        // false.
        switch (pErrorCode) {
            case 10203:
            case 10204:

                Common.autoLogin();
                signalDone = true;
                break;
            case 10301:

                Common.autoLogin();
                signalDone = true;
                break;
            case 10302:
            case 10303:
            case 10304:

                Common.autoLogin();
                signalDone = true;
                break;
        }

        return signalDone;
    }

    public void postEvent(final Object pEvent) {
        // Posting through a main-looper Handler makes subscribers run on the main thread even when
        // called from a background thread.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getInstance().post(pEvent);
            }
        });
    }
}
