/*
 * Lets a user sign in with a Taobao account and password so that account can be merged with the
 * Nornevik account passed in at launch. Pressing OK checks the fields and asks NornevikController
 * for a login token. The MergeAccoutListener callbacks then either start the merge or, when the
 * reply demands a verification code, store cc_id and check_code_url and reveal the code row.
 * Results that change the views are posted to mMainHandler and handled in handleMessage. After a
 * successful merge the screen sends finish broadcasts, starts the service's startup task, opens
 * MergeAccountVerificationActivity and finishes, and its listener is registered only between
 * onResume and onPause.
 */
package com.nornevik.wp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nornevik.android.library.config.ConfigManager;
import com.nornevik.android.library.legacy.controller.NornevikClientHttpApi;
import com.nornevik.android.library.legacy.controller.NornevikController;
import com.nornevik.android.library.legacy.controller.NornevikListener;
import com.nornevik.android.library.legacy.entity.UserInfo;
import com.nornevik.android.library.legacy.entity.hawana.AliMember;
import com.nornevik.android.library.legacy.entity.hawana.HawanaReturnedTokenInfo;
import com.nornevik.android.library.legacy.exception.MessagingException;
import com.nornevik.android.library.legacy.service.NornevikServiceManager;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.service.NornevikService;
import com.nornevik.wp.util.Common;

/**
 * Serves as the click listener for its three controls and as the Handler.Callback through which
 * messages posted to mMainHandler reach handleMessage.
 */
