/*
 * Runs the login screen: it takes an account (a phone number or an email address) and a password,
 * checks both when focus leaves each field and again on submit, and sends a two-step token login
 * through the shared NornevikController. The controller reports back to an inner listener that is
 * registered in onResume and removed in onStop. A first loginByToken callback at progress 0
 * records the previous user's directory. The final callback at progress 100 uses it in
 * initUserConf to switch per-user storage, restarts service tasks and opens either a pending
 * intent or the main screen. While the user types, the account field's suggestions grow with the
 * typed name joined to each configured mail domain; a phone number instead schedules a handler
 * message that empties and hides the drop-down.
 */
package com.nornevik.wp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.legacy.controller.NornevikController;
import com.nornevik.android.library.legacy.controller.NornevikListener;
import com.nornevik.android.library.legacy.entity.AutoBackupSettingInfo;
import com.nornevik.android.library.legacy.entity.UserInfo;
import com.nornevik.android.library.legacy.exception.MessagingException;
import com.nornevik.android.library.legacy.provider.NornevikProvider;
import com.nornevik.android.library.legacy.sharepreference.NornevikConfiguration;
import com.nornevik.android.library.legacy.sharepreference.NornevikPreference;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.legacy.util.Const;
import com.nornevik.wp.activity.ActivityMonitor;
import com.nornevik.wp.activity.ActivityMonitorListener;
import com.nornevik.wp.activity.handler.BaseHandler;
import com.nornevik.wp.adapter.AutoCompleteAdapter;
import com.nornevik.wp.service.NornevikService;
import com.nornevik.wp.util.Common;

import java.io.File;
import java.util.ArrayList;
import com.nornevik.android.library.legacy.service.NornevikServiceManager;
import com.nornevik.wp.activity.MainActivity;

/**
 * Implements ActivityMonitorListener so ActivityMonitor can close this screen through
 * finishActivity; registration happens in onCreate and is undone in onDestroy.
 */
public class Login extends Activity implements OnClickListener, OnCheckedChangeListener, ActivityMonitorListener {
    protected Button btn_login;
    protected TextView login_reg;
    protected TextView login_forget_password;
    protected ImageView image_clear_mail;
    protected AutoCompleteTextView login_mail;
    protected EditText login_pwd;
    protected CheckBox checkShowPassword;
    /**
     * Suggestion source for the account field: seeded from the saved addresses in controlInit,
     * then only ever grows as generated addresses are appended, with contains checks keeping
     * entries distinct.
     */
    private ArrayList<String> mloginList = new ArrayList<String>();
    private MyHandler mHandler;
    /**
     * Created once in onCreate; the same instance must go to both addListener and removeListener
     * so the controller drops it when the screen stops.
     */
    private loginNornevikListener mloginNornevikListener;
    private Context mContext;
    /**
     * Shown when a login request is sent and created cancelable, so the callbacks dismiss it only
     * if it is still showing.
     */
    private ProgressDialog dialog;

    /**
     * Given explicit bounds in controlInit, because setError with a Drawable draws the icon using
     * bounds that must already be set.
     */
    private Drawable errorIcon;

