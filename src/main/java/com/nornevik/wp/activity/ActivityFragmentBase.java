/*
 * Gives each subclass screen its connection flag, its resumed flag and one progress dialog driven
 * by mMainHandler messages. The show, refresh and dismiss calls each drop the pending messages of
 * their kind and post a new one; handleMessage then applies them on the main thread in order,
 * creating or dismissing the single Dialog and locking rotation while it shows. onCreate registers
 * with ConnectionMonitor, and onDestroy unregisters, clears the handler queue and dismisses the
 * dialog, so the two must stay paired.
 */
package com.nornevik.wp.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.nornevik.android.library.legacy.conn.ConnectionListener;
import com.nornevik.android.library.legacy.receiver.ConnectionMonitor;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.wp.Nornevik;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.fragment.dialog.KBProgressDialog;
import com.nornevik.wp.activity.fragment.dialog.NornevikDialogFragment;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.view.dialog.NornevikAlertDialogBuilder;

/**
 * Base of the Sherlock fragment screens: connection state, the queued progress dialog (same
 * protocol as fragment.FragmentBase), toasts, dialog ids and screen rotation.
 */
public class ActivityFragmentBase extends SherlockFragmentActivity implements NornevikActivity, ConnectionListener,
        Handler.Callback, ActivityMonitorListener, NornevikDialogFragment.DialogClickListener, KBProgressDialog.Callback {

    /**
     * Subclasses that override handleMessage and pass their own codes on must keep clear of these
     * four values.
     */
    protected final static int MSG_SHOW_PROGRESS_DIALOG = 10001;
    protected final static int MSG_DISMISS_PROGRESS_DIALOG = 10002;
    protected final static int MSG_SHOW_PROGRESS_DIALOG_STRING = 10003;
    protected final static int MSG_REFRESH_PROGRESS_DIALOG_TEXT = 10004;

    protected Context mContext;
    protected boolean mIsPortrait;
    protected boolean mIsConnection;
    protected boolean mResumed;
    /**
     * Created during construction, which the platform runs on the main thread, so every message
     * here is handled on that thread by this class's handleMessage.
     */
    protected Handler mMainHandler = new Handler(this);
    protected ActivityMonitor mActivityBaseController = ActivityMonitor.getInstance();

    /**
     * At most one progress dialog exists; it is non-null from a show message until the next
     * dismiss message or onDestroy.
     */
    private Dialog mProgressDialog;
    /**
     * The text view inside the current dialog; refresh messages are dropped while it is null.
     */
    private TextView mMessageView;
    private DialogInterface.OnKeyListener mOnKeyListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mIsPortrait = getScreenOrientation();
        // Read once here; after that only connectionStateChanged updates it.
        mIsConnection = Common.checkNetWorkState();
        ConnectionMonitor.registerConnectionMonitor(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mResumed = false;
    }

    @Override
    protected void onDestroy() {
        ConnectionMonitor.unregisterConnectionMonitor(this);
        // Dropping the queued messages first keeps a pending show from building a dialog for a
        // destroyed screen.
        mMainHandler.removeCallbacksAndMessages(null);
        if (mProgressDialog != null) {
            // Dismissing here keeps a showing dialog's window from outliving the activity.
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Screens that may be closed by a swipe answer true. This build has no swipe-back layout, so the
     * answer only tells which screens would take it.
     */
    protected boolean checkWrappingSliding() {
        return false;
    }

    public boolean checkResumed() {
        return mResumed;
    }

    @Override
    public boolean getNetworkConnection() {
        return mIsConnection;
    }

    /** True for portrait (any orientation but landscape). */
    @Override
    public boolean getScreenOrientation() {
        return getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void setEnabledScreenRotation(boolean enabled) {
        UiUtilities.setEnabledScreenRotation(enabled, this);
    }

    public void lockScreenRotation(int orientation) {
        setRequestedOrientation(orientation);
    }

    /** Keeps the screen in portrait, e.g. while the keyboard is up on a form. */
    public void closedScreenRotation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void connectionStateChanged(int state) {
        // -1 is the only state counted as disconnected; every other value counts as connected.
        mIsConnection = state != -1;
    }

    @Override
    public void finishActivity() {
        finish();
    }

    /** Finishes; without animation the screen just disappears (used by the lock screen). */
    public void finish(boolean anim) {
        finish();
        if (!anim) {
            // Must follow finish() directly: it applies to the transition that call just started,
            // and (0, 0) removes both of its animations.
            overridePendingTransition(0, 0);
        }
    }

    public void createDialog(int id) {
        NornevikDialogFragment.newInstance(id, null).show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Empty hooks for NornevikDialogFragment; subclasses override the ones they need and tell
     * their dialogs apart by dialogId.
     */
    @Override
    public void onClick(DialogInterface dialog, int dialogId, int which) {
    }

    @Override
    public void onCancel(DialogInterface dialog, int dialogId) {
    }

    @Override
    public void onDismiss(DialogInterface dialog, int dialogId) {
    }

    public void showToast(int id) {
        Nornevik.getInstance().getNornevikHandler().sendToastMsg(id);
    }

    public void showToast(String msg) {
        Nornevik.getInstance().getNornevikHandler().sendToastMsg(msg);
    }

    /** Key listener for the progress dialog while it shows; null lets no key through. */
    public void setmOnKeyListener(DialogInterface.OnKeyListener listener) {
        mOnKeyListener = listener;
    }

    public Dialog getProgressDialog() {
        return mProgressDialog;
    }

    public void showProgressDialog() {
        // 0 means no text: getString0 turns it into null and the dialog hides its text view.
        showProgressDialog(0);
    }

    public void showProgressDialog(int stringId) {
        Message msg = mMainHandler.obtainMessage(MSG_SHOW_PROGRESS_DIALOG);
        msg.arg1 = stringId;
        // Removing the queued show first means a burst of calls shows only the last text; msg was
        // obtained but not yet sent, so the removal does not touch it.
        mMainHandler.removeMessages(MSG_SHOW_PROGRESS_DIALOG);
        mMainHandler.sendMessage(msg);
    }

    public void showProgressDialog(String string) {
        Message msg = mMainHandler.obtainMessage(MSG_SHOW_PROGRESS_DIALOG_STRING);
        msg.getData().putString("message", string);
        mMainHandler.removeMessages(MSG_SHOW_PROGRESS_DIALOG_STRING);
        mMainHandler.sendMessage(msg);
    }

    public void refreshProgressText(String string) {
        Message msg = mMainHandler.obtainMessage(MSG_REFRESH_PROGRESS_DIALOG_TEXT);
        msg.getData().putString("text", string);
        mMainHandler.removeMessages(MSG_REFRESH_PROGRESS_DIALOG_TEXT);
        mMainHandler.sendMessage(msg);
    }

    public void dismissProgressDialog() {
        // Only one pending dismiss is kept, and it still runs after any show queued before it,
        // because messages run in order.
        mMainHandler.removeMessages(MSG_DISMISS_PROGRESS_DIALOG);
        mMainHandler.sendEmptyMessage(MSG_DISMISS_PROGRESS_DIALOG);
    }

    @Override
    public void onProgressDialogCancel() {
        // A cancel goes through the same queued dismiss, so rotation is unlocked as well.
        dismissProgressDialog();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SHOW_PROGRESS_DIALOG:
            case MSG_SHOW_PROGRESS_DIALOG_STRING:
                // A show that arrives after finish() has begun is dropped, so no dialog is
                // attached to a closing window.
                if (isFinishing()) {
                    return true;
                }
                if (mProgressDialog != null) {
                    // A second show replaces the dialog instead of stacking on it, and rotation
                    // stays locked throughout.
                    mProgressDialog.dismiss();
                }
                // Locks the current orientation before showing, so a rotation does not recreate
                // the screen under the running operation.
                setEnabledScreenRotation(false);
                mProgressDialog = createProgressDialog(msg.what == MSG_SHOW_PROGRESS_DIALOG ? getString0(msg.arg1)
                        : msg.getData().getString("message"));
                mProgressDialog.show();
                return true;
            case MSG_DISMISS_PROGRESS_DIALOG:
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                    mMessageView = null;
                    // Unlocks only when a dialog was showing, so a stray dismiss leaves alone a
                    // lock that other code set.
                    setEnabledScreenRotation(true);
                }
                return true;
            case MSG_REFRESH_PROGRESS_DIALOG_TEXT:
                if (mMessageView != null) {
                    // A refresh before the dialog exists, or after it is gone, is dropped rather
                    // than kept for the next dialog.
                    mMessageView.setText(msg.getData().getString("text"));
                }
                return true;
        }
        // false lets the Handler pass any other code on to its own handleMessage.
        return false;
    }

    private String getString0(int stringId) {
        // Resource id 0 is never a valid id, so it stands for "no text".
        return stringId == 0 ? null : getString(stringId);
    }

    private Dialog createProgressDialog(String message) {
        View sContentView = LayoutInflater.from(this).inflate(R.layout.kb_progressdialog, null, false);
        mMessageView = (TextView) UiUtilities.getView(sContentView, R.id.kb_message);
        ProgressBar sProgressBar = (ProgressBar) UiUtilities.getView(sContentView, R.id.kb_progress);
        sProgressBar.setIndeterminate(true);
        if (message != null) {
            mMessageView.setText(message);
        } else {
            // With no message the view is hidden; a later refreshProgressText still sets its text,
            // but the view stays hidden.
            mMessageView.setVisibility(View.GONE);
        }
        NornevikAlertDialogBuilder sBuilder = new NornevikAlertDialogBuilder(this, R.style.Kb_progressbar_dialog);
        sBuilder.setView(sContentView);
        Dialog sDialog = sBuilder.create();
        // Back and outside touches cannot close it; it ends only through a dismiss message or
        // onDestroy.
        sDialog.setCancelable(false);
        sDialog.setCanceledOnTouchOutside(false);
        Window sWindow = sDialog.getWindow();
        WindowManager.LayoutParams slp = sWindow.getAttributes();
        // Dims the screen behind the dialog to 0.8 on the scale from 0 (no dimming) to 1 (black).
        slp.dimAmount = 0.8f;
        sWindow.setAttributes(slp);
        sDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The listener is read on every key press, so one set after the dialog appeared
                // still applies.
                return mOnKeyListener != null && mOnKeyListener.onKey(dialog, keyCode, event);
            }
        });
        return sDialog;
    }
}
