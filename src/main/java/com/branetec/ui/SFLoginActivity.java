/*
 * Runs the sign-in screen. It checks the email and password on the device, hands them to
 * SFISessionManager.asyncRegisterUser, and waits on the event bus for the answer. A successful
 * SFUserEvent starts an asynchronous account bind. The SFAccountBindEvent that follows opens a
 * dialog, and that dialog's buttons either finish the screen with RESULT_OK or clear the fields so
 * the user can switch account. Both event listeners are subscribed in onResume and removed in
 * onPause, so results reach this screen only while it is in the foreground. The register and
 * reset-password buttons open child screens whose results onActivityResult may pass back to this
 * screen's caller.
 */
package com.branetec.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.branetec.R;
import com.branetec.auth.SFAppCredentials;
import com.branetec.checkout.SFActivityCallbackBridge;
import com.branetec.checkout.SFUserData;
import com.branetec.checkout.BranetecCheckout;
import com.branetec.internal.datamodel.SFCSession;
import com.branetec.internal.datamodel.SFISessionManager;
import com.branetec.internal.event.SFAccountBindEvent;
import com.branetec.internal.event.SFEventManager;
import com.branetec.internal.event.SFIEventListener;
import com.branetec.internal.event.SFThrowableEvent;
import com.branetec.internal.event.SFUserEvent;
import com.branetec.internal.exception.SFInvalidLoginCredentialException;
import com.branetec.internal.exception.SFServerRestErrorException;
import com.branetec.internal.reporting.SFAnalyticsFactory;
import com.branetec.internal.reporting.SFAnalyticsUtil;
import com.branetec.internal.reporting.SFReportingManager;
import com.branetec.util.SFActivityListApplication;
import com.branetec.util.SFActivityUtils;
import com.branetec.util.SFLogger;
import com.branetec.util.SFUiUtils;
import com.branetec.util.SFUserUtil;
import com.branetec.util.BranetecUtils;

import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * Sign-in/LoginActivity
 */
public class SFLoginActivity extends SFBaseActivity {
    /**
     * Shared by every instance and used only for debug traces.
     */
    private static final SFLogger sLogger = SFLogger.getInstance(SFLoginActivity.class.getName());

    /**
     * Stays 0 until an SFAccountBindEvent arrives. It is set before any dialog opens, so
     * loginSuccess can return it under "register_bind_nornevik" whichever dialog button was
     * pressed.
     */
    private int m_bindResultCode = 0;
    private EditText m_etEmail;
    private EditText m_etPwd;
    private TextView m_tvEmailError;
    private TextView m_tvPwdError;
    private Button m_btnLogin;
    private Button m_btnRegister;
    private Button m_btnResetPwd;
    /**
     * Comes from the "partnerIntent" extra. It decides where m_appCred comes from and whether the
     * login is reported as "Early" or "Late".
     */
    private boolean m_intentCreatedByApp;
    /**
     * The credentials passed to the login, register and reset-password calls, so they must be set
     * before any button can be used.
     */
    private SFAppCredentials m_appCred;
    private Activity m_activity;
    private Context m_ctx;
    private String m_accountOid;
    /**
     * Holds the most recent dialog from the bind or login-failure flows. Each showAlertDialog call
     * replaces it, and every dialog button listener dismisses it through this field before doing
     * anything else.
     */
    private AlertDialog m_alertDialog;
    /**
     * Taken once at the end of onCreate and again in loginSuccess. The back key returns whatever
     * it holds at that moment as the "session" extra.
     */
    private SFCSession session;
    private SFActivityCallbackBridge m_activityCallbackBridge;
    /**
     * Set to "Early" or "Late" each time a login result is reported, following
     * m_intentCreatedByApp.
     */
    private String m_loginType;

