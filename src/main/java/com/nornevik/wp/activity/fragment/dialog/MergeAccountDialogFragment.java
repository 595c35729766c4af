/*
 * Shows a dialog where the user enters a password and an optional verification code for a
 * pre-filled account, then hands the input to a callback. newInstance stores the account, code URL
 * and refresh flag in the arguments. onCreate picks those arguments, or the saved copy after
 * recreation, into args before onCreateDialog inflates the layout and initView fills it. The
 * callback is looked up on each use: the target fragment first, then the hosting activity. It is
 * asked to load the verification image, and the caller passes the result back through
 * refreshVerificationCode.
 */
package com.nornevik.wp.activity.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.view.dialog.NornevikAlertDialogBuilder;

public class MergeAccountDialogFragment extends DialogFragmentBase implements OnClickListener {

    /**
     * Keys account, hasRefresh, codeUrl and optionally tag, read by initView; onSaveInstanceState
     * copies them so a recreated fragment gets the same values.
     */
    private Bundle args;
    private Dialog mDialog;
    private View mOperationView;
    private TextView mEtAccount;
    private EditText mEtPsd;
    private EditText mEtVerificationCode;
    private ImageView mVerificationCode;
    private TextView mTvRefresh;
    private LinearLayout mLinBack;
    private RelativeLayout mRelaOk;
    /**
     * Image address passed to onRefreshVerificationCallback when the verification row first shows
     * and on each refresh tap.
     */
    private String mCodeUrl;
    private Callback mCallback;
    private LinearLayout mLinVerificationCode;
    private ProgressBar mVerificationCodeProgressBar;
    private TextView mVerificationCodeErrorText;

    /**
     * The tag key is written only when tag is non-null; the other three keys are always set.
     */
    public static MergeAccountDialogFragment newInstance(String account, boolean hasRefresh, String codeUrl, String tag) {
        MergeAccountDialogFragment dialog = new MergeAccountDialogFragment();
        Bundle sBundle = new Bundle();
        sBundle.putString("account", account);
        sBundle.putBoolean("hasRefresh", hasRefresh);
        sBundle.putString("codeUrl", codeUrl);
        if (tag != null) {
            sBundle.putString("tag", tag);
        }
        dialog.setArguments(sBundle);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A null savedInstanceState means first creation, so the values come from the arguments;
        // otherwise they come from the bundle that onSaveInstanceState filled.
        if (null == savedInstanceState) {
            args = this.getArguments();
        } else {
            args = savedInstanceState;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Putting every argument key at the top level of outState is what lets onCreate use the
        // saved bundle directly as args.
        outState.putAll(args);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Depends on args already being set by onCreate, because initView reads the account and
        // flags from it.
        mOperationView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_verification_account, null);
        initView(mOperationView);
        NornevikAlertDialogBuilder sBuilder = new NornevikAlertDialogBuilder(getActivity());
        sBuilder.setView(mOperationView);
        mDialog = sBuilder.create();
        // Runs after create() because it needs the dialog's window.
        requestInputMethod(mDialog);
        return mDialog;
    }

    /**
     * Looks up each widget, routes refresh, back and OK taps to onClick, and fills the account
     * field. The hasRefresh flag decides whether the verification row shows and an image load is
     * requested.
     */
    private void initView(View parentView) {
        mLinVerificationCode = (LinearLayout) UiUtilities.getView(parentView, R.id.lin_verification);
        mEtAccount = (TextView) UiUtilities.getView(parentView, R.id.et_account);
        mEtPsd = (EditText) UiUtilities.getView(parentView, R.id.et_psd);
        mEtVerificationCode = (EditText) UiUtilities.getView(parentView, R.id.et_verification);
        mVerificationCode = (ImageView) UiUtilities.getView(parentView, R.id.verification_code);

        mVerificationCodeProgressBar = (ProgressBar) UiUtilities.getView(parentView, R.id.verification_code_pgogressbar);
        mVerificationCodeErrorText = (TextView) UiUtilities.getView(parentView, R.id.tv_verification_code_error);
        mTvRefresh = (TextView) UiUtilities.getView(parentView, R.id.tv_refresh);
        mTvRefresh.setOnClickListener(this);
        mLinBack = (LinearLayout) UiUtilities.getView(parentView, R.id.lin_back);
        mRelaOk = (RelativeLayout) UiUtilities.getView(parentView, R.id.rela_ok);
        mLinBack.setOnClickListener(this);
        mRelaOk.setOnClickListener(this);

        String account = args.getString("account");
        mEtAccount.setText(account);
        mCodeUrl = args.getString("codeUrl");
        boolean hasRefresh = args.getBoolean("hasRefresh");
        setVerificationVisible(hasRefresh, mCodeUrl);
    }

