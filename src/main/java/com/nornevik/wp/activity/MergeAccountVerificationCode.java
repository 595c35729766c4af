/*
 * Runs the verification-code step of an account merge login, showing a code image and retrying
 * with the code the user types. The launcher passes the account, password, cc_id and check-code
 * URL as extras, and onCreate starts loading the image. Network results reach
 * MergeAccountVerificationCodeHawanaListener, which is registered only while the activity is
 * resumed. The listener posts messages to mMainHandler so that handleMessage makes the view
 * changes. A successful loginToGetToken leads to loginByToken. The optCode then either finishes
 * login through loginOk or opens one of two further merge screens.
 */
package com.nornevik.wp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nornevik.android.library.legacy.controller.NornevikController;
import com.nornevik.android.library.legacy.controller.NornevikListener;
import com.nornevik.android.library.legacy.entity.UserInfo;
import com.nornevik.android.library.legacy.entity.hawana.HawanaReturnedTokenInfo;
import com.nornevik.android.library.legacy.exception.MessagingException;
import com.nornevik.android.library.legacy.service.NornevikServiceManager;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.wp.Nornevik;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.service.NornevikService;
import com.nornevik.wp.util.AutoUploadUtil;
import com.nornevik.wp.util.Common;

public class MergeAccountVerificationCode extends ActivityFragmentUnloginBase implements View.OnClickListener {

    private static final String TAG = "MergeAccountVerificationCode";

    /**
     * Any component that broadcasts this action closes this screen through
     * FinishBroadcastReceiver.
     */
    public static final String ACTION_BROADCAST_VERIFICATION_CODE_FINISH = "com.nornevik.broadcast.merge_merge_verification_code_finish";

    private static final String EXT_ACCOUNT_KEY = "account_key";

    private static final String EXT_PWD_KEY = "pwd_key";

    private static final String EXT_CC_ID_KEY = "cc_id_key";

    private static final String EXT_CHECK_CODE_URL_KEY = "check_code_url_key";

    /**
     * These what codes are posted by the listener callbacks and read in handleMessage, which only
     * sees them when the base class's handleMessage returns false.
     */
    private static final int MSG_MERGE_ACCOUNT_INTPUT_VERIFICATION_CODE_ERROR = 1;

    private static final int MSG_GETIMAGE_SUCESS = 12;

    private static final int MSG_GETIMAGE_FAIL = 13;

    private static final int MSG_MERGE_ACCOUNT_SUCESS = 10;

    /**
     * These are compared against UserInfo.getOptCode() after a token login to choose the next
     * step.
     */
    private static final int OPTCODE_TAOBAO_LOGIN = 3;

    private static final int OPTCODE_LOGIN = 0;

    private static final int OPTCODE_NORNEVIK_LOGIN = 4;

    private EditText mVerificationCodeEdV;

    private String mAccount;

    private String mPwd;

    /**
     * The intent sets cc_id and check_code_url, but a failed token login can replace both, so
     * later refreshes and login attempts use the newest pair.
     */
    private String cc_id;

    private String check_code_url;

    private ImageView mVerificationCode;

    private ProgressBar mVerificationCodeProgressBar;

    private TextView mVerificationCodeErrorText;

    private FinishBroadcastReceiver mFinishBroadcastReceiver;

    private MergeAccountVerificationCodeHawanaListener mMergeAccountVerificationCodeHawanaListener;

