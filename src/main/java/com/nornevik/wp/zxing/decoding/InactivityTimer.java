/*
 * Uses a one-thread scheduler. Each onActivity cancels the pending task and schedules finish() of
 * the activity 300 seconds later on the UI thread, so only the latest call counts. shutdown
 * cancels that task and stops the scheduler for good.
 */
package com.nornevik.wp.zxing.decoding;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Closes the scan screen after five minutes without a scan, so the camera is not left running.
 */
public final class InactivityTimer {

    private static final int INACTIVITY_DELAY_SECONDS = 5 * 60;

    /**
     * A daemon thread, so it never keeps the process alive on its own.
     */
    private final ScheduledExecutorService mTimer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "InactivityTimer");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Activity mActivity;
    private ScheduledFuture<?> mInactivityFuture;

    public InactivityTimer(Activity activity) {
        mActivity = activity;
        onActivity();
    }

    public void onActivity() {
        // Cancelling first keeps at most one finish pending.
        cancel();
        // After shutdown, schedule would throw RejectedExecutionException. Here the call is
        // skipped instead.
        if (!mTimer.isShutdown()) {
            mInactivityFuture = mTimer.schedule(new Runnable() {
                @Override
                public void run() {
                    // finish is posted to the UI thread because this runs on the timer thread.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.finish();
                        }
                    });
                }
            }, INACTIVITY_DELAY_SECONDS, TimeUnit.SECONDS);
        }
    }

    private void cancel() {
        if (mInactivityFuture != null) {
            // true also interrupts the task if it is already running.
            mInactivityFuture.cancel(true);
            mInactivityFuture = null;
        }
    }

    public void shutdown() {
        cancel();
        mTimer.shutdownNow();
    }
}
