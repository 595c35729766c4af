/*
 * Keeps one process-wide instance that, once init has run, sits in front of whatever default
 * handler was installed before it. On a crash it logs the trace, appends it to crash.log and then
 * delegates to that earlier handler.
 */
package com.nornevik.android.library.legacy.util;

import android.content.Context;

import com.nornevik.cloud.log.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Process-wide handler for uncaught exceptions: writes the stack trace to crash.log in the app's
 * files folder and to the log, then hands the exception on to the handler that was there before.
 */
public class CrashExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashExceptionHandler";

    private static CrashExceptionHandler sInstance;

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private Context mContext;

    private CrashExceptionHandler() {
    }

    public static synchronized CrashExceptionHandler getInstance() {
        if (sInstance == null) {
            sInstance = new CrashExceptionHandler();
        }
        return sInstance;
    }

    public void init(Context context) {
        mContext = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second init must not record this handler as its own predecessor, or uncaughtException
        // would call itself without end; the check keeps the first handler it captured.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.error(TAG, "uncaught exception in " + thread.getName(), ex);
        try {
            // Opens the file in append mode, so each crash adds a timestamped entry after the
            // earlier ones; any failure here, including a null mContext, is caught and only
            // logged.
            PrintWriter pw = new PrintWriter(new FileWriter(new File(mContext.getFilesDir(), "crash.log"), true));
            pw.println(System.currentTimeMillis() + " " + thread.getName());
            ex.printStackTrace(pw);
            pw.close();
        } catch (Exception e) {
            Log.error(TAG, "write crash.log", e);
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
