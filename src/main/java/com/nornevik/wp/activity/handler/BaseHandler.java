/*
 * Runs an indeterminate, cancellable progress dialog for an activity and lets any thread show or
 * dismiss it by posting messages to this Handler's looper. The send methods queue messages,
 * handleMessage turns them into calls to showProgressDialog or dismissProgressDialog, and a user
 * cancel is passed to the subclass's cancelProgressDialog along with the action code stored at
 * show time.
 */
package com.nornevik.wp.activity.handler;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

public abstract class BaseHandler extends Handler implements DialogInterface.OnCancelListener {

    protected static final int MSG_SHOW_PROGRESSDIALOG = 1001;
    protected static final int MSG_DISMISS_PROGRESSDIALOG = 1002;

    protected Activity mActivity;
    protected ProgressDialog mProgressDialog;
    /**
     * Holds the action code of the dialog currently shown, and is reset to -1 when it is
     * dismissed.
     */
    protected int mDialogAction = -1;

    public BaseHandler(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SHOW_PROGRESSDIALOG:
                // A null message object is shown as the text "null", because String.valueOf is
                // used here.
                String sMessage = String.valueOf(msg.obj);
                int sDialogAction = msg.arg1;
                showProgressDialog(sMessage, sDialogAction);
                break;

            case MSG_DISMISS_PROGRESSDIALOG:
                dismissProgressDialog();
                break;
        }
    }

    protected void showProgressDialog(int message) {
        showProgressDialog(message, 0);
    }

    protected void showProgressDialog(String message) {
        showProgressDialog(message, 0);
    }

    protected void showProgressDialog(int message, int dialogAction) {
        showProgressDialog(mActivity.getString(message), dialogAction);
    }

    protected void showProgressDialog(String message, int dialogAction) {
        // Dismisses any current dialog first, so at most one progress dialog from this handler is
        // open at a time.
        dismissProgressDialog();
        mDialogAction = dialogAction;
        mProgressDialog = ProgressDialog.show(mActivity, null, message, true, true);
        mProgressDialog.setOnCancelListener(this);
    }

    protected void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mDialogAction = -1;
            mProgressDialog = null;
        }
    }

    public void sendShowProgressDialog(int message) {
        sendShowProgressDialog(message, 0);
    }

    public void sendShowProgressDialog(String message) {
        sendShowProgressDialog(message, 0);
    }

    public void sendShowProgressDialog(int message, int dialogAction) {
        sendShowProgressDialog(mActivity.getString(message), dialogAction);
    }

    public void sendShowProgressDialog(String message, int dialogAction) {
        // Removes a still-pending show request before queuing, so only the latest message text
        // appears.
        removeMessages(MSG_SHOW_PROGRESSDIALOG);
        Message msg = obtainMessage(MSG_SHOW_PROGRESSDIALOG);
        msg.obj = message;
        msg.arg1 = dialogAction;
        sendMessage(msg);
    }

    public void sendDismissProgressDialog() {
        removeMessages(MSG_DISMISS_PROGRESSDIALOG);
        Message msg = obtainMessage(MSG_DISMISS_PROGRESSDIALOG);
        sendMessage(msg);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Ignores cancels of dialogs other than the current one, such as one already replaced by a
        // newer show.
        if (dialog == mProgressDialog) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
            cancelProgressDialog(mDialogAction);
        }
    }

    public abstract void cancelProgressDialog(int dialogAction);
}
