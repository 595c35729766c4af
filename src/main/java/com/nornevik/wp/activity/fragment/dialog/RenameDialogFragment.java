/*
 * Shows a dialog with a text field prefilled with a file or folder name, lets the user edit it,
 * and on a button press checks the text and hands it to a callback. The factory methods put the
 * settings into an arguments Bundle. onCreate copies that Bundle, or the saved state, into args,
 * and onSaveInstanceState writes args back so the settings survive recreation. onCreateDialog
 * inflates the view and applies the name, length limit, selection, title, hint and tips before
 * building the dialog. onClick reads the trimmed text, runs checkFileName and then calls the
 * callback: the one given to setCallback, otherwise the fragment found under the tag, otherwise
 * the activity.
 */
package com.nornevik.wp.activity.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.nornevik.wp.R;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.view.dialog.NornevikAlertDialogBuilder;

public class RenameDialogFragment extends DialogFragmentBase implements DialogInterface.OnClickListener
{
    /**
     * Stores no title, so onCreateDialog sets no title on the builder; a null name or tag is
     * simply not put into the Bundle.
     */
    public static RenameDialogFragment newInstance(final String fileName, final boolean isDir, final String tag)
    {
        RenameDialogFragment dialog = new RenameDialogFragment();
        Bundle sBundle = new Bundle();
        sBundle.putBoolean("isDir", isDir);
        if (fileName != null)
            sBundle.putString("fileName", fileName);
        if (tag != null)
            sBundle.putString("tag", tag);
        dialog.setArguments(sBundle);
        return dialog;
    }

    /**
     * The callback is kept only in a field and never written to the Bundle, so a recreated
     * fragment has none and onClick falls back to getCallBack.
     */
    public static RenameDialogFragment newInstance(final String title,
                                                   final String hint,
                                                   final String tips,
                                                   final String fileName,
                                                   final boolean isDir,
                                                   final String tag,
                                                   Callback callback)
    {
        RenameDialogFragment dialog = newInstance(title, hint, tips, fileName, isDir, tag);
        dialog.setCallback(callback);
        return dialog;
    }

    /**
     * The title is stored even when null, while hint, tips, name and tag are stored only when not
     * null.
     */
    public static RenameDialogFragment newInstance(final String title,
                                                   final String hint,
                                                   final String tips,
                                                   final String fileName,
                                                   final boolean isDir,
                                                   final String tag)
    {
        RenameDialogFragment dialog = new RenameDialogFragment();
        Bundle sBundle = new Bundle();
        sBundle.putBoolean("isDir", isDir);
        sBundle.putString("title", title);
        if (hint != null)
            sBundle.putString("hint", hint);
        if (tips != null)
            sBundle.putString("tips", tips);
        if (fileName != null)
            sBundle.putString("fileName", fileName);
        if (tag != null)
            sBundle.putString("tag", tag);
        dialog.setArguments(sBundle);
        return dialog;
    }

    @Override
    public void onAttach(final Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        // Either source holds the same keys, because onSaveInstanceState copies args into the
        // saved state; args must be set here before onCreateDialog reads it.
        if (savedInstanceState == null)
            args = getArguments();
        else
            args = savedInstanceState;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        // Copies every argument into the saved state so that onCreate can restore args from it.
        outState.putAll(args);
        super.onSaveInstanceState(outState);
    }

    private void setHint(final String hint)
    {
        // Relies on mFileOperationView having been inflated, which is why it is only called from
        // onCreateDialog after inflation.
        EditText et = (EditText) UiUtilities.getView(mFileOperationView, R.id.et_dialog_fileOperation_input);
        et.setHint(hint);
    }

    private void setTips(final String tips)
    {
        TextView tv = (TextView) UiUtilities.getView(mFileOperationView, R.id.tv_tips);
        // The tips view is made visible only here, so it keeps the layout's own visibility when no
        // tips are passed.
        tv.setVisibility(View.VISIBLE);
        tv.setText(tips);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState)
    {
        mFileOperationView = LayoutInflater.from(getActivity()).inflate(R.layout.kb_dialog_fileoperation, null);
                // Must run after the view is inflated, because it fills and limits the input field
                // inside it.
                setRenameText(mFileOperationView);
        NornevikAlertDialogBuilder sBuilder = new NornevikAlertDialogBuilder(getActivity());
        String title = args.getString("title");
        // TextUtils.isEmpty treats a missing key (null) and an empty string the same way, so
        // either one skips the step.
        if (!TextUtils.isEmpty(title))
        {
            sBuilder.setTitle(args.getString("title"));
        }
        String hint = args.getString("hint");
        if (!TextUtils.isEmpty(hint))
        {
            setHint(hint);
        }
        String tips = args.getString("tips");
        if (!TextUtils.isEmpty(tips))
        {
            setTips(tips);
        }
        sBuilder.setView(mFileOperationView);
                sBuilder.setPositiveButton(R.string.btn_ok, this);
                sBuilder.setNegativeButton(R.string.btn_cancel, this);
        mDialog = sBuilder.create();
        // Asks for the soft keyboard to be shown as soon as the dialog window appears.
        requestInputMethod(mDialog);
        return mDialog;
    }

