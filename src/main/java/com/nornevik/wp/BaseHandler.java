/*
 * Shows and dismisses one progress dialog for an Activity. Requests from other threads arrive as
 * Handler messages. The send methods post MSG_SHOW_PROGRESSDIALOG or MSG_DISMISS_PROGRESSDIALOG,
 * and handleMessage turns them into showProgressDialog or dismissProgressDialog on the handler's
 * thread. When the user cancels the dialog, onCancel passes the action code stored at show time to
 * the subclass's cancelProgressDialog.
 */
package com.nornevik.wp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

public abstract class BaseHandler extends Handler implements DialogInterface.OnCancelListener {

    /**
     * Message codes for the two requests handled here; a subclass that posts its own codes to this
     * handler must not reuse these two values.
     */
    protected static final int MSG_SHOW_PROGRESSDIALOG    = 1001;

    protected static final int MSG_DISMISS_PROGRESSDIALOG = 1002;

    protected Activity         mActivity;

    protected ProgressDialog   mProgressDialog;

    /**
     * Action code of the open dialog, -1 when none is open; it tells the subclass which job the
     * user cancelled.
     */
    protected int              mDialogAction              = -1;

    public BaseHandler(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SHOW_PROGRESSDIALOG: {
                // String.valueOf turns a null obj into the text "null" instead of throwing.
                String sMessage = String.valueOf(msg.obj);
                int sDialogAction = msg.arg1;
                showProgressDialog(sMessage, sDialogAction);
            }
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
        // Closing any earlier dialog first keeps at most one dialog open, and it resets the stored
        // action before the new one is saved.
        dismissProgressDialog();
        mDialogAction = dialogAction;
        // Indeterminate and cancelable, so a back press cancels the dialog and leads to onCancel
        // below.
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
        // Dropping a show request still in the queue means only the latest one is shown: two quick
        // calls with texts A then B give one dialog showing B with B's action.
        removeMessages(MSG_SHOW_PROGRESSDIALOG);
        final Message msg = obtainMessage(MSG_SHOW_PROGRESSDIALOG);
        msg.obj = message;
        msg.arg1 = dialogAction;
        sendMessage(msg);
    }

    public void sendDismissProgressDialog() {
        removeMessages(MSG_DISMISS_PROGRESSDIALOG);
        final Message msg = obtainMessage(MSG_DISMISS_PROGRESSDIALOG);
        sendMessage(msg);
    }

    public abstract void cancelProgressDialog(int action);

    @Override
    public void onCancel(DialogInterface dialog) {
        // Only a cancel of the current dialog counts; mDialogAction is not reset here, so the
        // subclass receives the action given when this dialog was shown.
        if (dialog == mProgressDialog) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
            cancelProgressDialog(mDialogAction);
        }
    }
}
