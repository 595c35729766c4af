/*
 * Runs the account sign-up screen, accepting either a phone number or an e-mail address plus a
 * password, and drives registration through NornevikController callbacks. An e-mail sign-up goes
 * warning dialog, then register, then loginToGetToken, then loginByToken, and finally registerOk,
 * which records the user and opens the next screen. A phone sign-up instead checks the account
 * with getUserInfo, requests a register code and hands the typed values to PhoneRegister. Results
 * come back through registerNornevikListener, which routes dialogs through mHandler. mUserName and
 * mUserPwd carry the credentials between the steps of the e-mail path.
 */
package com.nornevik.wp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.legacy.controller.NornevikController;
import com.nornevik.android.library.legacy.controller.NornevikListener;
import com.nornevik.android.library.legacy.entity.UserInfo;
import com.nornevik.android.library.legacy.exception.MessagingException;
import com.nornevik.android.library.legacy.provider.NornevikProvider;
import com.nornevik.android.library.legacy.sharepreference.NornevikPreference;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.legacy.util.Const;
import com.nornevik.wp.activity.ActivityMonitor;
import com.nornevik.wp.activity.ActivityMonitorListener;
import com.nornevik.wp.adapter.AutoCompleteAdapter;
import com.nornevik.wp.backup.Backup;
import com.nornevik.wp.service.NornevikService;
import com.nornevik.wp.util.Common;

import java.io.File;
import java.util.ArrayList;
import com.nornevik.android.library.legacy.service.NornevikServiceManager;

/**
 * Acts as the click listener for both views and dialog buttons, and as the listener for the
 * show-password box, so each onClick overload tells its sources apart by comparing references with
 * the stored fields.
 */
