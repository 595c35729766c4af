/*
 * Shows a share link in a dialog and offers two actions: copy the link to the clipboard, or ask
 * NornevikController to cancel the shared link named by its key. The URL and key come from the
 * arguments and are copied into the saved instance state, so they survive recreation. A listener
 * is registered with the controller between onStart and onStop and receives the cancel result. It
 * removes the progress dialog shown during the request and shows a toast. On success it also posts
 * a message to MyHandler, which dismisses this dialog.
 */
package com.nornevik.wp.activity.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nornevik.android.library.legacy.controller.NornevikController;
import com.nornevik.android.library.legacy.controller.NornevikListener;
import com.nornevik.android.library.legacy.exception.MessagingException;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.view.dialog.NornevikAlertDialogBuilder;

/**
 * Shows a share link and lets the user copy it to the clipboard or close it through
 * NornevikController.
 */
public class FileLinkShareDialog extends DialogFragmentBase implements View.OnClickListener {
    private NornevikListenerImpl mNornevikListener;
    private Dialog mProgressDialog;
    private MyHandler mHandler;

    private Bundle args;

    public static FileLinkShareDialog newInstance(String shareUrl, String shareKey, Fragment callBackFragment) {
        FileLinkShareDialog sDialog = new FileLinkShareDialog();

        if (callBackFragment != null) {
            sDialog.setTargetFragment(callBackFragment, 0);
        }

        Bundle args = new Bundle();
        args.putString("shareUrl", shareUrl);
        args.putString("shareKey", shareKey);
        sDialog.setArguments(args);
        return sDialog;
    }

    /**
     * After recreation the saved state is used instead of the arguments, and it holds the same
     * keys because onSaveInstanceState copies the whole args bundle into it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            args = getArguments();
        } else {
            args = savedInstanceState;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putAll(args);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // A new Handler and listener are created on every start. The Handler is bound to the
        // Looper of the thread that calls onStart.
        mHandler = new MyHandler();
        mNornevikListener = new NornevikListenerImpl();

        NornevikController.getInstance().addListener(mNornevikListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        NornevikController sController = NornevikController.getInstance();
        // Unregisters the instance added in onStart, so results reach this fragment's listener
        // only while it is started.
        sController.removeListener(mNornevikListener);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Without arguments, the link field shows an empty string.
        String shareUrl = "";
        if (args != null) {
            shareUrl = args.getString("shareUrl");
        }

        View sView = LayoutInflater.from(getActivity()).inflate(R.layout.kb_dialog_filelinkshare, null);
        UiUtilities.setText(sView, R.id.et_sharelink, shareUrl);

        // The copy and close buttons sit inside the custom view and are handled by onClick below,
        // separately from the builder's OK button.
        UiUtilities.getView(sView, R.id.btn_copy_link).setOnClickListener(this);
        UiUtilities.getView(sView, R.id.btn_close_link).setOnClickListener(this);

        NornevikAlertDialogBuilder sBuilder = new NornevikAlertDialogBuilder(getActivity());

        sBuilder.setTitle(R.string.title_nornevik_prompt);
        sBuilder.setView(sView);
        sBuilder.setPositiveButton(R.string.btn_ok, null);

        return sBuilder.create();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_copy_link:
                copyShareLink();
                break;
            case R.id.btn_close_link:
                closeShareLink();
                break;
        }
    }

    /**
     * 复制分享的连接
     */
    private void copyShareLink() {

        String shareUrl = null;
        if (args != null) {
            shareUrl = args.getString("shareUrl");
        }

        if (shareUrl != null) {
            // Uses the legacy android.text.ClipboardManager, whose setText replaces the current
            // clip with the plain URL.
            ClipboardManager sClipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            sClipboardManager.setText(shareUrl);
            showToast(R.string.message_link_copy);
        }
    }

    /**
     * 关闭分享的连接
     */
    private void closeShareLink() {

        String shareKey = null;
        if (args != null) {
            shareKey = args.getString("shareKey");
        }

        // The result arrives later through NornevikListenerImpl, which dismisses the progress
        // dialog.
        if (shareKey != null) {
            showProgressDialog(R.string.message_progress_close);
            NornevikController sController = NornevikController.getInstance();
            sController.cancelSharedOutsideLink(shareKey);
        }
    }

    /**
     * Clearing the field makes a second call do nothing, and rotation is re-enabled only when a
     * progress dialog was actually showing.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
            setEnabledScreenRotation(true);
        }
    }

    private void showProgressDialog(int message) {
        // Passes false to setEnabledScreenRotation before showing the dialog.
        // dismissProgressDialog passes true again, so the two calls bracket the pending controller
        // request.
        setEnabledScreenRotation(false);
        mProgressDialog = createProgressDialog(message);
        mProgressDialog.show();
    }

    public void setEnabledScreenRotation(boolean enabled) {
        UiUtilities.setEnabledScreenRotation(enabled, getActivity());
    }

    private Dialog createProgressDialog(int message) {

        View sView = LayoutInflater.from(getActivity()).inflate(R.layout.kb_progressdialog, null, false);

        TextView mMessageView = (TextView) UiUtilities.getView(sView, R.id.kb_message);
        // A message id of 0 means no text, so the message view is hidden instead of being set.
        if (message != 0) {
            mMessageView.setText(message);
        } else {
            mMessageView.setVisibility(View.GONE);
        }

        NornevikAlertDialogBuilder sBuilder = new NornevikAlertDialogBuilder(getActivity());
        sBuilder.setView(sView);

        Dialog sDialogd = sBuilder.create();
        // Touching outside cannot close the progress dialog while the request is pending.
        sDialogd.setCanceledOnTouchOutside(false);
        return sDialogd;
    }

    /**
     * Handles messages on the Looper that the Handler was bound to in onStart, so this fragment's
     * dialog is dismissed from that thread's message queue.
     */
    class MyHandler extends Handler {

        public static final int MSG_CLOSE_DIALOG = 1;

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_CLOSE_DIALOG:
                    getDialog().dismiss();
                    getDialog().onDetachedFromWindow();
                    break;
            }
        }
    }

    class NornevikListenerImpl extends NornevikListener {

        @Override
        public void cancelSharedOutsideLinkCallBack(MessagingException result, int progress) {

            // A null result with progress below 100 is an intermediate report and changes nothing;
            // only 100 counts as success. A non-null exception means failure: the progress dialog
            // is removed and a toast is shown, but the share dialog stays open so the user can try
            // again.
            if (result == null) {
                if (progress == 100) {
                    dismissProgressDialog();
                    showToast(R.string.message_link_closed_ok);
                    // Closing is posted to mHandler instead of done inline, and it runs after the
                    // progress dialog has been removed and the toast shown.
                    mHandler.sendEmptyMessage(MyHandler.MSG_CLOSE_DIALOG);
                }
            } else {
                dismissProgressDialog();
                showToast(R.string.message_link_closed_fail);
            }
        }
    }
}