    public static void actionLogin(Context activity) {
        Intent intentLogin = new Intent(activity, Login.class);
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity Context start this screen;
        // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing Login in the task.
        intentLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intentLogin);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        mContext = this;
        mloginNornevikListener = new loginNornevikListener();
        // Bound to this activity; it carries out the delayed drop-down dismissal that the text
        // watcher requests.
        mHandler = new MyHandler(this);
        controlInit();
        ActivityMonitor.getInstance().registerActivityMonitor(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Attached on resume and detached on stop, so login callbacks that arrive while the screen
        // is stopped are not handled here.
        NornevikController.getInstance().addListener(mloginNornevikListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        NornevikController.getInstance().removeListener(mloginNornevikListener);
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Each check covers a case where there is nothing to hide: no input method service, no
        // focused view, or a view without a window.
        if (imm != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityMonitor.getInstance().unregisterActivityMonitor(this);
    }

    /**
     * Looks up the views and wires the listeners before prefilling the account field, so the text
     * watcher already sees the prefilled text and shows the clear button.
     */
    private void controlInit() {

        errorIcon = getResources().getDrawable(R.drawable.ic_error);
        errorIcon.setBounds(0, 0, errorIcon.getMinimumWidth(), errorIcon.getMinimumHeight());

        btn_login = (Button)findViewById(R.id.btn_login);
        login_mail = (AutoCompleteTextView)findViewById(R.id.login_mail);
        login_pwd = (EditText)findViewById(R.id.login_pwd);
        login_reg = (TextView)findViewById(R.id.login_reg);
        login_forget_password = (TextView)findViewById(R.id.login_forget_password);

        btn_login.setOnClickListener(this);
        login_reg.setOnClickListener(this);
        login_forget_password.setOnClickListener(this);

        image_clear_mail = (ImageView)findViewById(R.id.login_img_clear_mail);
        image_clear_mail.setOnClickListener(this);
        checkShowPassword = (CheckBox)findViewById(R.id.check_login_showpassword);
        checkShowPassword.setOnCheckedChangeListener(this);

        // The first suggestions come straight from the saved address list; the text watcher later
        // replaces this adapter with one built from mloginList.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, NornevikAppRuntime.getInstance().getNornevikPreference().getEmailAddressList());
        login_mail.setAdapter(adapter);

        // Copied into mloginList so generated addresses can be appended without changing the
        // stored preference list.
        ArrayList<String> sList = NornevikAppRuntime.getInstance().getNornevikPreference().getEmailAddressList();
        for (int i = 0; i < sList.size(); i++) {
            mloginList.add(sList.get(i));
        }

        login_mail.setOnFocusChangeListener(new OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                // Checks run only when focus leaves the field. An email must pass isEmail and be
                // under 56 characters: a valid 55-character address passes and a 56-character one
                // fails, the same limit checkLoginUserInfo applies with "> 55".
                if (!hasFocus) {
                    String mail = login_mail.getText().toString().trim();
                    if (mail == null || mail.length() == 0) {
                        login_mail.setError(getString(R.string.account_err), errorIcon);
                    } else if (Common.isFitPhoneNumber(mail)) {
                        if (Common.isPhoneNumber(mail)) {
                            login_mail.setError(null);
                        } else {
                            login_mail.setError(getString(R.string.phone_error), errorIcon);
                        }
                    } else {
                        if (Common.isEmail(mail) && (mail.length() < 56)) {
                            login_mail.setError(null);
                        } else {
                            login_mail.setError(getString(R.string.email_err), errorIcon);
                        }
                    }
                }
            }
        });

        login_mail.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = String.valueOf(s);
                int length = str.length();
                // Empty text builds no suggestions and keeps the current adapter.
                if (length > 0) {
                    if (Common.isPhoneNumber(str)) {
                        // For a phone number the drop-down is cleared 500 ms later through the
                        // handler, and no email suggestions are built.
                        mHandler.sendEmptyMessageDelayed(MyHandler.HANDLER_DISMISS_DROP_DOWN, 500);
                    } else {
                        String[] strs = getResources().getStringArray(R.array.email_address);

                        if (str.contains("@") == true) {
                            int index = str.indexOf("@");
                            String subStr = str.substring(0, index);
                            for (int i = 0; i < strs.length; i++) {
                                String tempStr = subStr + "@" + strs[i];
                                if (mloginList.contains(tempStr)) {

                                } else {
                                    mloginList.add(tempStr);
                                }
                            }
                        } else {
                            for (int i = 0; i < strs.length; i++) {
                                String tempStr = s + "@" + strs[i];
                                if (mloginList.contains(tempStr)) {

                                } else {
                                    mloginList.add(tempStr);
                                }
                            }
                        }
                        // A new adapter is built on each non-phone keystroke so the drop-down uses
                        // the list as it has just grown.
                        login_mail.setAdapter(new AutoCompleteAdapter<String>(Login.this,
                                mloginList, true));
                    }

                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {
                // The clear button is visible only while the field holds text.
                if (s == null || s.length() == 0) {
                    image_clear_mail.setVisibility(View.GONE);
                } else {
                    image_clear_mail.setVisibility(View.VISIBLE);
                }
            }
        });