public class MergeAccountTaobaoVerification extends ActivityFragmentUnloginBase implements View.OnClickListener,
        Handler.Callback {
    /**
     * 父 Activity 传参标签：账号
     */
    private static final String EXT_ACCOUNT_KEY = "account_key";

    private EditText mEtAccount;
    private EditText mEtPsd;
    /**
     * Row holding the verification code input; it is made visible only by
     * MSG_NEED_VERIFICATION_CODE.
     */
    private LinearLayout mLinVerification;
    private EditText mEtVerificationCode;
    private ImageView mVerificationCode;
    private ProgressBar mVerificationCodeProgressBar;
    private TextView mVerificationCodeErrorText;

    /**
     * A fresh instance is created on every onResume, so listener state such as oldName starts out
     * null each time the screen returns.
     */
    private MergeAccoutListener mMergeAccoutListener;

    /**
     * Message codes switched on in handleMessage; each one is posted from a listener callback
     * through mMainHandler.
     */
    private final static int MSG_MERGE_ACCOUNT_OK = 10;
    private final static int MSG_MERGE_ACCOUNT_INTPUT_VERIFICATION_CODE_ERROR = 11;
    private final static int MSG_GETIMAGE_SUCESS = 12;
    private final static int MSG_GETIMAGE_FAIL = 13;
    private final static int MSG_NEED_VERIFICATION_CODE = 14;

    /**
     * Nornevik account name from the launch extra; it is only forwarded to the result screen in
     * mergeAccountOK.
     */
    private String mLoginName;

    private TextView mTvRefresh;
    private TextView mTvForget;
    private Button mBtnOk;

    /**
     * Challenge id and code image URL from the last login reply that asked for a code; both stay
     * null until then, so a first login sends a null cc_id and a refresh fetches nothing.
     */
    private String cc_id;
    private String check_code_url;

    /**
     * 启动 Activity 的方法
     *
     * @param context
     */
    public static void actionMergeAccountForTaobao(Context context, String account) {
        Intent sIntent = new Intent(context, MergeAccountTaobaoVerification.class);
        // NEW_TASK allows starting from a non-Activity context; CLEAR_TOP removes activities above
        // an existing instance of this screen.
        sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        sIntent.putExtra(EXT_ACCOUNT_KEY, account);
        context.startActivity(sIntent);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Messages the base class reports as handled are not processed again here.
        if (super.handleMessage(msg)) {
            return false;
        }

        switch (msg.what) {
            case MSG_MERGE_ACCOUNT_OK:
                mergeAccountOK();
                return false;
            // A failed login empties the typed code and requests a new image from check_code_url
            // as it stands when this message runs, which the callback may already have replaced.
            case MSG_MERGE_ACCOUNT_INTPUT_VERIFICATION_CODE_ERROR:
                mEtVerificationCode.setText("");
                refreshVerficationCode(check_code_url);
                // falls through
            case MSG_GETIMAGE_SUCESS:
                // obj carries a Bitmap only when posted by getInputStreamCallback; an empty
                // message gives null here.
                Bitmap bmp = (Bitmap) msg.obj;
                mVerificationCode.setImageDrawable(new BitmapDrawable(getResources(), bmp));
                mVerificationCode.setVisibility(View.VISIBLE);
                mVerificationCodeProgressBar.setVisibility(View.GONE);
                mVerificationCodeErrorText.setVisibility(View.GONE);
                return false;
            // Hides the image and spinner and shows the error text instead.
            case MSG_GETIMAGE_FAIL: {
                showToast(getResources().getString(
                        R.string.kb_welcome_merge_login_more_verification_get_error_toast));
                mVerificationCode.setVisibility(View.GONE);
                mVerificationCodeProgressBar.setVisibility(View.GONE);
                mVerificationCodeErrorText.setVisibility(View.VISIBLE);
            }
            return false;
            // Only reveals the code row; the image itself is requested by the refresh in the error
            // message posted just before this one.
            case MSG_NEED_VERIFICATION_CODE:
                mLinVerification.setVisibility(View.VISIBLE);
                showToast(R.string.kb_welcome_merge_login_more_verification_init_error);
                return false;
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_verification_taobao_account);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onPause removes this same instance, so login, merge and image callbacks reach the screen
        // only while it is resumed.
        mMergeAccoutListener = new MergeAccoutListener();
        NornevikController.getInstance().addListener(mMergeAccoutListener);
    }

    @Override
    protected void onPause() {
        super.onPause();

        NornevikController.getInstance().removeListener(mMergeAccoutListener);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }

    private void initView() {
        Intent intent = getIntent();
        // Without the extra, mLoginName stays null, and that null is later passed on as the Nornevik
        // account.
        if (intent != null && intent.hasExtra(EXT_ACCOUNT_KEY)) {
            mLoginName = intent.getStringExtra(EXT_ACCOUNT_KEY);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mEtAccount = UiUtilities.getView(this, R.id.et_account);
        mEtPsd = UiUtilities.getView(this, R.id.et_psd);
        mLinVerification = (LinearLayout) UiUtilities.getView(this, R.id.lin_verification);
        mEtVerificationCode = UiUtilities.getView(this, R.id.et_verification);
        mVerificationCode = UiUtilities.getView(this, R.id.verification_code);
        mVerificationCodeProgressBar = UiUtilities.getView(this,
                R.id.verification_code_pgogressbar);
        mVerificationCodeErrorText = UiUtilities.getView(this, R.id.tv_verification_code_error);
        mTvRefresh = UiUtilities.getView(this, R.id.tv_refresh);
        // All three clickable views route to onClick.
        mTvRefresh.setOnClickListener(this);
        mTvForget = UiUtilities.getView(this, R.id.tv_forget);
        mTvForget.setOnClickListener(this);
        mBtnOk = UiUtilities.getView(this, R.id.btn_ok);
        mBtnOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_refresh:
                // Uses the stored check_code_url; before any code was requested it is null and
                // refreshVerficationCode only shows the error text.
                refreshVerficationCode(check_code_url);
                break;
            case R.id.tv_forget:
                Common.openUrl(this, ConfigManager.API.HAWANA_FIND_PWD.getURL());
                break;
            case R.id.btn_ok:
                verificationAccount();
                break;
            default:
                break;
        }
    }

    private void verificationAccount() {

        // Stops before any field checks when the network check fails.
        if (Common.checkNetWorkStateWithToast(this) == false) {
            return;
        }
        if (!checkLoginUserInfo()) {
            return;
        }
        // The dialog is closed by a failed login or merge callback, or by mergeAccountOK.
        showProgressDialog(R.string.progressdialog_login);

        // Trimmed the same way as in checkLoginUserInfo, so the values that passed the checks are
        // the ones sent; the code text is sent untrimmed along with cc_id.
        String user = mEtAccount.getText().toString().trim();
        String psd = mEtPsd.getText().toString().trim();

        // The outcome arrives in loginToGetTokenCallback.
        NornevikController.getInstance().loginToGetToken(user, psd,
                mEtVerificationCode.getText().toString(), cc_id);

    }


    private void mergeNornevikTaobaoAccount() {

        UserInfoPreference userPref = NornevikAppRuntime.getInstance().getUserInfoPreference();
        // Requires stored user info whose member list has at least one entry; the Havana id is
        // taken from the first entry.
        AliMember aliMember = userPref.getUserInfo().getMemberList().get(0);
        String HID = aliMember.getHavanaId();
        // The access token is read from the stored token info, not from the login callback.
        String token = userPref.getHawanaReturnedTokenInfo().getAccess_token();
        String uid = userPref.getUserInfo().getUid();
        String sid = userPref.getUserInfo().getSid();

        int type = 1;
        // The account field is read again here, so its current text is what gets sent.
        String LoginName = mEtAccount.getText().toString().trim();

        // Progress and errors come back through mergeAccountCallback.
        NornevikController.getInstance().mergeAccount(HID, token, uid, sid, type, LoginName);

    }

    private void mergeAccountOK() {

        dismissProgressDialog();

        // Sends three broadcasts with fixed action strings and no extras; any receivers registered
        // for these actions react to them.
        Intent seIntent = new Intent("com.nornevik.broadcast.welcome_finish");
        sendBroadcast(seIntent);

        Intent sseIntent = new Intent("com.nornevik.broadcast.merge_account_for_nornevik_finish");
        sendBroadcast(sseIntent);

        Intent ssseIntent = new Intent("com.nornevik.broadcast.merge_merge_verification_code_finish");
        sendBroadcast(ssseIntent);

        // The startup task runs only when the service manager already holds a service.
        if (null != NornevikServiceManager.getInstance().getNornevikService()) {
            final NornevikService nornevikService = (NornevikService) NornevikServiceManager.getInstance().getNornevikService();
            nornevikService.startupTask();

        }
        // The result screen gets the name passed in at launch as the Nornevik account and the text
        // typed here as the Taobao account.
        MergeAccountVerificationActivity.actionMergeAccountVerification(this,
                MergeAccountVerificationActivity.ACCOUNT_VERIFICATION_MERGE_TAOBAO,
                mLoginName, mEtAccount.getText().toString());
        // Finishes through the base controller after the result screen has been started.
        mActivityBaseController.finishActivity();
    }


    /**
     * 更新验证码
     **/
    private void refreshVerficationCode(String url) {
        // A non-null URL starts an image download and shows only the spinner until
        // getInputStreamCallback posts success or failure; a null URL skips the request and shows
        // the image area with the error text.
        if (url != null) {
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

    /**
     * Checks run in a fixed order and stop at the first failure, which gets one toast and a
     * warning background on its field only. After trimming, the password must be 6 to 34
     * characters and the account at most 55, checked last; e.g. a 60-character account with a
     * 5-character password reports only the short password.
     */
    public boolean checkLoginUserInfo() {
        boolean isok = true;

        String mail = mEtAccount.getText().toString().trim();
        String pwd = mEtPsd.getText().toString().trim();
        if (mail == null || mail.length() == 0) {
            showToast(R.string.account_none_err);
            isok = false;
            UiUtilities.getView(this, R.id.et_account)
                    .setBackgroundResource(
                            R.drawable.kb_bg_edittext_warn);
        } else if (pwd == null || pwd.length() == 0) {
            showToast(R.string.error_password_none);
            isok = false;
            UiUtilities.getView(this, R.id.et_psd)
                    .setBackgroundResource(
                            R.drawable.kb_bg_edittext_warn);
        } else if (pwd.length() < 6) {
            showToast(R.string.error_password_less_six_bigits);
            isok = false;
            UiUtilities.getView(this, R.id.et_psd)
                    .setBackgroundResource(
                            R.drawable.kb_bg_edittext_warn);
        } else if (pwd.length() > 34) {
            showToast(R.string.error_password_more_34_bigits);
            isok = false;
            UiUtilities.getView(this, R.id.et_psd)
                    .setBackgroundResource(
                            R.drawable.kb_bg_edittext_warn);
        } else if (mail.length() > 55) {
            showToast(R.string.account_err);
            isok = false;
            UiUtilities.getView(this, R.id.et_account)
                    .setBackgroundResource(
                            R.drawable.kb_bg_edittext_warn);
        }


        return isok;
    }

    private class MergeAccoutListener extends NornevikListener {
        /**
         * User directory read at merge progress 0 and handed to Common.initUserConf at progress
         * 100.
         */
        private String oldName;

        public MergeAccoutListener() {

        }

        @Override
        public void loginToGetTokenCallback(MessagingException result, int progress) {
            // A null result at progress 0 is the start notice and needs no action.
            if (result == null && progress == 0) {
                return;
            }
            // Progress 100 starts the merge whatever result holds.
            if (progress == 100) {
                mergeNornevikTaobaoAccount();
            } else {
                if (result != null) {
                    // Every failure clears and refreshes the code input, even when no code was
                    // asked for.
                    mMainHandler.sendEmptyMessage(MSG_MERGE_ACCOUNT_INTPUT_VERIFICATION_CODE_ERROR);
                    dismissProgressDialog();
                    // Only a failure carrying a type consults the shared HawanaReturnedTokenInfo
                    // instance for the error number and text; any other failure shows the generic
                    // login error.
                    if (result.getNornevikType() != null) {
                        HawanaReturnedTokenInfo sHawanaTokenInfo = HawanaReturnedTokenInfo.getInstance();
                        // 20014: a verification code is required
                        if (sHawanaTokenInfo.getErrno() == NornevikClientHttpApi.LOGIN_HAWANA_OAUTH_RETURN_ERROR_CODE_NEED_CHECK_CODE) {
                            // Kept for the next login attempt and for refreshing the code image.
                            cc_id = sHawanaTokenInfo.getCc_id();
                            check_code_url = sHawanaTokenInfo
                                    .getCheck_code_url();
                            mMainHandler.sendEmptyMessage(MSG_NEED_VERIFICATION_CODE);
                        } else {
                            // Falls back to the generic message when the reply has no description.
                            if (TextUtils.isEmpty(sHawanaTokenInfo.getError_description())) {
                                showToast(R.string.login_other_err);
                            } else {
                                showToast(sHawanaTokenInfo.getError_description());
                            }
                        }
                    } else {
                        showToast(R.string.login_other_err);
                    }
                }
            }

        }

        @Override
        public void mergeAccountCallback(final MessagingException result, int progress) {
            // Progress 0 records the current user directory for the later initUserConf call; with
            // no stored user info, oldName keeps its earlier value, null for a new listener.
            if (result == null && progress == 0) {
                UserInfo localUserInfo = NornevikAppRuntime.getInstance()
                        .getUserInfoPreference().getUserInfo();
                if (localUserInfo != null) {
                    oldName = localUserInfo.getUserDir();
                }
            } else if (result == null && progress == 100) {
                // Reinitialises the user configuration with the directory recorded at the start,
                // then lets handleMessage complete the merge.
                Common.initUserConf(oldName);
                mMainHandler.sendEmptyMessage(MSG_MERGE_ACCOUNT_OK);
            } else {
                // Failures close the dialog and show a toast; other progress values without an
                // error are ignored.
                if (result != null) {
                    dismissProgressDialog();
                    showToast(R.string.kb_welcome_merge_account_error);
                }
            }

        }

        @Override
        public void getInputStreamCallback(final MessagingException result, final Bitmap bitmap,
                int progress) {
            // The start notice is ignored, as in the other callbacks.
            if (result == null && progress == 0) {
                return;
            }

            if (progress == 100) {
                if (bitmap != null) {

                    // The bitmap travels as msg.obj to handleMessage, which puts it on the image
                    // view.
                    Message msg = mMainHandler.obtainMessage();
                    msg.what = MSG_GETIMAGE_SUCESS;
                    msg.obj = bitmap;
                    mMainHandler.sendMessage(msg);
                } else {
                    mMainHandler.sendEmptyMessage(MSG_GETIMAGE_FAIL);
                }

            } else {
                // Any other progress with an error also counts as a failed download.
                if (result != null) {
                    mMainHandler.sendEmptyMessage(MSG_GETIMAGE_FAIL);
                }
            }

        }
    }
}
