/*
 * Builds a confirm or alert dialog from resource ids or plain strings and reports the chosen
 * button along with an action string. Every public factory ends in newInstance, which stores only
 * the values that were set in the arguments. onCreate reads them back into fields, and
 * onCreateDialog turns them into the title, the message and the buttons. A confirm dialog gets OK
 * and Cancel buttons and calls Callback with its action; an alert gets only OK and calls nothing.
 * The receiver is a Callback set directly, else the target fragment, else the activity if it
 * implements Callback.
 */
package com.nornevik.wp.activity.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.nornevik.wp.R;
import com.nornevik.wp.view.dialog.NornevikAlertDialogBuilder;

public class ConfirmDialog extends DialogFragment implements DialogInterface.OnClickListener {
    /**
     * Argument keys; a value is stored only when it is set, so a missing key means the default is
     * used.
     */
    private static final String ACTION = "action";

    private static final String BUT_OK = "but_ok";
    private static final String BUT_CANCEL = "but_cancel";

    private static final String CONTENT_MESSAGE = "content_message";
    private static final String SUB_CONTENT_MESSAGE = "sub_content_message";
    private static final String TITLE_MESSAGE = "title_message";

    /**
     * Resource-id forms of the three string keys; both forms may be present for the same text.
     */
    private static final String CONTENT_MESSAGE_RES = "content_message_res";
    private static final String SUB_CONTENT_MESSAGE_RES = "sub_content_message_res";
    private static final String TITLE_MESSAGE_RES = "title_message_res";

    private static final String DIALOG_TYPE = "dialog_type";

    /**
     * Receives the action string given to the factory, so one receiver can tell several dialogs
     * apart.
     */
    public static interface Callback {
        public void onConfirmDialogOk(String action);

        public void onConfirmDialogCancel(String action);
    }

    /**
     * Confirm dialogs get a Cancel button and report their clicks; alert dialogs get only OK and
     * report nothing.
     */
    private static final int TYPE_CONIRM = 1;
    private static final int TYPE_ALERT = 2;

    /**
     * Stays null when the factory got a null or empty action.
     */
    private String mAction;
    private String mMessage;
    private String mSubMessage;
    private String mTitle;
    /**
     * For these int fields, 0 means unset, matching the values newInstance leaves out.
     */
    private int mResMessage;
    private int mResSubMessage;
    private int mResTitle;
    private int mButConfirm;
    private int mButCancel;
    private int mType;

    /**
     * A non-null fragment becomes the target, which receives the result unless a Callback is set
     * directly.
     */
    public static ConfirmDialog newInstanceByConfirm(int message,
            int title, int butok, int butcancel, String action,
            Fragment callbackFragment) {
        return ConfirmDialog.newInstance(TYPE_CONIRM, message, null, 0, null,
                title, null, butok, butcancel, action, callbackFragment);
    }

    public static ConfirmDialog newInstanceByConfirm(String message,
            int title, int butok, int butcancel, String action,
            Fragment callbackFragment) {
        return ConfirmDialog.newInstance(TYPE_CONIRM, 0, message, 0, null,
                title, null, butok, butcancel, action, callbackFragment);
    }

    public static ConfirmDialog newInstanceByConfirm(int message,
            String title, int butok, int butcancel, String action,
            Fragment callbackFragment) {
        return ConfirmDialog.newInstance(TYPE_CONIRM, message, null, 0, null, 0,
                title, butok, butcancel, action, callbackFragment);
    }

    public static ConfirmDialog newInstanceByConfirm(String message,
            String title, int butok, int butcancel, String action,
            Fragment callbackFragment) {
        return ConfirmDialog.newInstance(TYPE_CONIRM, 0, message, 0, null, 0,
                title, butok, butcancel, action, callbackFragment);
    }

    /**
     * No button labels and no target, so the dialog shows the default OK and Cancel and reports to
     * the activity if it implements Callback.
     */
    public static ConfirmDialog newInstanceByConfirm(String message,
            String title, String action) {
        return ConfirmDialog.newInstance(TYPE_CONIRM, 0, message, 0, null, 0,
                title, 0, 0, action, null);
    }

