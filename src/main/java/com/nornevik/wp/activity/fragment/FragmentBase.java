package com.nornevik.wp.activity.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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

import com.actionbarsherlock.app.SherlockFragment;
import com.nornevik.android.library.legacy.conn.ConnectionListener;
import com.nornevik.android.library.legacy.receiver.ConnectionMonitor;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.wp.Nornevik;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.fragment.dialog.KBProgressDialog;
import com.nornevik.wp.activity.fragment.dialog.NornevikDialogFragment;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.localfile.FileIconHelper;
import com.nornevik.wp.view.dialog.NornevikAlertDialogBuilder;

/**
 * Base fragment that tracks orientation, network state and resumed state, and runs one modal
 * progress dialog at a time. Every show, text update and dismiss request for that dialog is posted
 * to mMainHandler, so the requests run in the order they were sent, on that handler's looper.
 */
public class FragmentBase extends SherlockFragment implements ConnectionListener, Handler.Callback,
        NornevikDialogFragment.DialogClickListener, KBProgressDialog.Callback {
    protected boolean mIsPortrait;
    protected boolean mIsConnection;
    protected boolean mResumed;
    /**
     * Message codes handled by handleMessage; the two show codes differ only in whether the text
     * comes from a string resource id in arg1 or from a String in the message Bundle.
     */
    protected final static int MSG_SHOW_PROGRESS_DIALOG = 10001;
    protected final static int MSG_DISMISS_PROGRESS_DIALOG = 10002;
    protected final static int MSG_SHOW_PROGRESS_DIALOG_STRING = 10003;
    protected final static int MSG_REFRESH_PROGRESS_DIALOG_TEXT = 10004;
    /**
     * Holds the one progress dialog currently shown; mMessageView points at the text view inside
     * it, and the two are always cleared together.
     */
    private Dialog mProgressDialog;
    private TextView mMessageView;
    /**
     * Created when the field is initialized, so it binds to the looper of the thread that
     * constructs the fragment; passing this as the callback sends every message to handleMessage.
     */
    protected Handler mMainHandler = new Handler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileIconHelper.getInstance().clear();
        mIsPortrait = isPort();
        // The network state is read once here; later changes arrive through connectionStateChanged
        // once the registration on the next line takes effect.
        mIsConnection = Common.checkNetWorkState();
        ConnectionMonitor.registerConnectionMonitor(this);
    }

    /**
     * True only between onResume and onPause, so subclasses can skip UI work while the fragment is
     * not in the foreground.
     */
    protected boolean checkResumed() {
        return mResumed;
    }

    @Override
    public void onResume() {
        super.onResume();
        mResumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        mResumed = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any queued show, dismiss or refresh messages so none runs after destruction, then
        // dismisses a dialog still on screen; the unregister call pairs with the registration in
        // onCreate.
        mMainHandler.removeCallbacksAndMessages(null);
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
            mMessageView = null;
        }
        ConnectionMonitor.unregisterConnectionMonitor(this);
    }

    private boolean isPort() {
        final Configuration sConfiguration = getResources().getConfiguration();
        // Any orientation other than landscape, including undefined, counts as portrait.
        return sConfiguration.orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    // Hook for subclasses; does nothing by default.
    public void setEnabledScreenRotation(boolean isEnabled) {
    }

    public Context getNornevikAppContext() {
        // Returns the process-wide application context rather than the activity; it is used for
        // string lookups and for inflating the dialog layout.
        return Nornevik.getInstance().getApplicationContext();
    }

    public String getStringRecource(int id) {
        return getNornevikAppContext().getString(id);
    }

    @Override
    public void connectionStateChanged(int state) {
        // Any state other than -1 is treated as connected.
        mIsConnection = state != -1;
    }

    public void showDialog(int mode, Bundle bundle) {
        // Only the mode and this fragment's tag reach the dialog; bundle is not used. The three
        // empty DialogClickListener methods below are hooks for subclasses to override.
        NornevikDialogFragment sNornevikDialogFragment = NornevikDialogFragment.newInstance(mode, getTag());
        sNornevikDialogFragment.show(getSherlockActivity().getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onClick(DialogInterface dialog, int mode, int which) {

    }

    @Override
    public void onCancel(DialogInterface dialog, int mode) {

    }

    @Override
    public void onDismiss(DialogInterface dialog, int mode) {

    }
	
	/**
     * show toast
     */
    public void showToast(int id) {
        // Delegates to the app-wide handler; this overload takes a string resource id, the next
        // one a literal message.
        Nornevik.getInstance().getNornevikHandler().sendToastMsg(id);
    }

    public void showToast(String msg) {
        Nornevik.getInstance().getNornevikHandler().sendToastMsg(msg);
    }

    public Dialog getProgressDialog() {
        return mProgressDialog;
    }

    public void showProgressDialog() {
        // An id of 0 means no message, and createProgressDialog then hides the text view.
        showProgressDialog(0);
    }

    public void showProgressDialog(int stringId) {
        Message msg = mMainHandler.obtainMessage(MSG_SHOW_PROGRESS_DIALOG);
        msg.arg1 = stringId;
        // Any show request still queued is dropped, so a burst of calls builds one dialog. A
        // request that has already run is not undone; the next one dismisses the earlier dialog
        // before replacing mProgressDialog.
        mMainHandler.removeMessages(MSG_SHOW_PROGRESS_DIALOG);
        mMainHandler.sendMessage(msg);
    }

    public void showProgressDialog(String string) {
        Message msg = mMainHandler.obtainMessage(MSG_SHOW_PROGRESS_DIALOG_STRING);
        // The key "message" must match the key read in handleMessage; a null string hides the text
        // view.
        msg.getData().putString("message", string);
        // Pending requests of this kind are coalesced in the same way as in the resource-id
        // overload, so only the latest one survives.
        mMainHandler.removeMessages(MSG_SHOW_PROGRESS_DIALOG_STRING);
        mMainHandler.sendMessage(msg);
    }

    public void refreshProgressText(String string) {
        Message msg = mMainHandler.obtainMessage(MSG_REFRESH_PROGRESS_DIALOG_TEXT);
        // The new text shows only while a dialog still holds mMessageView; otherwise it is
        // dropped. For a dialog shown with id 0, the view is GONE, so the text is set but stays
        // hidden.
        msg.getData().putString("text", string);
        mMainHandler.removeMessages(MSG_REFRESH_PROGRESS_DIALOG_TEXT);
        mMainHandler.sendMessage(msg);
    }

    public void dismissProgressDialog() {
        Message msg = mMainHandler.obtainMessage(MSG_DISMISS_PROGRESS_DIALOG);
        // Pending dismisses are coalesced, but show and dismiss share one queue. For example,
        // showProgressDialog() followed by dismissProgressDialog() shows the dialog and then
        // dismisses it.
        mMainHandler.removeMessages(MSG_DISMISS_PROGRESS_DIALOG);
        mMainHandler.sendMessage(msg);
    }

    @Override
    public void onProgressDialogCancel() {
        // Cancelling through KBProgressDialog.Callback takes the same queued dismiss path as
        // dismissProgressDialog.
        Message msg = mMainHandler.obtainMessage(MSG_DISMISS_PROGRESS_DIALOG);
        mMainHandler.removeMessages(MSG_DISMISS_PROGRESS_DIALOG);
        mMainHandler.sendMessage(msg);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SHOW_PROGRESS_DIALOG: {
                // Rotation is turned off while a dialog is up; it is turned back on only in the
                // dismiss branch, and only when a dialog actually existed.
                setEnabledScreenRotation(false);
                // An earlier dialog is dismissed before being replaced, so at most one is on
                // screen; createProgressDialog overwrites mMessageView for the new one.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                mProgressDialog = createProgressDialog(msg.arg1);
                mProgressDialog.show();
            }
            // The show and dismiss cases return true, while the string-show and refresh cases
            // break out and return false.
            return true;
            case MSG_DISMISS_PROGRESS_DIALOG: {
                // A dismiss with no dialog present does nothing and leaves rotation unchanged.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                    mMessageView = null;
                    setEnabledScreenRotation(true);
                }
            }
            return true;
            case MSG_SHOW_PROGRESS_DIALOG_STRING: {
                setEnabledScreenRotation(false);
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                mProgressDialog = createProgressDialog(msg.getData().getString("message"));
                mProgressDialog.show();
            }
            break;
            case MSG_REFRESH_PROGRESS_DIALOG_TEXT: {
                if (mMessageView != null) {
                    mMessageView.setText(msg.getData().getString("text"));
                }
            }
            break;
        }
        return false;
    }

	private Dialog createProgressDialog(int stringId) {
        // The layout is inflated with the application context, but the builder below uses
        // getActivity(), which must be non-null when this runs.
        View sContentView = LayoutInflater.from(getNornevikAppContext()).inflate(R.layout.kb_progressdialog, null, false);
        mMessageView = (TextView) UiUtilities.getView(sContentView, R.id.kb_message);
        ProgressBar sProgressBar = (ProgressBar) UiUtilities.getView(sContentView, R.id.kb_progress);
        // An indeterminate spinner, so no progress value is ever tracked.
        sProgressBar.setIndeterminate(true);

        if (stringId != 0) {
            mMessageView.setText(stringId);
        } else {
            mMessageView.setVisibility(View.GONE);
        }

        NornevikAlertDialogBuilder sBuilder = new NornevikAlertDialogBuilder(getActivity(), R.style.Kb_progressbar_dialog);
        sBuilder.setView(sContentView);

        Dialog sDialogd = sBuilder.create();
        // Neither the back key nor a touch outside closes the dialog; it goes away only through a
        // dismiss message.
        sDialogd.setCancelable(false);
        sDialogd.setCanceledOnTouchOutside(false);
        Window sWindow = sDialogd.getWindow();
        WindowManager.LayoutParams slp = sWindow.getAttributes();
        // A dimAmount of 0.8 darkens the content behind the dialog to 80% dim.
        slp.dimAmount = 0.8f;
        sWindow.setAttributes(slp);

        sDialogd.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Key presses go to the overridable hook; returning true there consumes the event.
                return dialogProgressonKey(dialog, keyCode, event);
            }
        });
        return sDialogd;
    }

    /**
     * Builds the same dialog as the int overload, but the text comes from a String, and a null
     * string hides the text view.
     */
    private Dialog createProgressDialog(String string) {
        View sContentView = LayoutInflater.from(getNornevikAppContext()).inflate(R.layout.kb_progressdialog, null, false);
        mMessageView = (TextView) UiUtilities.getView(sContentView, R.id.kb_message);
        ProgressBar sProgressBar = (ProgressBar) UiUtilities.getView(sContentView, R.id.kb_progress);
        sProgressBar.setIndeterminate(true);

        if (string != null) {
            mMessageView.setText(string);
        } else {
            mMessageView.setVisibility(View.GONE);
        }

        NornevikAlertDialogBuilder sBuilder = new NornevikAlertDialogBuilder(getActivity(), R.style.Kb_progressbar_dialog);
        sBuilder.setView(sContentView);
        Dialog sDialogd = sBuilder.create();
        Window sWindow = sDialogd.getWindow();
        WindowManager.LayoutParams slp = sWindow.getAttributes();
        slp.dimAmount = 0.8f;
        sWindow.setAttributes(slp);
        sDialogd.setCanceledOnTouchOutside(false);
        sDialogd.setCancelable(false);
        sDialogd.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return dialogProgressonKey(dialog, keyCode, event);
            }
        });
        return sDialogd;
    }

    /**
     * By default no key is consumed, and since the dialog is not cancelable, back does not close
     * it.
     */
    protected boolean dialogProgressonKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }
}
