/*
 * Shows a progress view with an optional message in a dialog that touching outside cannot close.
 * The message is a string resource id kept in the arguments, where 0 means no message. Cancelling
 * the dialog reports onProgressDialogCancel to the target fragment if one was set, and otherwise
 * to the hosting activity.
 */
package com.nornevik.wp.activity.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nornevik.wp.R;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.view.dialog.NornevikAlertDialogBuilder;

public class KBProgressDialog extends DialogFragmentBase {

    private static final String MESSAGE_HINT = "message_hint";

    private ProgressBar mProgress;
    private Dialog mProgressDialog;
    private TextView mMessageView;

    /**
     * message is a string resource id, and passing 0 hides the message line.
     */
    public static KBProgressDialog newInstance(int message, Fragment callbackFragment) {
        KBProgressDialog mDialog = new KBProgressDialog();

        Bundle args = new Bundle();
        args.putInt(MESSAGE_HINT, message);
        mDialog.setArguments(args);

        if (callbackFragment != null) {
            mDialog.setTargetFragment(callbackFragment, 0);
        }

        return mDialog;
    }

    /**
     * Same as newInstance(0, callbackFragment), which gives a dialog with no message text.
     */
    public static KBProgressDialog newInstance(Fragment callbackFragment) {
        return newInstance(0, callbackFragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View sView = LayoutInflater.from(getActivity()).inflate(R.layout.kb_progressdialog, null, false);

        // Both factories always set arguments, so getArguments() is non-null here.
        int message = getArguments().getInt(MESSAGE_HINT);

        mProgress = (ProgressBar) UiUtilities.getView(sView, R.id.kb_progress);
        mMessageView = (TextView) UiUtilities.getView(sView, R.id.kb_message);
        if (message != 0) {
            mMessageView.setText(message);
        } else {
            mMessageView.setVisibility(View.GONE);
        }

        NornevikAlertDialogBuilder sBuilder = new NornevikAlertDialogBuilder(getActivity());
        sBuilder.setView(sView);
        mProgressDialog = sBuilder.create();
        // With outside touches ignored, the dialog reaches onCancel only through the back key or a
        // call to cancel.
        mProgressDialog.setCanceledOnTouchOutside(false);

        return mProgressDialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Runs after super.onCancel, so the framework's own cancel handling happens before the
        // callback. The receiver must implement Callback, or the cast throws.
        Callback sCallback = getCallback();
        sCallback.onProgressDialogCancel();
    }


    // 仅在仍关联FragmentManager时才交给父类处理dismiss
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (getFragmentManager() != null) {
            super.onDismiss(dialog);
        }
    }

    /**
     * The target fragment takes priority over the activity.
     */
    private Callback getCallback() {
        Callback sCallback;

        Fragment sTargetFragment = getTargetFragment();

        if (sTargetFragment == null) {
            sCallback = (Callback) getActivity();
        } else {
            sCallback = (Callback) sTargetFragment;
        }

        return sCallback;
    }

    public interface Callback {
        public void onProgressDialogCancel();
    }
}