    /**
     * Delegates with a null fragment, so the result goes to the activity.
     */
    public static ConfirmDialog newInstanceByConfirm(String message,
            int title, int butok, int butcancel, String action) {
        return ConfirmDialog.newInstanceByConfirm(message, title, butok,
                butcancel, action, null);
    }

    public static ConfirmDialog newInstanceByConfirm(int message,
            int title, int butok, int butcancel, String action) {
        return ConfirmDialog.newInstanceByConfirm(message, title, butok,
                butcancel, action, null);
    }

    /**
     * The Callback given here takes priority over target and activity. It is held in a field, not
     * in the arguments, so a dialog recreated by the system falls back to the target fragment or
     * the activity.
     */
    public static ConfirmDialog newInstanceByConfirmWithCallback(int message,
            int title, int butok, int butcancel, String action, Callback pCallback) {
        ConfirmDialog dialog = ConfirmDialog.newInstanceByConfirm(message,
                title, butok, butcancel, action, null);
        dialog.setCallback(pCallback);
        return dialog;
    }

    public static ConfirmDialog newInstanceByConfirmWithCallback(
            String message, int title, int butok, int butcancel, String action,
            Callback pCallback) {
        ConfirmDialog dialog = ConfirmDialog.newInstanceByConfirm(message,
                title, butok, butcancel, action, null);
        dialog.setCallback(pCallback);
        return dialog;
    }

    public static ConfirmDialog newInstanceByConfirmWithCallback(int message,
            int subMessage, int title, int butok, int butcancel, String action,
            Callback pCallback) {
        ConfirmDialog dialog = ConfirmDialog.newInstanceByConfirm(message,
                title, butok, butcancel, action, null);
        dialog.setCallback(pCallback);
        return dialog;
    }

    /**
     * Title 0 means the dialog shows no title.
     */
    public static ConfirmDialog newInstanceByConfirm(int message,
            int butok, int butcancel, String action) {
        return ConfirmDialog.newInstanceByConfirm(message, 0, butok, butcancel,
                action, null);
    }

    /**
     * Only a message and an action: there is no title, and both buttons use the default labels.
     */
    public static ConfirmDialog newInstanceByConfirm(int message,
            String action) {
        return ConfirmDialog.newInstanceByConfirm(message, 0, 0, 0, action,
                null);
    }

    /**
     * Alert with no title and the default OK label.
     */
    public static ConfirmDialog newInstanceByAlert(int message) {
        return ConfirmDialog.newInstanceByAlert(message, 0, 0);
    }

    public static ConfirmDialog newInstanceByAlert(int message, int title) {
        return ConfirmDialog.newInstanceByAlert(message, title, 0);
    }

    public static ConfirmDialog newInstanceByAlert(String message, String title) {
        return ConfirmDialog.newInstanceByAlert(message, title, 0);
    }

    public static ConfirmDialog newInstanceByAlert(int message, int title,
            int butok) {
        return ConfirmDialog.newInstance(TYPE_ALERT, message, null, 0, null,
                title, null, butok, 0, null, null);
    }

    public static ConfirmDialog newInstanceByAlert(String message,
            String title, int butok) {
        return ConfirmDialog.newInstance(TYPE_ALERT, 0, message, 0, null, 0,
                title, butok, 0, null, null);
    }