    /**
     * When visible, shows the row and at once asks the callback for an image. The request uses the
     * mCodeUrl field, not the codeUrl parameter. When not visible, GONE removes the row from the
     * layout.
     */
    public void setVerificationVisible(boolean visible, String codeUrl) {
        if (visible) {
            mLinVerificationCode.setVisibility(View.VISIBLE);

            Callback sCallback = getCallBack();
            if (sCallback != null) {
                sCallback.onRefreshVerificationCallback(mCodeUrl);
            }
        } else {
            mLinVerificationCode.setVisibility(View.GONE);
        }
    }

    /**
     * A non-null obj is cast to Bitmap and shown. Null hides the image and shows the error text.
     * The progress bar is hidden in both cases.
     */
    public void refreshVerificationCode(Object obj) {
        if (obj != null) {
            Bitmap bmp = (Bitmap) obj;
            // Passing resources lets the drawable scale the bitmap to the screen density.
            mVerificationCode.setImageDrawable(new BitmapDrawable(NorneVikApp.getInstance().getResources(), bmp));
            mVerificationCode.setVisibility(View.VISIBLE);
            mVerificationCodeProgressBar.setVisibility(View.GONE);
            mVerificationCodeErrorText.setVisibility(View.GONE);
        } else {
            mVerificationCode.setVisibility(View.GONE);
            mVerificationCodeProgressBar.setVisibility(View.GONE);
            mVerificationCodeErrorText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_refresh: {
                Callback sCallback = getCallBack();
                if (sCallback != null) {
                    sCallback.onRefreshVerificationCallback(mCodeUrl);
                }
                break;
            }
            case R.id.lin_back:
                dismiss();
                break;
            case R.id.rela_ok: {
                // The dialog closes before validation, so if checkLoginUserInfo rejects the input,
                // only its toast remains. The code may be empty when the verification row was
                // hidden, and it is passed on as is.
                dismiss();
                String account = mEtAccount.getText().toString().trim();
                String psd = mEtPsd.getText().toString().trim();
                String code = mEtVerificationCode.getText().toString().trim();
                if (checkLoginUserInfo(account, psd)) {
                    Callback sCallback = getCallBack();
                    if (sCallback != null) {
                        sCallback.onMergeAccountCallback(account, psd, code);
                    }
                }

                break;
            }
            default:
                break;
        }
    }

    /**
     * Implemented by the target fragment or the host activity, whichever getCallBack finds.
     */
    public static interface Callback {
        public void onMergeAccountCallback(String account, String mPsd, String mVerificationCode);

        public void onRefreshVerificationCallback(String mCodeUrl2);
    }

    /**
     * If a target fragment exists but does not implement Callback, the cast throws and the
     * activity is not tried. Any cast failure ends in null, and callers then skip the call.
     */
    private Callback getCallBack() {
        Callback sCallBack = null;
        try {
            sCallBack = (Callback) getTargetFragment();
            if (sCallBack == null) {
                sCallBack = (Callback) getActivity();
            }
        } catch (Exception e) {

        }
        return sCallBack;
    }

    private void requestInputMethod(final Dialog dialog) {
        Window window = dialog.getWindow();
        // STATE_VISIBLE opens the keyboard when the dialog takes focus. ADJUST_RESIZE shrinks the
        // window so the fields stay above the keyboard.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Checks run in a fixed order and only the first failure is toasted. The password must be 6 to
     * 34 characters and the account 1 to 55. For example, account "a" with password "12345" fails
     * the length-6 check. An over-long account paired with a short password reports only the
     * password error.
     */
    public boolean checkLoginUserInfo(String account, String psd) {
        boolean isok = true;

        String user = account;
        String pwd = psd;
        if (null == user || user.length() == 0) {
            showToast(R.string.account_none_err);
            isok = false;
        } else if (null == pwd || pwd.length() == 0) {
            showToast(R.string.error_password_none);
            isok = false;
        } else if (pwd.length() < 6) {
            showToast(R.string.error_password_less_six_bigits);
            isok = false;
        } else if (pwd.length() > 34) {
            showToast(R.string.error_password_more_34_bigits);
            isok = false;
        } else if (user.length() > 55) {
            showToast(R.string.account_err);
            isok = false;
        }
        return isok;
    }

}
