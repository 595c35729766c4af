/*
 * Asks the user which default action a file tap should take, using two rows in a custom layout
 * whose check boxes show the current choice. Tapping a row saves that choice to the user settings,
 * marks the first-download prompt as done, and passes the action given at creation to a CallBack.
 * The receiver is the target fragment, else the activity.
 */
package com.nornevik.wp.activity.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.view.dialog.NornevikAlertDialogBuilder;

public class DownloadDefaultOprateDialog extends DialogFragmentBase
        implements DialogInterface.OnClickListener, View.OnClickListener {

    /**
     * Creation arguments holding "title" and "action"; set in onCreate and read when the dialog is
     * built and when a row is tapped.
     */
    private Bundle args;

    public    static interface CallBack {
        public void onDefaultOprateDialogCallBack(String action);
    }

    /**
     * A non-null fragment becomes the target that receives the callback; without one, the activity
     * receives it.
     */
    public static DownloadDefaultOprateDialog newInstance(String title,
            String message, String action, Fragment callBackFragment) {
        DownloadDefaultOprateDialog sDialog = new DownloadDefaultOprateDialog();
        Bundle sBundle = new Bundle();
        sBundle.putString("title", title);
        sBundle.putString("action", action);
        sDialog.setArguments(sBundle);

        if (callBackFragment != null) {
            sDialog.setTargetFragment(callBackFragment, 0);
        }
        return sDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved state holds only what the base class wrote, not "title" or "action", so
        // after a restore both are read from the retained arguments.
        args = getArguments();
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = args.getString("title");

        View sView = LayoutInflater.from(getActivity()).inflate(R.layout.kb_dialog_clickfile_operate, null);
        UiUtilities.getView(sView, R.id.rl_download).setOnClickListener(this);
        UiUtilities.getView(sView, R.id.rl_favorites).setOnClickListener(this);
        
        CheckBox cbDownload = (CheckBox) UiUtilities.getView(sView, R.id.cb_download);
        CheckBox cbFavorites = (CheckBox) UiUtilities.getView(sView, R.id.cb_favorites);
        // Before the user has chosen once, neither box is checked; after that exactly one is,
        // favorites when batch download is on and download otherwise.
        if (!NornevikAppRuntime.getInstance().getUserInfoPreference().getUserSettingInfo().isPromptFirstDownload()) {
            cbFavorites.setChecked(false);
            cbDownload.setChecked(false);
        } else {
            boolean isBatchDownlaod = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserSettingInfo().isBatchDownload();
            cbFavorites.setChecked(isBatchDownlaod);
            cbDownload.setChecked(!isBatchDownlaod);
        }
        NornevikAlertDialogBuilder sBuilder = new NornevikAlertDialogBuilder(getActivity());
        if (title != null)
            sBuilder.setTitle(title);
        sBuilder.setView(sView);
        return sBuilder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    /**
     * Tries the target fragment first, then the activity. A receiver that does not implement
     * CallBack makes the cast throw; the exception is caught and null is returned, so the tap is
     * not reported.
     */
    private CallBack getCallBack() {
        CallBack callback = null;
        try {
            CallBack sCallBack = (DownloadDefaultOprateDialog.CallBack) getTargetFragment();
            if (sCallBack != null) {
                callback = sCallBack;
            } else {
                callback = ((CallBack) getActivity());
            }
        } catch (Exception e) {
            callback = null;
        }
        return callback;
    }

    @Override
    public void onClick(View v) {
        // The favorites row turns batch download on and the download row turns it off; both close
        // the dialog before saving.
        switch(v.getId()) {
            case R.id.rl_favorites:
                    dismiss();
                    refreshClickFileOperate(true);
                break;
            case R.id.rl_download:
                    dismiss();
                    refreshClickFileOperate(false);
                break;
            default:break;
        }
    }

    private void refreshClickFileOperate(boolean batchDownload) {
        // Both flags are set before save, so a single save stores the choice and the prompt flag
        // together.
        NornevikAppRuntime.getInstance().getUserInfoPreference().getUserSettingInfo().setBatchDownload(batchDownload);
        NornevikAppRuntime.getInstance().getUserInfoPreference().getUserSettingInfo().setPromptFirstDownload(true);
        NornevikAppRuntime.getInstance().getUserInfoPreference().save();
        CallBack sCallBack = getCallBack();
        if (sCallBack != null) {
            // The action is read from the arguments, so it survives recreation.
            String action = args.getString("action");
            sCallBack.onDefaultOprateDialogCallBack(action);
        }
    }
}