    private TextWatcher m_textwatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every keystroke in either field, so the error labels and the login button
            // always match what the fields currently hold.
            updateUI();

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // do nothing
        }

        @Override
        public void afterTextChanged(Editable s) {
            // do nothing

        }
    };

    private TextView.OnEditorActionListener m_pwdSubmitEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean pressedByIme = false;

            // Only the keyboard's Done action counts. The method returns true for Done, which
            // consumes the action, and false for anything else, which lets the platform handle it.
            // Done closes the keyboard and then goes through handleLogin, the same path as the
            // button, so validation still applies.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                pressedByIme = true;
                SFUiUtils.closeSoftInput(m_activity, m_etPwd);
                handleLogin();
            }
            return pressedByIme;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sf_activity_login);

        // The bridge is kept for later, when onLoginSuccess passes it to
        // BranetecCheckout.asyncBindAccount.
        m_activityCallbackBridge = SFActivityCallbackBridge.getInstance();
        m_activity = this;
        m_ctx = this;

        // dec title and actionbar
        SFActivityUtils.displayHomeAsUp(m_activity);

        SFActivityListApplication.getInstance().addActivity(m_activity);

        // The account id is the key initWidget uses to read the saved email, so it has to be read
        // before initWidget runs.
        m_accountOid = SFUiUtils.getAccountId(m_ctx);
        sLogger.debug("-----------accountOid-----------"+m_accountOid);
        try{
        	// Analytics is created only if it does not exist yet. Any exception is logged and
        	// ignored so the screen still opens, and for that reason every later reporting call
        	// checks ANALYTICS_INSTANCE for null.
        	if(ANALYTICS_INSTANCE==null){
        		ANALYTICS_INSTANCE = SFAnalyticsFactory.getAnalyticsInstance(getApplicationContext(), "MixPanel");
                if (ANALYTICS_INSTANCE != null) {
                    ANALYTICS_INSTANCE.registerSuperProperties(SFAnalyticsFactory.getSuperProperties(getSession()));
                }	
        	}
        }catch(Exception e){
        	sLogger.debug("Error occurred while initalizing Analytics instanace login oncreate - ",e);
        }
        
        // An external request brings its own credentials in the "appcred" extra. An internal one
        // uses the credentials of the current session.
        m_intentCreatedByApp = getIntent().getBooleanExtra("partnerIntent", false);
        if (m_intentCreatedByApp) {
            sLogger.debug("External login request.");
            m_appCred = (SFAppCredentials) getIntent().getSerializableExtra("appcred");

        } else {
            sLogger.debug("Internal login request.");
            m_appCred = getSession().getAppCredentials();
        }
        // Both m_accountOid and m_appCred are set above because initWidget reads the first and the
        // buttons it wires use the second.
        initWidget();
        session=getSession();

    }

    private void initWidget() {
        String email = "";
        // Prefill order: the "sf_email" intent extra wins. Otherwise the email that loginSuccess
        // saved for this account is used, but only when it differs from the email of the current
        // session's user; in every other case the field is left blank.
        if(getIntent()!=null) {
            email = getIntent().getStringExtra("sf_email");

        }

        m_etEmail = (EditText) findViewById(R.id.sf_et_login_email);
        m_etPwd = (EditText) findViewById(R.id.sf_et_login_password);
        if (!TextUtils.isEmpty(email)) {
            m_etEmail.setText(email);
        } else {
            email = BranetecCheckout.readFromFile(m_ctx, m_accountOid);
            if(getSession()!=null && !email.equals(getSession().getUserData().getEmailAddress())) {
                m_etEmail.setText(email);

            }else {
                m_etEmail.setText("");
            }

        }
        // Set the text change listener

        m_etEmail.addTextChangedListener(m_textwatcher);

        // Focus starts on the email field. updateUI checks the email's format only once focus has
        // moved to the password field.
        SFActivityUtils.setFocus(m_activity, m_etEmail);
        m_etPwd.addTextChangedListener(m_textwatcher);
        // With this listener, pressing Done on the password keyboard submits the form.
        m_etPwd.setOnEditorActionListener(m_pwdSubmitEditorActionListener);

        // TextViews to display error messages in case of validation failures
        m_tvEmailError = (TextView) findViewById(R.id.sf_tv_login_email_error);
        m_tvPwdError = (TextView) findViewById(R.id.sf_tv_login_password_error);

        // Sign in button
        m_btnLogin = (Button) findViewById(R.id.sf_btn_login);
        m_btnLogin.setOnClickListener(m_loginClickListener);

        // Registration button
        m_btnRegister = (Button) findViewById(R.id.sf_btn_login_register);
        m_btnRegister.setOnClickListener(m_registerClickListener);

        // Reset password button
        m_btnResetPwd = (Button) findViewById(R.id.sf_btn_login_reset_pwd);
        m_btnResetPwd.setOnClickListener(m_resetPwdClickListener);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Must stay paired with the unsubscribe calls in onPause. Calling updateUI here refreshes
        // the button state after returning from a child screen.
        SFEventManager.subscribe(this, SFUserEvent.class, m_loginEventListener);
        SFEventManager.subscribe(m_ctx, SFAccountBindEvent.class, m_accountBindEventListener);
        // Updates the state of the signin button on the authorization UI
        updateUI();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        sLogger.debug("requestCode:" + requestCode + "|resultCode:" + resultCode);

        // Request 215 comes from handleRegister and 216 from handleResetPwd. Only result 2151 or
        // 2161 closes this screen; any other result leaves the user on the login form. A register
        // result is passed on with the same code and data, while a reset result is turned into
        // RESULT_CANCELED.
        if (requestCode == 215) {
            if (resultCode == 2151) {
                setResult(2151, data);
                finish();
            }
        } else if (requestCode == 216) {
            if (resultCode == 2161) {
                setResult(Activity.RESULT_CANCELED, data);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        // Removes exactly the listeners added in onResume, so no event reaches this screen while
        // it is paused.
        SFEventManager.unsubscribe(this, SFUserEvent.class, m_loginEventListener);
        SFEventManager.unsubscribe(m_ctx, SFAccountBindEvent.class, m_accountBindEventListener);
        super.onPause();

    }

    /**
     * Enables or disables the login button based on the state of the input fields. Whenever the text fields
     * change, this method is expected to get called from an onTextChanged() implementation of a TextWatcher.
     */
    private void updateUI() {
        boolean loginEnabled = false;
        /* Display error message if email is not valid */
        if(!SFUiUtils.isEmpty(m_etEmail) && m_etPwd.isFocused()) {
            if(SFUiUtils.isValidEmail(SFUiUtils.getValue(m_etEmail))) {
                sLogger.debug("email is valid");
                m_tvEmailError.setVisibility(View.GONE);
            } else {
                sLogger.debug("email is invalid");
                m_tvEmailError.setVisibility(View.VISIBLE);
                m_tvEmailError.setText(R.string.sf_login_invalid_email);

            }
        } else if(m_tvEmailError.isEnabled()) {
            m_tvEmailError.setVisibility(View.GONE);
        }
        //set the visibility false when password is not empty
        if(!SFUiUtils.isEmpty(m_etPwd)) {
            m_tvPwdError.setVisibility(View.GONE);
        }

        // Matches the under-6 check in validate. A 5-character password such as "abc12" keeps the
        // button disabled, while "abc123" enables it once the email field is also filled.
        if(isFilled() && SFUiUtils.getValue(m_etPwd).length()>5) {
            loginEnabled = true;
        } else {
            loginEnabled = false;
        }

        m_btnLogin.setEnabled(loginEnabled);
    }

    private boolean isFilled() {
        // True only when neither field's value counts as empty to BranetecUtils.isEmpty.
        return (BranetecUtils.isEmpty(SFUiUtils.getValue(m_etEmail))  || BranetecUtils.isEmpty(SFUiUtils.getValue(m_etPwd)))?false:true;
    }

    @Override
    protected void onThrowableEvent(SFThrowableEvent ev) {
        // This is the failure path of the login request. The progress dialog shown by doLogin is
        // hidden first so it never stays on screen over the error.
        hideProgressDialog();

        // Reporting the failure is wrapped in a try so that a reporting error cannot stop the
        // message from being shown below.
        try{
            m_loginType = "";
            if (m_intentCreatedByApp) {
                m_loginType = "Early";
            } else {
                m_loginType = "Late";
            }
            String parent = "";
            if (getParent() != null) {
                parent = getParent().toString();
            }
            //Check for null as Analytics library might not have initialized.
            if(ANALYTICS_INSTANCE!=null){
                ANALYTICS_INSTANCE.reportLoginEvent(SFAnalyticsUtil.getLoginFailedProps(m_loginType, parent, ev
                        .getThrowable()));
            }
        }catch(Exception e){
            sLogger.debug("Error occurred while reporting login event - ",e);
        }

        // Rejected credentials show a general error under the email field. REST errors whose error
        // id is INVALID_EMAIL_ADDRESS, or whose error text contains "oauth2_exception", are shown
        // on a field; every other error goes to the base class.
        if (ev.getThrowable() instanceof SFInvalidLoginCredentialException) {
            m_tvEmailError.setText(R.string.sf_login_error_message);
            m_tvEmailError.setVisibility(View.VISIBLE);

        } else if (ev.getThrowable() instanceof SFServerRestErrorException) {
            SFServerRestErrorException restException = (SFServerRestErrorException) ev.getThrowable();
            if (restException.getErrorId().equals("INVALID_EMAIL_ADDRESS")
                    || restException.getError().contains("oauth2_exception")) {

                // Check if it the password that missing
                if (!TextUtils.isEmpty(restException.getErrorDescription())
                        && restException.getErrorDescription().contains("Missing parameters: password")) {
                    m_tvEmailError.setVisibility(View.GONE);
                    m_tvPwdError.setText(R.string.sf_login_password_empty);
                    m_tvPwdError.setVisibility(View.VISIBLE);
                } else {
                    m_tvEmailError.setVisibility(View.VISIBLE);
                }
            } else {
                super.onThrowableEvent(ev);
            }

        } else {
            super.onThrowableEvent(ev);

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The Up button closes any open keyboard and finishes with result 2111 and no data.
            case android.R.id.home:
                setResult(2111);
                if (m_etEmail.isFocused()) {
                    SFUiUtils.closeSoftInput(m_activity, m_etEmail);
                }
                if (m_etPwd.isFocused()) {
                    SFUiUtils.closeSoftInput(m_activity, m_etPwd);
                }
                setResult(2111);
                finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);

        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Only the first back press is handled; repeats from a held key go to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (m_etEmail.isFocused()) {
                SFUiUtils.closeSoftInput(m_activity, m_etEmail);
            }
            if (m_etPwd.isFocused()) {
                SFUiUtils.closeSoftInput(m_activity, m_etPwd);
            }
            // Unlike the Up button, back returns the m_session snapshot in the "session" extra
            // together with result 2111.
            Intent intent = new Intent();
            intent.putExtra("session", session);
            setResult(2111,intent);
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;

    }

    /**
     * Click listener for the login button
     */
    private View.OnClickListener m_loginClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Goes through handleLogin, so a button click can never skip validation.
            handleLogin();
        }
    };
    /**
     * Click listener for the registration button
     */

    private View.OnClickListener m_registerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only one field can have focus, so a single close call is enough before the
            // registration screen opens.
            if (m_etEmail.isFocused()) {
                SFUiUtils.closeSoftInput(m_activity, m_etEmail);
            } else if (m_etPwd.isFocused()) {
                SFUiUtils.closeSoftInput(m_activity, m_etPwd);
            }
            handleRegister();
        }
    };

    /**
     * Click listener for reset password button
     */

    private View.OnClickListener m_resetPwdClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            handleResetPwd();
        }
    };


    /**
     * Back end login system user event listener
     */
    private SFIEventListener<SFUserEvent> m_loginEventListener = new SFIEventListener<SFUserEvent>() {
        @Override
        public void onEvent(SFUserEvent ev) {
            // An SFUserEvent means the login request succeeded. A null event is ignored, which
            // leaves the progress dialog showing.
            if (ev != null) {
                onLoginSuccess(ev);
            }

        }
    };

    private View.OnClickListener m_bindNornevikSuccessClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (m_alertDialog != null) {
                if (m_alertDialog.isShowing()) {
                    m_alertDialog.dismiss();
                }
            }
            // After a successful bind, dismissing the dialog finishes the screen as a logged-in
            // user.
            loginSuccess();
        }

    };

    private View.OnClickListener m_bindNornevikFailureClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (m_alertDialog != null) {
                if (m_alertDialog.isShowing()) {
                    m_alertDialog.dismiss();
                }
            }
            // This button also leads to loginSuccess, because the login itself succeeded and only
            // the bind failed. The caller can tell the difference from the bind code placed in the
            // result intent.
            loginSuccess();
        }

    };

    private View.OnClickListener m_switchAccountClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (m_alertDialog != null) {
                if (m_alertDialog.isShowing()) {
                    m_alertDialog.dismiss();
                }
            }

            // Switching account clears both fields and puts focus back on the email, so the user
            // can sign in again. The session from the first login is not touched here.
            if (!TextUtils.isEmpty(SFUiUtils.getValue(m_etEmail))) {
                m_etEmail.setText("");
            }
            if (!TextUtils.isEmpty(SFUiUtils.getValue(m_etPwd))) {
                m_etPwd.setText("");
            }

            SFActivityUtils.setFocus(m_activity, m_etEmail);
        }

    };

    /**
     * Bind Account event listener
     */
    private SFIEventListener<SFAccountBindEvent> m_accountBindEventListener = new SFIEventListener<SFAccountBindEvent>() {
        @Override
        public void onEvent(SFAccountBindEvent ev) {
            if (ev != null) {
                // Stored before branching so that loginSuccess sends back this code no matter
                // which button closes the dialog.
                m_bindResultCode = ev.getResultCode();
                sLogger.debug("m_bindResultCode:" + m_bindResultCode);

                String accountOid = ev.getAccountOid();
                hideProgressDialog();

                // Code 1 is the success path. It stores a bind mark keyed by the MD5 of the
                // account id along with the promo types, then shows the session user's email in
                // the message. Codes 32001 and 32002 pick their own messages and any other code
                // gets a generic one. Every failure dialog offers the same two buttons: continue,
                // or switch account.
                if (m_bindResultCode == 1) {
                    sLogger.debug("Bind branetec account to nornevik account successfully."
                            + SFUserUtil.generateMD5sum(accountOid));
                    SFUiUtils.setNornevikBind(m_ctx, (SFUserUtil.generateMD5sum(accountOid)),
                            SFUiUtils.getPromoTypes(m_ctx));
                    // display success message here!
                    m_alertDialog = showAlertDialog(R.string.sf_order_review_dialog_title_bind_nornevik_tip,
                            getString(R.string.sf_order_review_dialog_message_bind_nornevik_success)
                                    + getSession().getUserData().getEmailAddress()
                                    + getString(R.string.sf_order_review_dialog_message_bind_nornevik_success02),
                            R.string.sf_alert_dialog_button_positive, m_bindNornevikSuccessClickListener);
                } else if (m_bindResultCode == 32001) {
                    m_alertDialog = showAlertDialog(R.string.sf_order_review_dialog_title_bind_nornevik_tip2,
                            R.string.sf_order_review_dialog_message_bind_nornevik_failure_32001,
                            R.string.sf_order_review_dialog_titile_has_bind_nornevik_negative,
                            R.string.sf_order_review_dialog_titile_not_bind_nornevik_positive_32001,
                            m_bindNornevikFailureClickListener, m_switchAccountClickListener);
                } else if (m_bindResultCode == 32002) {
                    m_alertDialog = showAlertDialog(R.string.sf_order_review_dialog_title_bind_nornevik_tip2,
                            R.string.sf_order_review_dialog_message_bind_nornevik_failure_32002,
                            R.string.sf_order_review_dialog_titile_has_bind_nornevik_negative,
                            R.string.sf_order_review_dialog_titile_not_bind_nornevik_positive, m_bindNornevikFailureClickListener,
                            m_switchAccountClickListener);
                } else {
                    m_alertDialog = showAlertDialog(R.string.sf_order_review_dialog_title_bind_nornevik_tip2,
                            R.string.sf_order_review_dialog_message_bind_nornevik_failure,
                            R.string.sf_order_review_dialog_titile_has_bind_nornevik_negative,
                            R.string.sf_order_review_dialog_titile_not_bind_nornevik_positive, m_bindNornevikFailureClickListener,
                            m_switchAccountClickListener);
                }

            }

        }
    };

    private View.OnClickListener m_loginFailureDialogClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only closes the dialog; the user stays on the login form.
            if (m_alertDialog != null) {
                if (m_alertDialog.isShowing()) {
                    m_alertDialog.dismiss();
                }
            }
        }
    };

    /**
     * * handler for login click
     */
    private void handleLogin() {
        // The network request is made only when validate passes. validate shows its own error
        // labels, so a failed check needs no further handling here.
        if (validate()) {
            doLogin(SFUiUtils.getValue(m_etEmail), SFUiUtils.getValue(m_etPwd));

        }
    }

    private void handleRegister() {
        Intent intent = BranetecCheckout.createRegisterIntent(m_ctx, m_appCred, true);
        // The request code 215 is the one onActivityResult checks for the registration result.
        startActivityForResult(intent, 215);
    }

    private void handleResetPwd() {
        Intent intent = BranetecCheckout.createResetPwdIntent(m_ctx, m_appCred);
        // The request code 216 is the one onActivityResult checks for the reset-password result.
        startActivityForResult(intent, 216);
    }

    private boolean validate() {
        // Checks run in a fixed order and stop at the first failure, so at most one message is
        // shown at a time: empty email, email format, top-level domain, empty password, then a
        // password shorter than 6 characters.
        boolean bRet = false;

        // Validate email address
        if (SFUiUtils.isEmpty(m_etEmail)) {
            m_tvEmailError.setText(R.string.sf_login_email_empty);
            m_tvEmailError.setVisibility(View.VISIBLE);
        } else {
            String email = SFUiUtils.getValue(m_etEmail);
            Pattern pattern = Patterns.EMAIL_ADDRESS;

            if (!pattern.matcher(email).matches()) {
                m_tvEmailError.setText(R.string.sf_login_invalid_email);
                m_tvEmailError.setVisibility(View.VISIBLE);
            } else {

                //Check for valid top level domain name
                if (!Arrays.asList(SFUiUtils.TOP_LEVEL_DOMAINS).contains(email.substring(email.lastIndexOf(".") + 1, email.length()))) {
                    m_tvEmailError.setText(R.string.sf_login_invalid_domain_name);
                    m_tvEmailError.setVisibility(View.VISIBLE);
                } else {

                    if (SFUiUtils.isEmpty(m_etPwd)) {
                        m_tvPwdError.setText(R.string.sf_login_password_empty);
                        m_tvPwdError.setVisibility(View.VISIBLE);
                    } else if (SFUiUtils.getValue(m_etPwd).length() < 6) {
                        m_tvPwdError.setText(R.string.sf_login_invalid_password);
                        m_tvPwdError.setVisibility(View.VISIBLE);
                    } else {
                        bRet = true;
                    }
                }
            }
        }

        return bRet;
    }

    private void doLogin(String email, String pwd) {
        // Non-cancelable, so the user cannot start a second request. It stays up until
        // onLoginSuccess or onThrowableEvent hides it.
        showProgressDialogNonCancelable(getResources().getString(R.string.sf_progress_please_wait),
                getResources().getString(R.string.sf_progress_login));

        // Returns at once. The outcome arrives later, as an SFUserEvent on success or through
        // onThrowableEvent on failure.
        SFISessionManager.asyncRegisterUser(m_ctx, m_appCred, email, pwd);
    }

    private void onLoginSuccess(SFUserEvent ev) {
        // Hides the login dialog and then opens a second non-cancelable dialog for the bind. The
        // screen finishes only after a button in the bind result dialog is pressed.
        hideProgressDialog();
        if (ev != null) {

            String accountOid = getSession().getAccountOid();
            sLogger.debug("After login accountOid:" + accountOid);

            showProgressDialogNonCancelable(getResources().getString(R.string.sf_progress_please_wait),
                    getResources().getString(R.string.sf_progress_bind_branetec_to_nornevik));
            // Uses the account id from the session that the login just updated. Its result comes
            // back as an SFAccountBindEvent.
            BranetecCheckout.asyncBindAccount(m_ctx, m_activityCallbackBridge, accountOid);

        } else {
            m_alertDialog = showAlertDialog(R.string.sf_order_review_dialog_title_bind_nornevik_tip2,
                    R.string.sf_login_failure_dialog_message, R.string.sf_alert_dialog_button_positive,
                    m_loginFailureDialogClickListener);
        }

    }
    
    private void loginSuccess() {
        if (m_notificationManager != null) {
            // Clears the notification with id 1, if a notification manager exists.
            m_notificationManager.cancel(1);
        }
        
        // Read again because the login changed the session after onCreate.
        session=getSession();
        m_loginType = "";
        // The login type is recorded both in m_loginType for analytics and in SFReportingManager.
        if (m_intentCreatedByApp) {
            m_loginType = "Early";
            SFReportingManager.setCurrentLoginType(SFReportingManager.EnumLoginType.EarlyLogin);
        } else {
            m_loginType = "Late";
            SFReportingManager.setCurrentLoginType(SFReportingManager.EnumLoginType.LateLogin);


        }
        try{
            String parent="";
            if (getParent() != null) {

                parent = getParent().toString();

            }
            // Check for null
            if (ANALYTICS_INSTANCE != null) {
                ANALYTICS_INSTANCE.reportLoginEvent(SFAnalyticsUtil.getLoginSuccessProps(m_loginType, parent));
            }
        }catch(Exception e){
            sLogger.debug("Error occurred while reporting login event - ",e);
        }


        // Saving the email for the next prefill in initWidget happens only inside this analytics
        // check, so nothing is saved when ANALYTICS_INSTANCE is null. The save also requires both
        // the account id and the email to be non-empty.
        if (ANALYTICS_INSTANCE != null) {
            String accountId = session.getAccountOid();

            SFUserData userData = session.getUserData();
            String emailId = userData.getEmailAddress();

            if (!TextUtils.isEmpty(accountId) && !TextUtils.isEmpty(emailId)) {
                BranetecCheckout.saveToFile(m_ctx, accountId, emailId);
            }

            String fName = "";
            String lName = "";
            String pNumber = "";

            // Any name, email or phone that BranetecUtils.isEmpty treats as empty is sent as an
            // empty string.
            if (userData != null) {

                if (BranetecUtils.isEmpty(userData.getFirstName())) {
                    fName = "";
                } else {
                    fName = userData.getFirstName();
                }

                if (BranetecUtils.isEmpty(userData.getLastName())) {
                    lName = "";
                } else {
                    lName = userData.getLastName();
                }

                if (BranetecUtils.isEmpty(userData.getEmailAddress())) {
                    emailId = "";
                } else {
                    emailId = userData.getEmailAddress();
                }

                if (BranetecUtils.isEmpty(userData.getPhoneNumber())) {
                    pNumber = "";
                } else {
                    pNumber = userData.getPhoneNumber();
                }

            }

            // Ties the analytics user identity to this account and its profile fields.
            ANALYTICS_INSTANCE.setUserIdentity(accountId, emailId, fName, lName, pNumber);
        }

        Intent intent = new Intent();
        // RESULT_OK carries the bind code from the last SFAccountBindEvent, or 0 if none arrived.
        intent.putExtra("register_bind_nornevik", m_bindResultCode);
        setResult(Activity.RESULT_OK, intent);

        // The keyboard is closed before finish so it does not stay open over the calling screen.
        if (m_etEmail.isFocused()) {
            SFUiUtils.closeSoftInput(m_activity, m_etEmail);
        }
        if (m_etPwd.isFocused()) {
            SFUiUtils.closeSoftInput(m_activity, m_etPwd);
        }
        finish();
    	
    }

}