        login_pwd.setOnFocusChangeListener(new OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String pwd = login_pwd.getText().toString().trim();
                    // Accepts trimmed passwords of 6 to 34 characters, the same range checked on
                    // submit: 5 characters fails, 34 passes, 35 fails.
                    if (pwd.length() > 5 && pwd.length() < 35) {
                        login_pwd.setError(null);
                    } else {
                        login_pwd.setError(getString(R.string.pwd_err), errorIcon);
                    }
                }
            }
        });

        // Prefills the last login name and selects all of it, so typing replaces it.
        String userName = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo().getloginName();
        if (userName != null && userName.length() > 0) {
            login_mail.setText(userName);
            login_mail.setSelection(0, userName.length());
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Returns true only for a non-empty name whose directory exists under Const.PATH_DIR_ROOT;
     * null or empty returns false without touching the file system.
     */
    public boolean existsDir(String dir) {
        boolean exists = false;
        if (dir != null && dir.length() != 0) {
            File sFile = new File(Const.PATH_DIR_ROOT + "/" + dir);
            exists = sFile.exists();
        } 
        return exists;
    }

    /**
     * Runs after a successful token login with the directory of the user stored before it. When no
     * directory was stored, or the resolved one differs, it clears the database tables, calls
     * coverDB for the new directory, takes a snapshot of the user and auto-backup fields, calls
     * cavePref and then writes the snapshot back and saves. Reading the fields before cavePref and
     * restoring them after it means the saved preferences hold the just-logged-in user's details,
     * whatever cavePref does.
     */
    private void initUserConf(String oldName) {

        // 切换用户时清空数据库
        // 每次登录更新用户配置信息
        UserInfo localUserInfo = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo();
        String sUserDir = setUserDir();

        if (oldName == null || !sUserDir.equals(oldName)) {
            NornevikProvider.clearDBTable(this.getApplicationContext());
            NornevikProvider.coverDB(getApplicationContext(), sUserDir);

            String sPhone = localUserInfo.getphone();
            int sPhoneState = localUserInfo.getphoneStatus();
            String sName = localUserInfo.getUsername();
            int sEmailState = localUserInfo.getEmailStatus();
            String sLoginName = localUserInfo.getloginName();
            String sPwd = localUserInfo.getUserPassword();
            String sUid = localUserInfo.getUid();
            String sSid = localUserInfo.getSid();
            String sUpUrl = localUserInfo.getUpUrl();
            String[] sDownloadUrl = localUserInfo.getDownLoadUrl();
            String sUploadIp = localUserInfo.getUpUrlIp();
            String[] sUploadArray = localUserInfo.getUploadUrlList();
            String upgradeDownloadUrl = localUserInfo.getUpgradeDownloadUrl();
            long upgradeFileSize = localUserInfo.getUpgradeFileSize();
            String upgradeMd5 = localUserInfo.getUpgradeMd5();
            String upgradeNote = localUserInfo.getUpgradeNote();
            String upgradeToVer = localUserInfo.getUpgradeToVer();
            int upgradeType = localUserInfo.getUpgradeType();
            String sUpgradeUrl = localUserInfo.getUpgradeUrl();
            AutoBackupSettingInfo sAutoBackUpInfo = NornevikAppRuntime.getInstance().getUserInfoPreference()
                    .getAutoBackupSettingInfo();
            boolean sServerCloseAutoBackup = sAutoBackUpInfo.getServerCloseAutoBackup();
            boolean sServerClosePrompt = sAutoBackUpInfo.isServerClosePrompt();
            int sServerElectricLimit = sAutoBackUpInfo.getServerElectricLimit();
            long sServerRewardSpace = sAutoBackUpInfo.getRewardSpace();
            NornevikConfiguration.getInstance(this.getApplicationContext()).cavePref(sUserDir);

            UserInfoPreference sUserInfoPreference = NornevikAppRuntime.getInstance().getUserInfoPreference();

            sUserInfoPreference.getUserInfo().setphone(sPhone);
            sUserInfoPreference.getUserInfo().setphoneStatus(sPhoneState);
            sUserInfoPreference.getUserInfo().setUsername(sName);
            sUserInfoPreference.getUserInfo().setEmailStatus(sEmailState);
            sUserInfoPreference.getUserInfo().setloginName(sLoginName);
            sUserInfoPreference.getUserInfo().setUserPassword(sPwd);
            sUserInfoPreference.getUserInfo().setUserDir(sUserDir);
            sUserInfoPreference.getUserInfo().setUid(sUid);
            sUserInfoPreference.getUserInfo().setSid(sSid);
            sUserInfoPreference.getUserInfo().setUpUrl(sUpUrl);
            sUserInfoPreference.getUserInfo().setUpgradeUrl(sUpgradeUrl);
            sUserInfoPreference.getUserInfo().setDownLoadUrl(sDownloadUrl);
            sUserInfoPreference.getUserInfo().setUploadUrlList(sUploadArray);
            sUserInfoPreference.getUserInfo().setUpUrlIp(sUploadIp);
            sUserInfoPreference.getUserInfo().setUpgradeDownloadUrl(upgradeDownloadUrl);
            sUserInfoPreference.getUserInfo().setUpgradeFileSize(upgradeFileSize);
            sUserInfoPreference.getUserInfo().setUpgradeMd5(upgradeMd5);
            sUserInfoPreference.getUserInfo().setUpgradeNote(upgradeNote);
            sUserInfoPreference.getUserInfo().setUpgradeToVer(upgradeToVer);
            sUserInfoPreference.getUserInfo().setUpgradeType(upgradeType);
            sUserInfoPreference.getAutoBackupSettingInfo().setServerCloseAutoBackup(sServerCloseAutoBackup);
            sUserInfoPreference.getAutoBackupSettingInfo().setServerClosePrompt(sServerClosePrompt);
            sUserInfoPreference.getAutoBackupSettingInfo().setServerElectricLimit(sServerElectricLimit);
            sUserInfoPreference.getAutoBackupSettingInfo().setServerRewardSpace(sServerRewardSpace);
            // Local reward space is set equal to the server value, and the reward-space prompt
            // flag is cleared.
            sUserInfoPreference.getAutoBackupSettingInfo().setRewardSpace(sServerRewardSpace);
            sUserInfoPreference.getAutoBackupSettingInfo().setPromptRewardSpace(false);
            sUserInfoPreference.save();

        }
        // This runs whether or not the user changed; the contains check keeps the login name from
        // being added to the saved address list twice.
        String suserName = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo()
                .getloginName();
        NornevikPreference sNornevikPreference = NornevikAppRuntime.getInstance().getNornevikPreference();
        if (!sNornevikPreference.getEmailAddressList().contains(suserName)) {
            sNornevikPreference.addEmailAddress(suserName);
            sNornevikPreference.save();
        }

    }

    /**
     * Finds the storage directory name for the current uid. A mapping saved by an earlier login
     * wins. Otherwise an existing directory named after the phone is used, then one named after
     * the username, and failing both the login name is used and its directory is created. Example:
     * with no mapping, no phone directory and an existing "ann" username directory, "ann" is
     * stored for that uid and reused on later logins.
     */
    private String setUserDir() {
        UserInfo localUserInfo = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo();
        String sUserDir = NornevikAppRuntime.getInstance().getNornevikPreference()
                .getLoginUser(localUserInfo.getUid());
        if (sUserDir == null) {
            File sFile = new File(Const.PATH_DIR_ROOT + "/" + localUserInfo.getphone());
            //电话号存在优先
            if (existsDir(localUserInfo.getphone())) {
                sUserDir = localUserInfo.getphone();
            } else {
                if (existsDir(localUserInfo.getUsername())) {
                    //账号存在次之
                    sUserDir = localUserInfo.getUsername();
                } else {
                    //最后用邮箱建立目录
                    sUserDir = localUserInfo.getloginName();
                    // 创建目录
                    sFile = new File(Const.PATH_DIR_ROOT + "/" + localUserInfo.getloginName());
                    sFile.mkdirs();
                }
            }
            NornevikAppRuntime.getInstance().getNornevikPreference()
                    .addLoginUser(localUserInfo.getUid(), sUserDir);
            NornevikAppRuntime.getInstance().getNornevikPreference().save();
        }
        return sUserDir;
    }

    public void onClick(View v) {

        // Dispatches by identity against the stored views; the register link opens Register and
        // closes this screen.
        if (v == login_reg) {
            Register.actionRegister(this);
            finish();
        } else if (v == btn_login) {
            //点击登陆按钮到时候的函数逻辑代码
            if (Common.checkNetWorkStateWithToast(this)) {
                if (checkLoginUserInfo()) {
                    dialog = ProgressDialog.show(this, getResources().getString(R.string.app_name),
                            getResources().getString(R.string.progressdialog_login), true, true);
                    String mail = login_mail.getText().toString().trim();
                    String pwd = login_pwd.getText().toString().trim();
                    NornevikController.getInstance().loginToGetToken(mail, pwd, null, null);
                }
            }
        } else if (v == login_forget_password) {
            Common.openUrl(this, "http://www.storage.example/register/reg/findpwd");
        } else if (v == image_clear_mail) {
            // Clearing the text also hides the clear button through afterTextChanged.
            login_mail.setText("");
        }

    }

    /**
     * Checks both fields and sets every error that applies instead of stopping at the first one,
     * so the account and password problems show together; returns true only if none was set.
     */
    public boolean checkLoginUserInfo() {
        boolean isok = true;
        String mail = login_mail.getText().toString().trim();

        String pwd = login_pwd.getText().toString().trim();

        if (mail == null || mail.length() == 0) {
            isok = false;
            login_mail.setError(getString(R.string.account_err), errorIcon);
        } else if (Common.isFitPhoneNumber(mail)) {
            if (!Common.isPhoneNumber(mail)) {
                isok = false;
                login_mail.setError(getString(R.string.phone_error), errorIcon);
            }
        } else {
            if (!Common.isEmail(mail) || mail.length() > 55) {
                isok = false;
                login_mail.setError(getString(R.string.email_err), errorIcon);
            }
        }

        if (pwd.length() < 6 || pwd.length() > 34) {
            isok = false;
            login_pwd.setError(getString(R.string.pwd_err), errorIcon);
        }

        return isok;
    }

    /**
     * Switches the input type to show or hide the password, then puts the cursor back at the end
     * of the text.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.check_login_showpassword:
                if (isChecked) {
                    login_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    login_pwd.setSelection(login_pwd.length());
                } else {
                    login_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                            | InputType.TYPE_CLASS_TEXT);
                    login_pwd.setSelection(login_pwd.length());
                }

                break;
            default:
                break;
        }

    }

    /**
     * Called by ActivityMonitor to close this screen.
     */
    @Override
    public void finishActivity() {
        finish();
    }

    /**
     * Runs the delayed drop-down dismissal that the account field's text watcher schedules.
     */
    class MyHandler extends BaseHandler {
        public static final int HANDLER_DISMISS_DROP_DOWN = 1;

        public MyHandler(Activity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_DISMISS_DROP_DOWN:
                    // Setting an empty adapter before dismissing leaves no email suggestions to
                    // show for a phone number.
                    login_mail.setAdapter(new AutoCompleteAdapter<String>(Login.this,
                            new ArrayList<String>(), true));
                    login_mail.dismissDropDown();
                    break;

                default:
                    break;
            }
        }

        @Override
        public void cancelProgressDialog(int dialogAction) {

        }
    }

    /**
     * Handles the controller callbacks for both login steps, and keeps oldName between the
     * progress-0 and progress-100 callbacks of the token login.
     */
    class loginNornevikListener extends NornevikListener {
        /**
         * Directory of the user stored before this login. If no user info was present it stays
         * null, and initUserConf then treats the login as a user switch.
         */
        private String oldName;

        @Override
        public void loginToGetTokenCallback(MessagingException result, int progress) {
            // Progress 100 ends the token step, and the second step starts with the same account
            // text and the access token now held in preferences. Any other progress that carries
            // an error goes through loginByTokenCallback, so both steps share one error path.
            if (progress == 100) {
                NornevikController.getInstance().loginByToken(login_mail.getText().toString().trim(), NornevikAppRuntime.getInstance()
                        .getUserInfoPreference().getHawanaReturnedTokenInfo().getAccess_token());
            } else if (result != null) {
                loginByTokenCallback(result, progress);
            }
        }

        @Override
        public void loginByTokenCallback(MessagingException result, final int progress) {
            // A progress-0 report without an error captures the previous directory before
            // initUserConf can change the stored user.
            if (result == null && progress == 0 ) {
                UserInfo localUserInfo = NornevikAppRuntime.getInstance().getUserInfoPreference()
                        .getUserInfo();
                if (localUserInfo != null) {
                    oldName = localUserInfo.getUserDir();
                }
            } else if (progress == 100) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                initUserConf(oldName);
                NornevikService sService = (NornevikService) NornevikServiceManager.getInstance().getNornevikService();
                // Pauses all tasks and starts them again once the new user configuration is saved;
                // skipped when no service instance exists.
                if (sService != null) {
                    sService.pauseAllTask();
                    sService.startupTask();
                }
                boolean upgrade = false;
                // upgrade type 2 forces an upgrade, so a pending intent is not resumed
                if (NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo()
                        .getUpgradeType() == 2) {
                    upgrade = true;
                }
                // A pending intent is resumed at most once and cleared in both branches, so a
                // later login cannot replay it. Example: upgrade type 2 with a pending intent
                // drops the intent and opens the main screen on "nornevikTAB_FILE_MAIN", index 0.
                if (Nornevik.mIntent != null && !upgrade) {
                    startActivity(Nornevik.mIntent);
                    Nornevik.mIntent = null;
                } else {
                    Nornevik.mIntent = null;
                    startActivity(MainActivity.newInstanceWithTab(mContext, "nornevikTAB_FILE_MAIN", 0));
                }
                finish();
            } else if (result != null) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Errors that carry a type are sorted by the errno in UserInfo.getInstances():
                // 10221 opens the stored upgrade URL and closes the screen, 10203 or 10204 and
                // 10211 or 10212 each show their own toast, and any other value or an untyped
                // error shows the generic one.
                if (result.getNornevikType() != null) {
                    UserInfo sUserInfo = UserInfo.getInstances();
                    if (sUserInfo.getErrno() == 10221) {
                        Common.openUrl(Login.this, sUserInfo.getUpgradeUrl());
                        finish();
                    } else if (sUserInfo.getErrno() == 10203 || sUserInfo.getErrno() == 10204) {
                        Nornevik.getInstance().getNornevikHandler()
                                .sendToastMsg(R.string.user_not_exists);
                    } else if (sUserInfo.getErrno() == 10211 || sUserInfo.getErrno() == 10212) {
                        Nornevik.getInstance().getNornevikHandler()
                                .sendToastMsg(R.string.login_password_err);
                    } else {
                        Nornevik.getInstance().getNornevikHandler()
                                .sendToastMsg(R.string.login_other_err);
                    }
                } else {
                    Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.login_other_err);
                }
            }
        }
    }

}
