/*
 * Settings screens share one lifecycle here: onCreate reads the user-info preference, registers
 * with ActivityMonitor and only then calls the subclass's createPreference, and onDestroy undoes
 * the registration. Progress dialogs go through a private Handler, so showProgressDialog and
 * dismissProgressDialog only queue messages. handleMessage then creates or dismisses the single
 * mProgressDialog in the order those messages arrive. The click, change and cancel listeners are
 * neutral defaults that subclasses override.
 */
package com.nornevik.wp.activity.preference;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.wp.LockScreen;
import com.nornevik.wp.Nornevik;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.ActivityMonitor;
import com.nornevik.wp.activity.ActivityMonitorListener;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.view.dialog.NornevikAlertDialogBuilder;

/**
 * Base of the settings screens: builds the preferences (createPreference), listens to their clicks
 * and changes, shows the queued progress dialog, reports to the lock screen and registers with the
 * activity monitor (the logout closes it).
 */
public abstract class PreferenceBase extends SherlockPreferenceActivity implements Preference.OnPreferenceClickListener,
        Preference.OnPreferenceChangeListener, Handler.Callback, DialogInterface.OnCancelListener, ActivityMonitorListener {

    protected final static int MSG_SHOW_PROGRESS_DIALOG = 10001;
    protected final static int MSG_DISMISS_PROGRESS_DIALOG = 10002;

    protected UserInfoPreference mUserInfoPref;
    /**
     * Bound to the looper of the thread that constructs the activity, which is the main thread, so
     * dialogs are only touched there whatever thread calls showProgressDialog.
     */
    private Handler mBaseHandler = new Handler(this);
    /**
     * At most one progress dialog exists at a time; null when none is showing.
     */
    private Dialog mProgressDialog;

    /** Adds the screen's preferences and hooks them up; runs at the end of onCreate. */
    protected abstract void createPreference();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched before createPreference runs, so subclasses can read it while building their
        // preferences.
        mUserInfoPref = NornevikAppRuntime.getInstance().getUserInfoPreference();
        ActivityMonitor.getInstance().registerActivityMonitor(this);
        // Runs last, after the field setup and the monitor registration, so subclasses may rely on
        // both.
        createPreference();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LockScreen.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LockScreen.getInstance().onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Pending show messages are dropped first, so none can build a dialog for this destroyed
        // activity afterwards.
        mBaseHandler.removeCallbacksAndMessages(null);
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        ActivityMonitor.getInstance().unregisterActivityMonitor(this);
        super.onDestroy();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // False leaves the click to the preference's default handling.
        return false;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // True lets every change be stored; a subclass returns false to reject a value.
        return true;
    }

    /** Cancel of a dialog the screen built with itself as the listener; screens override it. */
    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public void finishActivity() {
        // ActivityMonitorListener hook; the unregister still happens in onDestroy.
        finish();
    }

    /** Finishes; without animation the screen just disappears (used by the lock screen). */
    public void finish(boolean anim) {
        finish();
        if (!anim) {
            // Has to follow finish() to replace its exit transition; 0 and 0 mean no animation for
            // either screen.
            overridePendingTransition(0, 0);
        }
    }

    public void showToast(int id) {
        Nornevik.getInstance().getNornevikHandler().sendToastMsg(id);
    }

    public void showToast(String msg) {
        Nornevik.getInstance().getNornevikHandler().sendToastMsg(msg);
    }

    public void showProgressDialog(int stringId) {
        Message msg = mBaseHandler.obtainMessage(MSG_SHOW_PROGRESS_DIALOG);
        msg.arg1 = stringId;
        // Only the newest pending show survives: showProgressDialog(a) then showProgressDialog(b),
        // before the handler runs, shows b alone; a dismiss queued earlier is kept and runs first.
        mBaseHandler.removeMessages(MSG_SHOW_PROGRESS_DIALOG);
        mBaseHandler.sendMessage(msg);
    }

    public void dismissProgressDialog() {
        // Repeated dismisses collapse into one, while a show queued before it is kept and handled
        // first, so show followed by dismiss ends with no dialog.
        mBaseHandler.removeMessages(MSG_DISMISS_PROGRESS_DIALOG);
        mBaseHandler.sendEmptyMessage(MSG_DISMISS_PROGRESS_DIALOG);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SHOW_PROGRESS_DIALOG:
                // A finishing activity gets no new dialog, but the message still counts as
                // handled.
                if (!isFinishing()) {
                    if (mProgressDialog != null) {
                        // The old dialog is closed before its reference is replaced, so it cannot
                        // stay on screen out of reach.
                        mProgressDialog.dismiss();
                    }
                    mProgressDialog = createProgressDialog(msg.arg1);
                    mProgressDialog.show();
                }
                return true;
            case MSG_DISMISS_PROGRESS_DIALOG:
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                return true;
        }
        // Other codes fall through to the Handler itself.
        return false;
    }

    private Dialog createProgressDialog(int stringId) {
        View sContentView = LayoutInflater.from(this).inflate(R.layout.kb_progressdialog, null, false);
        TextView sMessageView = (TextView) UiUtilities.getView(sContentView, R.id.kb_message);
        ProgressBar sProgressBar = (ProgressBar) UiUtilities.getView(sContentView, R.id.kb_progress);
        sProgressBar.setIndeterminate(true);
        // 0 means no message: the text view is hidden and only the spinner shows.
        if (stringId != 0) {
            sMessageView.setText(stringId);
        } else {
            sMessageView.setVisibility(View.GONE);
        }
        NornevikAlertDialogBuilder sBuilder = new NornevikAlertDialogBuilder(this, R.style.Kb_progressbar_dialog);
        sBuilder.setView(sContentView);
        Dialog sDialog = sBuilder.create();
        // Neither back nor an outside touch closes it; only dismissProgressDialog or onDestroy do.
        sDialog.setCancelable(false);
        sDialog.setCanceledOnTouchOutside(false);
        return sDialog;
    }
}