    /**
     * Starts this screen with the four merge values as extras; callers must pass a non-null
     * check_code_url, or no code image is requested.
     */
    public static void actionMergeAccountVerificationCode(Context context, String account, String pwd, String cc_id,
                                                          String check_code_url) {
        Intent sIntent = new Intent(context, MergeAccountVerificationCode.class);
        // NEW_TASK lets a non-activity context start this screen, and CLEAR_TOP reuses an existing
        // instance instead of stacking another one.
        sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        sIntent.putExtra(EXT_ACCOUNT_KEY, account);
        sIntent.putExtra(EXT_PWD_KEY, pwd);
        sIntent.putExtra(EXT_CC_ID_KEY, cc_id);
        sIntent.putExtra(EXT_CHECK_CODE_URL_KEY, check_code_url);
        context.startActivity(sIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kb_welcome_merge_account_verification_code);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        UiUtilities.getView(this, R.id.btn_verification_code).setOnClickListener(this);
        UiUtilities.getView(this, R.id.btn_verification_code_ok).setOnClickListener(this);
        mVerificationCode = (ImageView) UiUtilities.getView(this, R.id.verification_code);
        mVerificationCodeProgressBar =
                (ProgressBar) UiUtilities.getView(this, R.id.verification_code_pgogressbar);
        mVerificationCodeErrorText = (TextView) UiUtilities
                .getView(this, R.id.verification_code_error_text);
        mVerificationCodeEdV = (EditText) UiUtilities.getView(this, R.id.ed_verification_code);
        Intent intent = getIntent();
        // Each extra is optional; a missing one leaves its field null, and the null value is later
        // passed to the login call as is.
        if (intent != null && intent.hasExtra(EXT_ACCOUNT_KEY)) {
            mAccount = intent.getStringExtra(EXT_ACCOUNT_KEY);
        }
        if (intent != null && intent.hasExtra(EXT_PWD_KEY)) {
            mPwd = intent.getStringExtra(EXT_PWD_KEY);
        }
        if (intent != null && intent.hasExtra(EXT_CC_ID_KEY)) {
            cc_id = intent.getStringExtra(EXT_CC_ID_KEY);
        }
        if (intent != null && intent.hasExtra(EXT_CHECK_CODE_URL_KEY)) {
            check_code_url = intent.getStringExtra(EXT_CHECK_CODE_URL_KEY);
            // The image is requested only when the URL extra exists; otherwise the views keep
            // their layout defaults until the refresh button is pressed.
            refreshVerficationCode(check_code_url);
        }

        // The receiver stays registered from onCreate to onDestroy, so a finish broadcast closes
        // this screen even while another activity is in front.
        mFinishBroadcastReceiver = new FinishBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_BROADCAST_VERIFICATION_CODE_FINISH);
        registerReceiver(mFinishBroadcastReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new listener is created on each resume and removed in onPause, so callbacks that
        // arrive while the screen is paused are not seen here.
        mMergeAccountVerificationCodeHawanaListener = new MergeAccountVerificationCodeHawanaListener();
        NornevikController.getInstance().addListener(mMergeAccountVerificationCodeHawanaListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        NornevikController.getInstance().removeListener(mMergeAccountVerificationCodeHawanaListener);
    }

    /**
     * Shows a progress bar while the image loads, and shows the error text when there is no URL to
     * load from.
     */
    private void refreshVerficationCode(String url) {
        if (url != null) {
            // The fetch is asynchronous; the bitmap or the failure comes back through
            // getInputStreamCallback as an MSG_GETIMAGE_* message.
            NornevikController.getInstance().getInputSteam(url);
            mVerificationCode.setVisibility(View.GONE);
            mVerificationCodeProgressBar.setVisibility(View.VISIBLE);
            mVerificationCodeErrorText.setVisibility(View.GONE);
        } else {
            mVerificationCode.setVisibility(View.VISIBLE);
            mVerificationCodeProgressBar.setVisibility(View.GONE);
            mVerificationCodeErrorText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is always set in onCreate, but this null check still avoids an unregister
        // call if onCreate threw before registration.
        if (mFinishBroadcastReceiver != null)
            unregisterReceiver(mFinishBroadcastReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_verification_code:
                // The refresh uses the current check_code_url, which may be a newer one set by a
                // failed token login.
                refreshVerficationCode(check_code_url);
                break;
            case R.id.btn_verification_code_ok:
                actionVerificationCodeLogin();
                break;
        }
    }

    /**
     * The progress dialog opened here is closed by the error callbacks, by loginOk, or before one
     * of the merge screens opens.
     */
    private void actionVerificationCodeLogin() {
        showProgressDialog(R.string.kb_welcome_merge_login_more_verification_code_progress);
        // Sends the typed code with the stored account, password and cc_id; the result arrives at
        // loginToGetTokenCallback.
        NornevikController.getInstance().loginToGetToken(mAccount, mPwd, mVerificationCodeEdV.getText().toString(),
                cc_id);
    }

    /**
     * Ends the login flow by closing the welcome screens, starting service tasks and opening the
     * next screen. Nornevik.mIntent, when set, is a pending target that gets priority and is used
     * only once.
     */
    private void loginOk() {
        dismissProgressDialog();

        // Tells the other welcome screens that login is over so they can close.
        Intent seIntent = new Intent("com.nornevik.broadcast.welcome_finish");
        sendBroadcast(seIntent);
        // The startup task runs only when the service manager already holds a service instance.
        if (NornevikServiceManager.getInstance().getNornevikService() != null) {
            ((NornevikService) NornevikServiceManager.getInstance().getNornevikService())
                    .startupTask();
        }
        if (Nornevik.mIntent == null) {
            Nornevik.mIntent = null;
            // A return value of 4 from checkNeedPrompt sends the user to the auto-upload settings
            // first, with the source tag "login"; any other value opens the main screen.
            if (AutoUploadUtil.getInstance().checkNeedPrompt() == 4)
                AutoUploadSetting.actionAutoUploadSetting(
                        this, "login");
            else
                MainActivity.actionMainActivity(this);
        } else {
            startActivity(Nornevik.mIntent);
            Nornevik.mIntent = null;
        }
        // The screen closes after the next screen is started, whichever branch ran.
        finish();
    }

    /**
     * Runs after loginToGetToken reports progress 100 and exchanges the saved access token for a
     * login; the result arrives at loginByTokenCallback.
     */
    private void actionLoginByToken() {
        // When offline, the check shows its own toast and no login request is sent.
        if (Common.checkNetWorkStateWithToast(this)) {
            String token = NornevikAppRuntime.getInstance().getUserInfoPreference().getHawanaReturnedTokenInfo().getAccess_token();
            NornevikController.getInstance().loginByToken(mAccount, token);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Messages the base class handles never reach the cases below.
        if (!super.handleMessage(msg)) {
            switch (msg.what) {
                case MSG_MERGE_ACCOUNT_SUCESS:
                    loginOk();
                    break;
                case MSG_MERGE_ACCOUNT_INTPUT_VERIFICATION_CODE_ERROR:
                    // Any failed login step loads a new code image, so the user always types a
                    // fresh code on the next try.
                    refreshVerficationCode(check_code_url);
                    break;
                case MSG_GETIMAGE_SUCESS:
                    // obj is the non-null bitmap that getInputStreamCallback attached to the
                    // message.
                    Bitmap bmp = (Bitmap) msg.obj;
                    mVerificationCode
                            .setImageDrawable(new BitmapDrawable(getResources(), bmp));
                    mVerificationCode.setVisibility(View.VISIBLE);
                    mVerificationCodeProgressBar.setVisibility(View.GONE);
                    mVerificationCodeErrorText.setVisibility(View.GONE);
                    break;
                case MSG_GETIMAGE_FAIL:
                    showToast(getResources()
                            .getString(
                                    R.string.kb_welcome_merge_login_more_verification_get_error_toast));
                    // On a failed load the image is hidden and the error text is shown; the
                    // refresh button remains the way to retry.
                    mVerificationCode.setVisibility(View.GONE);
                    mVerificationCodeProgressBar.setVisibility(View.GONE);
                    mVerificationCodeErrorText.setVisibility(View.VISIBLE);
                    break;
            }
        }
        return false;
    }

    /**
     * Callbacks report progress 0 at the start and 100 on success. Any other progress, or a
     * non-null result at progress 0, is treated as a failure when a result is present.
     */
    class MergeAccountVerificationCodeHawanaListener extends NornevikListener {
        /**
         * Holds the user directory read before the token login replaces the stored user info;
         * initUserConf receives it after a plain login.
         */
        private String oldName;

        @Override
        public void loginToGetTokenCallback(
                MessagingException result, int progress) {
            // A clean start at progress 0 needs no action.
            if (result == null && progress == 0) {

            } else if (progress == 100) {
                actionLoginByToken();
            } else {
                if (result != null) {
                    // Posting this message makes handleMessage fetch a new image for the next
                    // attempt.
                    mMainHandler.sendEmptyMessage(MSG_MERGE_ACCOUNT_INTPUT_VERIFICATION_CODE_ERROR);
                    dismissProgressDialog();
                    if (result.getNornevikType() != null) {
                        HawanaReturnedTokenInfo sHawanaTokenInfo = HawanaReturnedTokenInfo
                                .getInstance();
                        // When errno is 40010, the server's new cc_id and check_code_url replace
                        // the current ones, so the next refresh and login use them.
                        if (sHawanaTokenInfo.getErrno() == 40010) {
                            cc_id = sHawanaTokenInfo.getCc_id();
                            check_code_url = sHawanaTokenInfo.getCheck_code_url();
                            showToast(R.string.kb_welcome_merge_login_more_verification_init_error);
                        } else
                            showToast(sHawanaTokenInfo.getError_description());
                    } else {
                        showToast(R.string.login_other_err);
                    }
                }
            }
        }

        @Override
        public void loginByTokenCallback(MessagingException result, int progress) {
            if (result == null && progress == 0) {
                // Captures the previous user directory at the start, before a successful login
                // overwrites the preference.
                UserInfo localUserInfo = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo();
                if (localUserInfo != null)
                    oldName = localUserInfo.getUserDir();
            } else if (progress == 100) {
                // An optCode not listed below does nothing, and the progress dialog stays open.
                int optCode = NornevikAppRuntime
                        .getInstance()
                        .getUserInfoPreference().getUserInfo().getOptCode();
                String account = mAccount;
                switch (optCode) {
                    case OPTCODE_LOGIN:
                        // oldName is null if no user info existed when the login started.
                        Common.initUserConf(oldName);
                        mMainHandler.sendEmptyMessage(MSG_MERGE_ACCOUNT_SUCESS);
                        break;
                    case OPTCODE_TAOBAO_LOGIN:
                        // The dialog is closed before handing off, because this screen will not
                        // call loginOk on these paths.
                        dismissProgressDialog();
                        MergeAccountForTaobao.actionMergeAccountForTaobao(
                                MergeAccountVerificationCode.this, account);
                        break;
                    case OPTCODE_NORNEVIK_LOGIN:
                        dismissProgressDialog();
                        MergeAccountForNornevik.actionMergeAccountForNornevik(
                                MergeAccountVerificationCode.this, account);
                        break;
                }
            } else {
                if (result != null) {
                    mMainHandler.sendEmptyMessage(MSG_MERGE_ACCOUNT_INTPUT_VERIFICATION_CODE_ERROR);
                    dismissProgressDialog();
                    if (result.getNornevikType() != null) {
                        UserInfo sUserInfo = UserInfo.getInstances();
                        // When errno is 10221, the upgrade URL is opened and this screen closes.
                        // Errnos 10203/10204 and 10211/10212 show their own toasts, and any other
                        // value shows a generic error.
                        if (sUserInfo.getErrno() == 10221) {
                            Common.openUrl(MergeAccountVerificationCode.this,
                                    sUserInfo.getUpgradeUrl());
                            finish();
                        } else if (sUserInfo.getErrno() == 10203
                                || sUserInfo.getErrno() == 10204) {
                            showToast(R.string.user_not_exists);
                        } else if (sUserInfo.getErrno() == 10211
                                || sUserInfo.getErrno() == 10212) {
                            showToast(R.string.login_password_err);
                        } else
                            showToast(R.string.login_other_err);
                    } else {
                        showToast(R.string.login_other_err);
                    }
                }
            }
        }

        @Override
        public void getInputStreamCallback(MessagingException result, Bitmap bitmap, int progress) {
            if (result == null && progress == 0) {
            } else if (progress == 100) {
                // Progress 100 with a null bitmap counts as a failure, just like an error result.
                if (bitmap != null) {
                    Message msg = mMainHandler.obtainMessage();
                    msg.what = MSG_GETIMAGE_SUCESS;
                    msg.obj = bitmap;
                    mMainHandler.sendMessage(msg);
                } else {
                    Message msg1 = mMainHandler.obtainMessage();
                    msg1.what = MSG_GETIMAGE_FAIL;
                    mMainHandler.sendMessage(msg1);
                }
            } else {
                // A progress update with no error and no bitmap is ignored.
                if (result != null) {
                    Message msg = mMainHandler.obtainMessage();
                    msg.what = MSG_GETIMAGE_FAIL;
                    mMainHandler.sendMessage(msg);
                }
            }
        }

    }

    /**
     * Listens only for ACTION_BROADCAST_VERIFICATION_CODE_FINISH, which is the single action in
     * its filter.
     */
    class FinishBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action check repeats the filter, so the receiver stays limited to this action
            // even if the filter is widened.
            if (action.equals(ACTION_BROADCAST_VERIFICATION_CODE_FINISH)) {
                MergeAccountVerificationCode.this.finish();
            }
        }
    }
}