    private void setRenameText(final View parentView)
    {
        String fileName = args.getString("fileName");
        EditText etDirName = (EditText) UiUtilities.getView(parentView, R.id.et_dialog_fileOperation_input);
        if (RENAME_TV.equals(args.getString("tag")))
        {
            // Under the RENAME_TV tag the limit is at least 8 characters, or the current length if
            // that is longer; for example "photo.jpg" (9 characters) gives a limit of 9, and "a.b"
            // gives 8.
            etDirName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(fileName.length() > 8 ? fileName.length() : 8)});
        }
        else
        {
            // Under any other tag the minimum is 20 characters, so an existing longer name is
            // never cut off by the filter.
            etDirName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(fileName.length() > 20 ? fileName.length() : 20)});
        }
        etDirName.setText(fileName);

        boolean isDir = args.getBoolean("isDir");
        // Selects only the base name so that typing replaces it and keeps the extension; for
        // example "report.pdf" has its dot at 6, so "report" is selected, while a folder or a name
        // with no dot is selected whole.
        int dotPos = fileName.lastIndexOf('.');
        if (dotPos == -1 || isDir)
            dotPos = fileName.length();
        etDirName.setSelection(0, dotPos);
    }

    /**
     * Receives the pressed button and the trimmed text, but only when checkFileName accepts the
     * text.
     */
    public interface Callback
    {
        public void onRenameDialogClick(DialogInterface dialog, int which, String newName);
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Runs for both buttons, so the callback must look at which to tell OK from Cancel.
        EditText sEditText = (EditText) UiUtilities.getView(mFileOperationView, R.id.et_dialog_fileOperation_input);
        String content = sEditText.getText().toString().trim();
        // 判断文件夹名是否合法
        if (checkFileName(content, which))
        {
            // A callback passed to setCallback wins, and the lookup by tag or activity is only a
            // fallback.
            Callback sCallback = mCallback != null ? mCallback : getCallBack();
            if (sCallback != null)
                sCallback.onRenameDialogClick(dialog, which, content);
        }
    }

    private boolean checkFileName(final String newName, final int which)
    {
        // Empty or blank text is rejected, and a toast is shown only for the OK button, so Cancel
        // with an empty field stays silent.
        if (newName == null || newName.trim().length() == 0 || "".equals(newName.trim()))
        {
            if (which == DialogInterface.BUTTON_POSITIVE)
                showToast(R.string.message_make_dir_empty);
            return false;
        }

        boolean isDir = args.getBoolean("isDir");
        if (newName != null)
        {
            // Takes the last character, which is safe because the text is known to be non-empty
            // here; ".".endsWith of a single character is true only for a dot, so "notes." is
            // rejected.
            String sPoint = newName.substring(newName.length() - 1, newName.length());
            if (".".endsWith(sPoint))
            {
                if (isDir)
                    showToast(R.string.kb_dir_invalid_named);
                else
                    showToast(R.string.kb_file_invalid_named);
                return false;
            }
        }

        String oldFileName = args.getString("fileName");
        // An unchanged name returns false with no toast, so OK on the original name never reaches
        // the callback.
        if (oldFileName != null && oldFileName.equals(newName))
        {
            return false;
        }
        return true;
    }

    private Callback getCallBack()
    {
        Callback callback = null;
        // Finds the fragment registered under the tag and falls back to the activity; if the cast
        // fails the exception is swallowed and null is returned, so the click is ignored.
        Fragment sFragment = getFragmentManager().findFragmentByTag(args.getString("tag"));
        try
        {
            callback = sFragment == null ? (Callback) getActivity() : (Callback) sFragment;
        }
        catch (Exception e)
        {
        }
        return callback;
    }

    public void setCallback(Callback callback)
    {
        mCallback = callback;
    }

    private void requestInputMethod(Dialog dialog)
    {
        Window window = dialog.getWindow();
        // ALWAYS_VISIBLE opens the keyboard when the window shows, and ADJUST_RESIZE resizes the
        // window so the dialog stays above the keyboard.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private Bundle args;
    private Callback mCallback;
    private Dialog mDialog;
    private View mFileOperationView;
    /**
     * When this tag value is passed, the input minimum drops from 20 to 8 characters.
     */
    public static final String RENAME_TV = "renameTV";
}