public class Register extends Activity implements View.OnClickListener, DialogInterface.OnClickListener,
        CompoundButton.OnCheckedChangeListener, ActivityMonitorListener {

    /**
     * Dialog ids for showDialog and onCreateDialog. The activity builds each dialog once per id
     * and reuses it afterwards, so the stored AlertDialog fields stay valid for the identity
     * checks in onClick(DialogInterface, int).
     */
    private static final int DIALOG_WARN = 0;

    private static final int DIALOG_NET_ERROR = 1;

    private static final int DIALOG_REG_ERROR = 2;

    private static final int DIALOG_REG_OK = 3;

    private static final int DIALOG_LOGIN_ERROR = 4;

    private static final int DIALOG_REG_USER_EXISTS = 5;

    private Drawable errorIcon;

    protected Button btn_reg;

    protected AutoCompleteTextView reg_mail;

    protected EditText reg_pwd;

    protected TextView reg_login;

    protected TextView reg_email_exists;

    protected TextView text_user_protocal;

    protected ImageView image_clear_mail;

    protected CheckBox checkShowPassword;

    /**
     * The four fields below are set only in onCreateDialog. They stay null until that dialog has
     * first been shown, so a null field never matches in onClick.
     */
    private AlertDialog dialog_warn;

    private AlertDialog dialog_reg_ok;

    private AlertDialog dialog_login_error;

    private AlertDialog dialog_user_exists;

    /**
     * Set only when the warning dialog is confirmed on the e-mail path, then read again by
     * registerCallback and loginToGetTokenCallback; the phone path never fills them.
     */
    private String mUserName;

    private String mUserPwd;

    /**
     * Added to the controller in onResume and removed in onStop, so between those two calls this
     * activity receives no registration or login callbacks.
     */
    private registerNornevikListener mregisterNornevikListener;

    private ProgressDialog mProgressDialog;

    public static void actionRegister(Activity activity) {

        // NEW_TASK together with CLEAR_TOP makes an existing Register instance on the stack come
        // to the front, with the activities above it cleared, instead of stacking a second copy.
        Intent intent = new Intent(activity, Register.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        mregisterNornevikListener = new registerNornevikListener();
        controlInit();
        // Lets ActivityMonitor close this screen through finishActivity; it is paired with the
        // unregister call in onDestroy.
        ActivityMonitor.getInstance().registerActivityMonitor(this);
    }

    @Override
    protected void onResume() {
        // 注册监听事件
        super.onResume();
        NornevikController.getInstance().addListener(mregisterNornevikListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        NornevikController.getInstance().removeListener(mregisterNornevikListener);
        // Hides the soft keyboard when the screen leaves view; the chained null checks cover the
        // case where no view has focus or the focused view is not attached to a window.
        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && getCurrentFocus() != null
                && getCurrentFocus().getWindowToken() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityMonitor.getInstance().unregisterActivityMonitor(this);
    }

    /**
     * Message codes posted to mHandler. HANDLER_DISMISS_PROGRESS has no case of its own because
     * every message, whatever its code, closes the progress dialog first.
     */
    private final int HANDLER_REG_ERROR = 0;

    private final int HANDLER_REG_OK = 1;

    private final int HANDLER_NET_ERROR = 2;

    private final int HANDLER_LOGIN_ERROR = 3;

    private final int HANDLER_REG_USER_EXISTS = 4;

    private final int HANDLER_DISMISS_PROGRESS = 5;

    private final int HANDLER_DISMISS_DROP_DOWN = 6;

    /**
     * Handler() binds to the looper of the thread that constructs the activity, so listener
     * callbacks post here to show dialogs and change the drop-down.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs before the switch for every message, so any result, or even the drop-down
            // reset, ends a running progress dialog.
            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }

            switch (msg.what) {
                case HANDLER_REG_ERROR:
                    showDialog(DIALOG_REG_ERROR);
                    break;
                case HANDLER_REG_OK:
                    showDialog(DIALOG_REG_OK);
                    break;
                case HANDLER_NET_ERROR:
                    showDialog(DIALOG_NET_ERROR);
                    break;
                case HANDLER_LOGIN_ERROR:
                    showDialog(DIALOG_LOGIN_ERROR);
                    break;
                case HANDLER_REG_USER_EXISTS:
                    showDialog(DIALOG_REG_USER_EXISTS);
                    break;
                case HANDLER_DISMISS_DROP_DOWN:
                    // Swapping in an empty adapter before dismissing keeps the suggestion list
                    // from reopening for a phone number; this is posted with a 500 ms delay from
                    // the text watcher.
                    reg_mail.setAdapter(new AutoCompleteAdapter<String>(Register.this,
                            new ArrayList<String>(),
                            true));
                    reg_mail.dismissDropDown();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Suggestion source for the account field, seeded from saved addresses in controlInit and
     * rebuilt on each non-phone edit.
     */
    private ArrayList<String> mregisterList = new ArrayList<String>();

    /**
     * Receives the controller's asynchronous results. In every callback, progress 100 means
     * success, and a call with a null result and progress 0 is treated as no event and ignored.
     */
    class registerNornevikListener extends NornevikListener {

        @Override
        public void loginToGetTokenCallback(MessagingException result, int progress) {
            // On success the token just saved in UserInfoPreference is used for the second login
            // step. A failure is forwarded to loginByTokenCallback, so both login steps share one
            // error path.
            if (progress == 100) {
                NornevikController.getInstance().loginByToken(mUserName, NornevikAppRuntime.getInstance()
                        .getUserInfoPreference().getHawanaReturnedTokenInfo().getAccess_token());
            } else if (result != null) {
                loginByTokenCallback(result, progress);
            }
        }

        @Override
        public void loginByTokenCallback(MessagingException result, int progress) {
            super.loginByTokenCallback(result, progress);

            if (result == null && progress == 0) {
                return;
            }

            if (progress == 100) {
                UserInfoPreference sUserInfoPreference = NornevikAppRuntime.getInstance().getUserInfoPreference();
                UserInfo localUserInfo = sUserInfoPreference.getUserInfo();
                String sLoginName = localUserInfo.getloginName();
                String sUid = localUserInfo.getUid();
                // Each login name gets its own folder under Const.PATH_DIR_ROOT, and mkdirs also
                // creates any missing parent folders.
                File sFile = new File(Const.PATH_DIR_ROOT + "/" + sLoginName);
                if (!sFile.exists()) {
                    sFile.mkdirs();
                }
                // 将当前字段记入Preference
                NornevikPreference sNornevikPreference = NornevikAppRuntime.getInstance().getNornevikPreference();
                // Stores the uid and login pair plus the address used for autocomplete, and save
                // persists them before registerOk leaves the screen.
                sNornevikPreference.addLoginUser(sUid, sLoginName);
                sNornevikPreference.addEmailAddress(UserInfo.getInstances().getloginName());
                sNornevikPreference.save();
                registerOk();
            } else {
                if (result != null) {
                    // Only errors that carry a Nornevik type are checked for errno 10221, which
                    // opens the upgrade URL and closes the screen; any other failure shows the
                    // login error dialog.
                    if (result.getNornevikType() != null) {
                        UserInfo sUserInfo = UserInfo.getInstances();
                        int errno = sUserInfo.getErrno();
                        if (errno == 10221) { // 应用过期
                            Common.openUrl(Register.this, sUserInfo.getUpgradeUrl());
                            finish();
                        } else {
                            mHandler.sendEmptyMessage(HANDLER_LOGIN_ERROR);
                        }
                    } else {
                        mHandler.sendEmptyMessage(HANDLER_LOGIN_ERROR);
                    }
                }
            }
        }

        @Override
        public void registerCallback(MessagingException result, int progress) {
            super.registerCallback(result, progress);

            if (result == null && progress == 0) {
                return;
            }
            if (progress == 100) {
                // Clears the database table and the previous user's stored preferences before
                // logging in as the new account, so no state from an earlier account carries into
                // the session.
                NornevikProvider.clearDBTable(getApplicationContext());
                UserInfoPreference sUserInfoPreference = NornevikAppRuntime.getInstance().getUserInfoPreference();
                sUserInfoPreference.clearPreference();
                sUserInfoPreference.save();
                NornevikController.getInstance().loginToGetToken(mUserName, mUserPwd, null, null);
            } else {
                if (result != null) {
                    // State number 10201 shows the user-exists dialog; every other failure shows
                    // the generic registration error.
                    if (result.getStateNo() == 10201) {
                        mHandler.sendEmptyMessage(HANDLER_REG_USER_EXISTS);
                    } else {
                        mHandler.sendEmptyMessage(HANDLER_REG_ERROR);
                    }
                }
            }

        }

        @Override
        public void sendRegisterCodeCallBack(MessagingException result, int progress) {
            super.sendRegisterCodeCallBack(result, progress);

            if (result == null) {
                // A null result with progress 0 is ignored; otherwise the code was sent, and the
                // trimmed account and password are passed to PhoneRegister while this screen
                // closes.
                if (progress != 0) {
                    mHandler.sendEmptyMessage(HANDLER_DISMISS_PROGRESS);
                    PhoneRegister.actionPhoneRegister(Register.this, reg_mail.getText().toString().trim(), reg_pwd
                            .getText().toString().trim());
                    finish();
                }
            } else {
                mHandler.sendEmptyMessage(HANDLER_DISMISS_PROGRESS);
                // Only exception type 9 carries a server state number worth decoding in
                // procRegisterCodeError; other failures show a generic toast.
                if (result.getExceptionType() == 9) {
                    int errNo = result.getStateNo();
                    procRegisterCodeError(errNo);
                } else {
                    Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.reg_err);
                }
            }
        }

        @Override
        public void getUserInfoCallBack(MessagingException result, int progress) {
            if (result == null && progress == 0) {
                return;
            }
            // getUserInfo is used as an existence probe: errno 0 means the account already exists,
            // so the code request only goes out when the lookup reports an error number.
            if (progress == 100) {
                // errno 0: the account already exists
                if (UserInfo.getInstances().getErrno() == 0) {
                    mHandler.sendEmptyMessage(HANDLER_REG_USER_EXISTS);
                } else {
                    NornevikController.getInstance().sendRegisterCode(reg_mail.getText().toString().trim());
                }
            } else {
                if (result != null) {
                    mHandler.sendEmptyMessage(HANDLER_REG_ERROR);
                }
            }
        }
    }

    /**
     * Maps the register-code state number to a toast: 1 shows the phone error, 3 shows the
     * send-rate limit, and anything else shows the generic registration error.
     */
    private void procRegisterCodeError(int errNo) {
        switch (errNo) {
            case 1:
                Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.phone_error);
                break;
            case 3:
                Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.send_rate_limit);
                break;
            default:
                Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.reg_err);
                break;
        }

    }

    private void controlInit() {
        // Bounds must be set before the icon is passed to setError, which draws the drawable with
        // its existing bounds; the minimum size keeps the icon at its natural size.
        errorIcon = getResources().getDrawable(R.drawable.ic_error);
        errorIcon.setBounds(0, 0, errorIcon.getMinimumWidth(), errorIcon.getMinimumHeight());

        btn_reg = (Button)findViewById(R.id.btn_reg);
        reg_mail = (AutoCompleteTextView)findViewById(R.id.reg_mail);
        reg_pwd = (EditText)findViewById(R.id.reg_pwd);

        reg_login = (TextView)findViewById(R.id.reg_login);
        reg_email_exists = (TextView)findViewById(R.id.reg_email_exists);
        text_user_protocal = (TextView)findViewById(R.id.reg_user_protocal);
        image_clear_mail = (ImageView)findViewById(R.id.register_img_clear_mail);
        checkShowPassword = (CheckBox)findViewById(R.id.check_register_showpassword);

        btn_reg.setOnClickListener(this);
        reg_login.setOnClickListener(this);
        reg_email_exists.setOnClickListener(this);
        text_user_protocal.setOnClickListener(this);
        image_clear_mail.setOnClickListener(this);
        checkShowPassword.setOnCheckedChangeListener(this);

        // Prefills the account field with the device's own number, but only if it passes the phone
        // check.
        String phoneNumber = Common.getPhoneNumber(this);
        if (Common.isPhoneNumber(phoneNumber)) {
            reg_mail.setText(phoneNumber);
        }

        ArrayList<String> sList = NornevikAppRuntime.getInstance().getNornevikPreference().getEmailAddressList();
        for (int i = 0; i < sList.size(); i++) {
            mregisterList.add(sList.get(i));
        }

        reg_mail.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Validates only when focus leaves the field. Input that looks like a phone number
                // must pass the full phone check; otherwise it must be an e-mail of at most 55
                // characters, matching checkRegUserInfo.
                if (!hasFocus) {
                    String mail = reg_mail.getText().toString().trim();
                    if (mail == null || mail.length() == 0) {
                        reg_mail.setError(getString(R.string.account_err), errorIcon);
                    } else if (Common.isFitPhoneNumber(mail)) {
                        if (Common.isPhoneNumber(mail)) {
                            reg_mail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_ok, 0);
                        } else {
                            reg_mail.setError(getString(R.string.phone_error), errorIcon);
                        }
                    } else if (Common.isEmail(mail) && mail.length() < 56) {
                        reg_mail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_ok, 0);
                    } else {
                        reg_mail.setError(getString(R.string.email_err), errorIcon);
                    }
                }
            }
        });

        reg_mail.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String str = String.valueOf(s);
                if (str.length() > 0) {
                    // For a phone number the e-mail suggestions are dropped after a delay instead
                    // of being rebuilt.
                    if (Common.isPhoneNumber(str)) {
                        mHandler.sendEmptyMessageDelayed(HANDLER_DISMISS_DROP_DOWN, 500);
                    } else {
                        String[] strs = getResources().getStringArray(R.array.email_address);
                        mregisterList.clear();
                        mregisterList.addAll(NornevikAppRuntime.getInstance().getNornevikPreference()
                                .getEmailAddressList());
                        // Builds suggestions from the saved addresses plus each domain in
                        // R.array.email_address. For example, "bob@g" keeps only the text before
                        // the first "@", giving "bob@" followed by each domain; "bob" gets "@"
                        // plus each domain appended.
                        if (str.contains("@")) {
                            int index = str.indexOf("@");
                            String subStr = str.substring(0, index);
                            for (int i = 0; i < strs.length; i++) {
                                mregisterList.add(subStr + "@" + strs[i]);
                            }
                        } else {
                            for (int i = 0; i < strs.length; i++) {
                                strs[i] = s + "@" + strs[i];
                                mregisterList.add(strs[i]);
                            }
                        }
                        reg_mail.setAdapter(new AutoCompleteAdapter<String>(Register.this, mregisterList, true));
                        // Shows the ok icon for an e-mail of fewer than 56 characters; any other
                        // text clears the right-hand drawable.
                        if ((Common.isEmail(String.valueOf(s))) && s.length() < 56) {
                            reg_mail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_ok, 0);
                        } else if (s.length() == 11 && Common.isPhoneNumber(String.valueOf(s))) {
                            reg_mail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_ok, 0);
                        } else {
                            reg_mail.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown only while the account field has text; onClick clears
                // the field when it is tapped.
                if (s == null || s.length() == 0) {
                    image_clear_mail.setVisibility(View.GONE);
                } else {
                    image_clear_mail.setVisibility(View.VISIBLE);
                }
            }
        });

        reg_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String pwd = reg_pwd.getText().toString().trim();
                    // The password must be 6 to 34 characters after trimming; for example, "abc12"
                    // has 5 characters and is flagged.
                    if (pwd.length() < 6 || pwd.length() > 34) {
                        reg_pwd.setError(getString(R.string.pwd_err), errorIcon);
                    } else {
                        reg_pwd.setError(null);
                    }
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // Dialogs without a stored field, the network and generic registration errors, match no
        // branch here, so their OK button only closes them.
        if (dialog == dialog_warn) {
            if (whichButton == AlertDialog.BUTTON_POSITIVE) {
                // Confirming the warning starts the e-mail path: the trimmed credentials are kept
                // for the later login steps before register is called.
                mProgressDialog = ProgressDialog.show(this, getString(R.string.app_name),
                        getString(R.string.progressdialog_reg), true, true);
                mUserName = reg_mail.getText().toString().trim();
                mUserPwd = reg_pwd.getText().toString().trim();
                NornevikController.getInstance().register(mUserName, mUserPwd, null);
            }
        } else if (dialog == dialog_reg_ok) {
            if (whichButton == AlertDialog.BUTTON_POSITIVE) {
                registerOk();
            }
        } else if (dialog == dialog_login_error) {
            if (whichButton == AlertDialog.BUTTON_POSITIVE) {
                Login.actionLogin(Register.this);
                finish();
            }
        } else if (dialog == dialog_user_exists) {
            if (whichButton == AlertDialog.BUTTON_POSITIVE) {
                // Clearing the field and rerunning the checks marks the now-empty account field
                // with an error; the boolean result is ignored here.
                reg_mail.setText("");
                checkRegUserInfo();
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog sDialog = null;
        switch (id) {
            case DIALOG_WARN:
                sDialog = dialog_warn = new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(
                        R.string.register_warn).setPositiveButton(R.string.dialog_btn_ok, this).setNegativeButton(
                        R.string.dialog_btn_cancel, this).create();
                break;
            case DIALOG_NET_ERROR:
                sDialog = new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(R.string.net_error)
                        .setPositiveButton(R.string.dialog_btn_ok, this).create();
                break;
            case DIALOG_REG_ERROR:
                sDialog = new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(R.string.reg_err)
                        .setPositiveButton(R.string.dialog_btn_ok, this).create();
                break;
            case DIALOG_REG_OK:
                sDialog = dialog_reg_ok = new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(
                        R.string.reg_ok).setPositiveButton(R.string.dialog_btn_ok, this).create();
                break;
            case DIALOG_LOGIN_ERROR:
                sDialog = dialog_login_error = new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(
                        R.string.login_other_err).setPositiveButton(R.string.dialog_btn_ok, this).create();
                break;
            case DIALOG_REG_USER_EXISTS:
                sDialog = dialog_user_exists = new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(
                        R.string.reg_user_exists).setPositiveButton(R.string.dialog_btn_ok, this).create();
                break;

            default:
                break;
        }
        return sDialog;
    }

    @Override
    public void onClick(View v) {
        if (v == reg_login) { // 已有账号
            Login.actionLogin(Register.this);
            finish();
        } else if (v == btn_reg) {
            // Registration is attempted only while the network reports connected. Both input
            // fields must pass checkRegUserInfo, then the value decides between the phone path and
            // the e-mail path.
            if (NornevikAppRuntime.getInstance().getNetworkStatus().isConnected()) {
                if (checkRegUserInfo()) {
                    if (Common.isPhoneNumber(reg_mail.getText().toString().trim())) {
                        // The phone path sends the untrimmed text to getUserInfo, while the later
                        // sendRegisterCode and PhoneRegister calls use the trimmed text.
                        NornevikController.getInstance().getUserInfo(reg_mail.getText().toString());
                        mProgressDialog = ProgressDialog.show(this, getString(R.string.app_name),
                                getString(R.string.progressdialog_reg), true, true);
                    } else {
                        showDialog(DIALOG_WARN);
                    }
                }
            } else {
                showDialog(DIALOG_NET_ERROR);
            }
        } else if (v == reg_email_exists) {
            Common.openUrl(this, "http://www.cloudbox.example/register/reg/findpwd");
        } else if (v == text_user_protocal) {
            Intent intent = new Intent(this, Web.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", "http://www.cloudbox.example/related/agreement");
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (v == image_clear_mail) {
            reg_mail.setText("");
        }

    }

    /**
     * Shared end of a successful registration: it starts the service task if a service exists,
     * then picks the next screen and closes this one.
     */
    private void registerOk() {
        Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.reg_ok);
        NornevikService sService = (NornevikService) NornevikServiceManager.getInstance().getNornevikService();
        if (sService != null) sService.startupTask();
        boolean upgrade = false;
        // Upgrade type 2 forces the Backup screen even when a pending Nornevik.mIntent exists; in
        // either branch mIntent is cleared so it is used at most once.
        int type = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo().getUpgradeType();
        if (type == 2) {
            upgrade = true;
        }
        if (Nornevik.mIntent == null || upgrade) {
            Nornevik.mIntent = null;
            startActivity(Backup.actionBackup(this, 1, 0));
        } else {
            startActivity(Nornevik.mIntent);
            Nornevik.mIntent = null;
        }
        finish();
    }

    /**
     * Runs the same account rules as the focus listener, plus the 6 to 34 character password rule,
     * and marks every failing field at once instead of stopping at the first. It returns true only
     * if all checks pass.
     */
    public boolean checkRegUserInfo() {
        boolean isok = true;
        String mail = reg_mail.getText().toString().trim();
        String pwd = reg_pwd.getText().toString().trim();
        if ((mail == null || mail.length() == 0)) {
            reg_mail.setError(getString(R.string.account_err), errorIcon);
            isok = false;
        } else if (Common.isFitPhoneNumber(mail)) {
            if (!Common.isPhoneNumber(mail)) {
                isok = false;
                reg_mail.setError(getString(R.string.phone_error), errorIcon);
            }
        } else {
            if (!Common.isEmail(mail) || (mail.length() > 55)) {
                isok = false;
                reg_mail.setError(getString(R.string.email_err), errorIcon);
            }
        }
        if (pwd.length() < 6 || pwd.length() > 34) {
            isok = false;
            reg_pwd.setError(getString(R.string.pwd_err), errorIcon);
        }
        return isok;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.check_register_showpassword:
                if (isChecked) {
                    // Changing the input type moves the cursor, so setSelection puts it back at
                    // the end of the password in both branches.
                    reg_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    reg_pwd.setSelection(reg_pwd.length());
                } else {
                    reg_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    reg_pwd.setSelection(reg_pwd.length());
                }

                break;
            default:
                break;
        }

    }

    /*
     * @see com.nornevik.wp.activity.ActivityMonitorListener#finishActivity()
     */
    @Override
    public void finishActivity() {
        finish();
    }
}
