/*
 * Decides when the app shows its lock screen, from timestamps held in one lazily created instance.
 * Activities report onPause and onResume. While locking is enabled, a screen-off receiver shows
 * the lock activity if the screen goes off within one second of the last pause. On resume, a
 * return within one second of leaving the lock screen finishes the resuming activity. Otherwise
 * the lock activity starts when more than 60 seconds have passed since the last pause, or fewer
 * than 60 since leaving the lock screen, unless the lock activity itself is resuming.
 */
package com.nornevik.wp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.nornevik.wp.activity.ActivityFragmentLoginBase;
import com.nornevik.wp.activity.LockScreenActivity;
import com.nornevik.wp.activity.preference.PreferenceBase;

public class LockScreen {
    private static LockScreen mInstance;

    private long              mPauseTime;

    private long              mExitLockScreenTime;

    private LockMonitor       receiver = null;

    private Context           mContext;

    private boolean           mEnabledLockScreen;

    /**
     * Nornevik.onCreate calls this early, so the instance and its context exist before activities
     * start reporting.
     */
    public static LockScreen getInstance() {
        if (mInstance == null) {
            mInstance = new LockScreen();
        }
        return mInstance;
    }

    /**
     * Holds the application context, not an activity's, so the receiver registered through it is
     * not tied to any one activity.
     */
    LockScreen() {
        mContext = Nornevik.getInstance().getApplicationContext();
    }

    public boolean isLocked() {
        return mEnabledLockScreen;
    }

    /**
     * This time drives both the one-second test in onResume and the 60-second test in
     * checkLockScreen.
     */
    public void exitLockScreen() {
        mExitLockScreenTime = System.currentTimeMillis();
    }

    public void onPause(Activity activity) {
        if (mEnabledLockScreen) {
            mPauseTime = System.currentTimeMillis();
        }
    }

    public void onResume(Activity activity) {
        if (mEnabledLockScreen) {
            long curTime = System.currentTimeMillis();
            // Example: exitLockScreen at time t and a resume at t+400 ms give 400 < 1000, so the
            // resuming activity is finished. The two app base classes use their own finish(false)
            // overload instead of finish().
            if (curTime - mExitLockScreenTime < 1000) {
                if (activity instanceof ActivityFragmentLoginBase) {
                    ((ActivityFragmentLoginBase) activity).finish(false);
                } else if (activity instanceof PreferenceBase) {
                    ((PreferenceBase) activity).finish(false);
                } else {
                    activity.finish();
                }
            } else if (checkLockScreen() &&
                !activity.getClass().getName().equals(LockScreenActivity.class.getName())) {
                // With mPauseTime = t, a resume at t+61000 gives 61000 > 60000, so the lock
                // activity starts; the class-name check stops it from relaunching itself on its
                // own resume.
                startLockScreenActivity();
            } else {
                // Zeroing the exit time closes the 60-second window in checkLockScreen's second
                // test for later resumes.
                mExitLockScreenTime = 0;
            }
        }
    }

    public void onStartActivity(Intent intent) {
        if (intent != null && intent.getComponent() != null) {
            String className = intent.getComponent().getClassName();
            if (className != null && !className.startsWith("com.nornevik.wp")) {
            }
        }
    }

    /**
     * Only a real change acts, so the receiver is registered once when locking turns on and
     * unregistered once when it turns off.
     */
    public void enabledLockScreen(boolean enabled) {
        if (mEnabledLockScreen != enabled) {
            boolean oldValue = mEnabledLockScreen;
            mEnabledLockScreen = enabled;
            if (oldValue) {
                unregisterMonitoringLock();
            } else {
                registerMonitoringLock();
            }
        }
    }

    private boolean checkLockScreen() {
        long curTime = System.currentTimeMillis();
        long mTime = 60000;
        // True if the app was paused longer than 60000 ms, or the lock screen was left less than
        // 60000 ms ago.
        return (curTime - mPauseTime > mTime || curTime - mExitLockScreenTime < mTime);
    }

    private void registerMonitoringLock() {
        if (receiver == null) {
            receiver = new LockMonitor();
            IntentFilter intentfilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            mContext.registerReceiver(receiver, intentfilter);
        }
    }

    private void unregisterMonitoringLock() {
        if (receiver != null) {
            mContext.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private void startLockScreenActivity() {
        if (mEnabledLockScreen) {
            LockScreenActivity.actionLockScreen(mContext);
        }
    }

    /**
     * An inner, non-static class, so it reads the outer instance's mEnabledLockScreen and
     * mPauseTime directly.
     */
    class LockMonitor extends BroadcastReceiver {
        public LockMonitor() {
        }

        @Override
        public void onReceive(final Context context, Intent intent) {
            if (mEnabledLockScreen) {
                long curTime = System.currentTimeMillis();
                long pauseTime = curTime - mPauseTime;
                // A screen-off within one second of the last pause locks at once, without waiting
                // for the 60-second rule on the next resume.
                if (pauseTime < 1000) {
                    startLockScreenActivity();
                }
            }
        }
    }
}
