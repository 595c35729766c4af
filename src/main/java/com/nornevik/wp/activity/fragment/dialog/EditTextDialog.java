/*
 * Asks the user for a short line of text in a dialog with OK and Cancel buttons. It reports the
 * trimmed text together with a caller-chosen action string. The title, hint and action travel in
 * the arguments, and the second newInstance can also attach a listener directly. On either button,
 * onClick looks for the receiver in this order: the attached callback, then the target fragment,
 * then the hosting activity.
 */
package com.nornevik.wp.activity.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.nornevik.wp.R;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.view.dialog.NornevikAlertDialogBuilder;

public class EditTextDialog extends DialogFragmentBase implements DialogInterface.OnClickListener {

    private CallBack mCallback;
    private Bundle args;
    private EditText etContent;

    /**
     * The hint is stored under the "message" key, and onCreateDialog reads it back as the EditText
     * hint.
     */
    public static EditTextDialog newInstance(String title, String contentViewHint, String action, Fragment callBackFragment) {
        EditTextDialog sDialog = new EditTextDialog();
        Bundle sBundle = new Bundle();
        sBundle.putString("title", title);
        sBundle.putString("message", contentViewHint);
        sBundle.putString("action", action);
        sDialog.setArguments(sBundle);

        if (callBackFragment != null) {
            sDialog.setTargetFragment(callBackFragment, 0);
        }

        return sDialog;
    }

    /**
     * The callback passed here lives only in the mCallback field and not in the arguments. A
     * fragment that the framework recreates therefore starts without it and falls back to the
     * target fragment or activity.
     */
    public static EditTextDialog newInstance(String title, String contentViewHint, String action, Fragment callBackFragment
            , CallBack pCallback) {

        EditTextDialog sDialog = newInstance(title, contentViewHint, action, callBackFragment);
        sDialog.setCallback(pCallback);
        return sDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation, the original arguments are kept by the framework and read again.
        args = getArguments();
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = args.getString("title");
        String contentHint = args.getString("message");

        View sContentView = LayoutInflater.from(getActivity()).inflate(R.layout.kb_dialog_edittext_contentview, null);

        etContent = (EditText) UiUtilities.getView(sContentView, R.id.et_content);
        etContent.setHint(contentHint);
        // LengthFilter caps the text at 32 characters, so longer typed or pasted input is cut off.
        etContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});

        NornevikAlertDialogBuilder sBuilder = new NornevikAlertDialogBuilder(getActivity());

        // With a null title, no title is set on the builder.
        if (title != null) {
            sBuilder.setTitle(title);
        }

        sBuilder.setView(sContentView);
        sBuilder.setPositiveButton(R.string.btn_ok, this);
        sBuilder.setNegativeButton(R.string.btn_cancel, this);

        requestInputMethod(sBuilder.create());
        return sBuilder.create();
    }

    /**
     * Both buttons report here. which tells the receiver which button was pressed, and the text is
     * sent in either case.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        CallBack sCallBack = getCallBack();

        if (sCallBack != null) {
            // Leading and trailing whitespace is removed, so "  notes " is reported as "notes" and
            // a blank entry as an empty string.
            String content = etContent.getText().toString().trim();
            // The action string is echoed back unchanged, so one receiver can tell several of
            // these dialogs apart.
            String action = args.getString("action");
            sCallBack.onEditTextDialogCallBack(dialog, which, content, action);
        }
    }

    /**
     * Returns null when no callback is attached and the target fragment or activity does not
     * implement CallBack, because the cast failure is caught. onClick then does nothing.
     */
    private CallBack getCallBack() {
        CallBack sCallBack;

        if (mCallback != null) {
            sCallBack = mCallback;
        } else {
            sCallBack = null;
            try {
                Fragment fragmentCallBack = getTargetFragment();

                if (fragmentCallBack != null) {
                    sCallBack = (CallBack) fragmentCallBack;
                } else {
                    sCallBack = (CallBack) getActivity();
                }
            } catch (Exception e) {

            }
        }

        return sCallBack;
    }

    public void setCallback(CallBack pCallback) {
        this.mCallback = pCallback;
    }

    /**
     * Requests that the soft keyboard be shown whenever the window takes input focus and that the
     * window resize around it.
     */
    private void requestInputMethod(Dialog dialog) {
        Window window = dialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public interface CallBack {
        public void onEditTextDialogCallBack(DialogInterface dialog, int which, String data, String action);
    }
}