    /**
     * Zero ids, null strings and empty actions are left out of the arguments, so onCreate leaves
     * the matching fields at 0 or null.
     */
    private static ConfirmDialog newInstance(int type, int message,
            String strMessage, int subMessage, String strSubMessage, int title,
            String strTitle, int butok, int butcancel, String action,
            Fragment callbackFragment) {
        ConfirmDialog dialog = new ConfirmDialog();
        Bundle args = new Bundle();
        args.putInt(DIALOG_TYPE, type);
        if (strMessage != null)
            args.putString(CONTENT_MESSAGE, strMessage);
        if (strSubMessage != null)
            args.putString(SUB_CONTENT_MESSAGE, strSubMessage);
        if (strTitle != null)
            args.putString(TITLE_MESSAGE, strTitle);
        if (message != 0)
            args.putInt(CONTENT_MESSAGE_RES, message);
        if (subMessage != 0)
            args.putInt(SUB_CONTENT_MESSAGE_RES, subMessage);
        if (title != 0)
            args.putInt(TITLE_MESSAGE_RES, title);

        if (butok != 0)
            args.putInt(BUT_OK, butok);
        if (butcancel != 0)
            args.putInt(BUT_CANCEL, butcancel);
        if (action != null && action.length() > 0)
            args.putString(ACTION, action);

        // The target must implement Callback, because getCallback casts it without a check.
        if (callbackFragment != null) {
            dialog.setTargetFragment(callbackFragment, 0);
        }

        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each field is read only when its key is present; a missing value keeps its default of 0
        // or null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(DIALOG_TYPE)) {
                mType = bundle.getInt(DIALOG_TYPE);
            }
            if (bundle.containsKey(CONTENT_MESSAGE)) {
                mMessage = bundle.getString(CONTENT_MESSAGE);
            }
            if (bundle.containsKey(CONTENT_MESSAGE_RES)) {
                mResMessage = bundle.getInt(CONTENT_MESSAGE_RES);
            }
            if (bundle.containsKey(SUB_CONTENT_MESSAGE)) {
                mSubMessage = bundle.getString(SUB_CONTENT_MESSAGE);
            }
            if (bundle.containsKey(SUB_CONTENT_MESSAGE_RES)) {
                mResSubMessage = bundle.getInt(SUB_CONTENT_MESSAGE_RES);
            }
            if (bundle.containsKey(TITLE_MESSAGE)) {
                mTitle = bundle.getString(TITLE_MESSAGE);
            }
            if (bundle.containsKey(TITLE_MESSAGE_RES)) {
                mResTitle = bundle.getInt(TITLE_MESSAGE_RES);
            }

            if (bundle.containsKey(BUT_CANCEL)) {
                mButCancel = bundle.getInt(BUT_CANCEL);
            }
            if (bundle.containsKey(BUT_OK)) {
                mButConfirm = bundle.getInt(BUT_OK);
            }

            if (bundle.containsKey(ACTION)) {
                mAction = bundle.getString(ACTION);
            }

        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        NornevikAlertDialogBuilder sBuilder = new NornevikAlertDialogBuilder(getActivity());
        // The string title is applied after the resource title, so the string wins when both are
        // given; the message follows the same rule.
        if (mResTitle != 0) 
            sBuilder.setTitle(mResTitle);
        if (mTitle != null) 
            sBuilder.setTitle(mTitle);
        if (mResMessage != 0)
            sBuilder.setMessage(mResMessage);
        if (mMessage != null)
            sBuilder.setMessage(mMessage);
        if (mResSubMessage != 0) {
        }
        if ( mSubMessage != null) {
        }

        // Custom labels are applied first, then defaults for any label left at 0. A confirm dialog
        // made with butok 0 and butcancel 0 shows R.string.btn_ok and R.string.btn_cancel, while
        // an alert never gets a negative button.
        if (mButCancel != 0 && mType == TYPE_CONIRM)
            sBuilder.setNegativeButton(mButCancel, this);
        if (mButConfirm != 0)
            sBuilder.setPositiveButton(mButConfirm, this);

        if (mButConfirm == 0)
            sBuilder.setPositiveButton(R.string.btn_ok, this);
        if (mButCancel == 0 && mType == TYPE_CONIRM)
            sBuilder.setNegativeButton(R.string.btn_cancel, this);

        return sBuilder.create();
    }

    private Callback mCallback;

    /**
     * Order of precedence: the Callback set directly, then the target fragment, then the activity
     * if it implements Callback; otherwise null, and the click is dropped.
     */
    private Callback getCallback() {
        if (mCallback != null) {
            return mCallback;
        } else {
            Fragment targetFragment = getTargetFragment();
            if (targetFragment != null) {
                return (Callback) targetFragment;
            } else {
                if (getActivity() instanceof Callback) {
                    return (Callback) getActivity();
                } else {
                    return null;
                }
            }
        }
    }

    private void setCallback(Callback pCallback) {
        mCallback = pCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Alerts only close; their clicks never reach a callback.
        if (mType != TYPE_ALERT) {
            Callback sCallback = getCallback();
            if (sCallback != null) {
                // Any button other than positive and negative is ignored.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    sCallback.onConfirmDialogOk(mAction);
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    sCallback.onConfirmDialogCancel(mAction);
                }
            }
        }
    }
}
