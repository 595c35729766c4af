/*
 * Shows a confirmation dialog whose title, message and two buttons come from string resources. The
 * positive button runs the listener given to showDialog or newInstance and then closes the dialog.
 * The negative button and cancelling only close it. The listener lives only in a field, so a
 * fragment the system recreates on its own has none, and its positive button just closes the
 * dialog.
 */
package com.nornevik.wp.file.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.nornevik.android.library.log.KbLog;
import com.nornevik.wp.R;
import com.nornevik.wp.view.dialog.NornevikAlertDialogBuilder;

public class ConnAlertDialog extends DialogFragment {

    /**
     * Also used as the fragment tag when showDialog adds the dialog to the FragmentManager.
     */
    private static final String TAG = "ConnAlertDialog";

    private static final KbLog.LogId LOG_ID = KbLog.getKbLogId(TAG);

    /**
     * Null when none was given; onCreateDialog checks for null before calling it.
     */
    private DialogInterface.OnClickListener mPositiveListener;


    /**
     * Builds the fragment through newInstance and shows it at once under TAG.
     */
    public static void showDialog(FragmentManager pManager, DialogInterface.OnClickListener pPositiveListener) {
        ConnAlertDialog dialog = ConnAlertDialog.newInstance(pPositiveListener);
        dialog.show(pManager, TAG);
    }

    /**
     * The listener is set directly rather than through arguments, so it does not survive fragment
     * recreation.
     */
    public static ConnAlertDialog newInstance(DialogInterface.OnClickListener pPositiveListener) {
        ConnAlertDialog dialog = new ConnAlertDialog();
        dialog.setPositiveListener(pPositiveListener);
        return dialog;
    }

    public void setPositiveListener(DialogInterface.OnClickListener pPositiveListener) {
        mPositiveListener = pPositiveListener;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        NornevikAlertDialogBuilder builder = new NornevikAlertDialogBuilder(getActivity());
        builder.setTitle(R.string.filelist_conn_alert_dialog_title)
            .setMessage(R.string.filelist_conn_alert_dialog_msg)
            .setPositiveButton(R.string.filelist_conn_alert_dialog_positive,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface pDialog, int pWhich) {
                            // The caller's listener gets the same dialog and button index that the
                            // builder reports.
                            if (mPositiveListener != null) {
                                mPositiveListener.onClick(pDialog, pWhich);
                            }
                            // The fragment is dismissed after the listener returns, so the
                            // listener still runs while the dialog is showing.
                            ConnAlertDialog.this.dismiss();
                        }

            }).setNegativeButton(R.string.filelist_conn_alert_dialog_negative,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface pDialog, int pWhich) {
                            ConnAlertDialog.this.dismiss();
                        }
            });

        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface pDialog) {
        // Cancelling, for example with back or an outside touch, closes the fragment without
        // calling the positive listener.
        this.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
