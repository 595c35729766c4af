/*
 * Collects email, first name, last name and password for a new account, and keeps the submit
 * button enabled only while isFilled accepts every field and the terms toggle. Submitting builds a
 * RegistrationRestrictedRequest and starts an asynchronous register-and-open-session call under a
 * non-cancelable progress dialog. Results come back as events: an SFUserEvent starts an account
 * bind, and the resulting SFAccountBindEvent picks an alert dialog whose continue button runs
 * registerSuccess, which reports analytics, stores the account id and email, and finishes with
 * result code 2151. Server errors arrive through onThrowableEvent and become inline field errors.
 * Both event listeners are subscribed only between onResume and onPause.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.branetec.R;
import com.branetec.android.generated.bean.RegistrationRestrictedRequest;
import com.branetec.auth.SFAppCredentials;
import com.branetec.checkout.SFActivityCallbackBridge;
import com.branetec.checkout.SFUserData;
import com.branetec.checkout.BranetecCheckout;
import com.branetec.internal.datamodel.SFISessionManager;
import com.branetec.internal.event.SFAccountBindEvent;
import com.branetec.internal.event.SFEventManager;
import com.branetec.internal.event.SFIEventListener;
import com.branetec.internal.event.SFThrowableEvent;
import com.branetec.internal.event.SFUserEvent;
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

/**
 * The view class for user registration.
 */
public class SFRegisterActivity extends SFBaseActivity
{
    private static final SFLogger sLogger = SFLogger.getInstance(
            SFRegisterActivity.class.getName());

    /**
     * Holds this activity; it is the context passed to both subscribe and unsubscribe, so the same
     * key is used for each pair.
     */
    private Context m_ctx;
    
    private SFActivityCallbackBridge m_activityCallbackBridge;
    
    private EditText m_etEmail;
    private EditText m_etFirstName;
    private EditText m_etLastName;
    private EditText m_etPwd;
    private ToggleButton m_tbIsAcceptTC;
    private TextView m_tvTerm;
    private ToggleButton m_tbIsSubscribe;
    private Button m_btnRegister;
    private Button m_btnLogin;
    
    private TextView m_tvEmailError;
    private TextView m_tvFirstNameError;
    private TextView m_tvLastNameError;
    private TextView m_tvPwdError;

    private Activity m_activity;
    /**
     * Most recent dialog from a registration failure or bind result; each dialog click listener
     * dismisses it only if it is still showing.
     */
    private AlertDialog m_alertDialog;
    private SFAppCredentials m_appCred;
    public int m_selectedCountryPos = 0;
    /**
     * Read from the "partnerIntent" extra and false when absent; it picks the "early" or "late"
     * label for analytics and the reported login type.
     */
    private boolean m_intentCreatedByApp;
    private String m_registerType;
    /**
     * Used as the registration country unless the app credentials carry a locale, in which case
     * that locale's country replaces it.
     */
    private String m_defaultCountryCode = "CN";
    /**
     * Stays 0 until a bind event arrives; registerSuccess returns it to the caller in the result
     * intent.
     */
    private int mBindResultCode =0;
    
    /**
     * Reports the failure to analytics first, swallowing and logging any reporting error, then
     * maps server error text to a field error. Example: an error containing "oauth2_exception"
     * focuses the password field and shows the invalid-password message.
     */
    @Override
    protected void onThrowableEvent(SFThrowableEvent ev)
    {
        if(null != ANALYTICS_INSTANCE){
    		try {
    			m_registerType = "";
    			if(m_intentCreatedByApp){
    				m_registerType = "early";
    			}else{
    				m_registerType = "late";
    			}
    			ANALYTICS_INSTANCE.reportRegisterEvent(SFAnalyticsUtil.getRegistrationFailedProps(m_registerType,ev.getThrowable()));
			} catch (Exception e) {
				sLogger.warn(e.toString(), e);
			}
    	}
        if (ev.getThrowable() instanceof SFServerRestErrorException) {
            String error = ((SFServerRestErrorException) ev.getThrowable()).getError();
            // "user_exception" is tested first, so its description decides between the
            // already-exists and invalid-email messages. A server error matching none of the three
            // tests shows no field error.
            if (error.contains("user_exception")) {
                if(((SFServerRestErrorException) ev.getThrowable()).getErrorDescription().contains("Customer already exists")){
                	displayError(m_etEmail, m_tvEmailError, R.string.sf_register_account_already_exist);
                }else{
                	displayError(m_etEmail, m_tvEmailError, R.string.sf_login_invalid_email);
                }
            } else if (error.contains("email_address_exists")) {
                displayError(m_etEmail, m_tvEmailError, R.string.sf_register_account_already_exist);
            } else if (error.contains("password") || error.contains("oauth2_exception")) {
                displayError(m_etPwd, m_tvPwdError, R.string.sf_register_invalid_password);
            } 
        } else {
            // Throwables that are not server REST errors get the base activity's generic handling
            // instead of a field error.
            super.onThrowableEvent(ev);
        }
        
        // Runs on every path, so the non-cancelable dialog opened by doRegister is always removed
        // after a failure.
        hideProgressDialog();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.sf_activity_register);

        m_activityCallbackBridge = SFActivityCallbackBridge.getInstance();

        m_activity = this;
        m_ctx = this;
        SFActivityUtils.displayHomeAsUp(m_activity);
        // Adds this activity to the application-wide activity list.
        SFActivityListApplication.getInstance().addActivity(m_activity);
        
        // The analytics instance is created only when the inherited field is still null, and super
        // properties are registered only if creation succeeded.
        if(null==ANALYTICS_INSTANCE){
    		ANALYTICS_INSTANCE = SFAnalyticsFactory.getAnalyticsInstance(getApplicationContext(), "MixPanel");
        	if(null != ANALYTICS_INSTANCE){
    			ANALYTICS_INSTANCE.registerSuperProperties(SFAnalyticsFactory.getSuperProperties(getSession()));
    		}
    	}
        
        m_intentCreatedByApp = getIntent().getBooleanExtra("partnerIntent", false);
        
        // Credentials may be null; then the registration request is sent with a null credentials
        // argument, and the default country stays in effect.
        m_appCred = (SFAppCredentials) this.getIntent().getSerializableExtra("appcred");
        if (m_appCred != null && m_appCred.getLocale() != null) {
            m_defaultCountryCode = m_appCred.getLocale().getCountry();
        }
        
        // Must follow setContentView, because initWidget looks up views in that layout.
        initWidget();
    }
    
    @Override
    protected void onResume()
    {
        // Subscribing here and unsubscribing in onPause means any result event that arrives while
        // this screen is paused is not handled here.
        SFEventManager.subscribe(m_ctx, SFUserEvent.class, m_registerEventListener);
        SFEventManager.subscribe(m_ctx, SFAccountBindEvent.class, m_accountBindEventListener);
        // Re-runs validation on resume. Because isFilled also shows error views, an empty email
        // field displays its error as soon as the screen appears.
        updateUI();
        super.onResume();
    }
    
    @Override
    protected void onPause()
    {
        SFEventManager.unsubscribe(m_ctx, SFUserEvent.class, m_registerEventListener);
        SFEventManager.unsubscribe(m_ctx, SFAccountBindEvent.class, m_accountBindEventListener);
        super.onPause();
    }

    private void initWidget()
    {
        m_etEmail = (EditText) findViewById(R.id.sf_et_register_email);
        // All four text fields share one watcher, so an edit to any of them re-runs validation and
        // updates the button.
        m_etEmail.addTextChangedListener(textWatcher);
        SFActivityUtils.setFocus(m_activity, m_etEmail);
        
        m_etFirstName = (EditText) findViewById(R.id.sf_et_register_first_name);
        m_etFirstName.addTextChangedListener(textWatcher);
        
        m_etLastName = (EditText) findViewById(R.id.sf_et_register_last_name);
        m_etLastName.addTextChangedListener(textWatcher);
        
        m_etPwd = (EditText) findViewById(R.id.sf_et_register_password);
        m_etPwd.addTextChangedListener(textWatcher);
        
        m_tbIsAcceptTC = (ToggleButton) findViewById(R.id.sf_tb_register_accept);
        // Toggling the terms switch also re-validates, because isFilled returns false while it is
        // unchecked.
        m_tbIsAcceptTC.setOnCheckedChangeListener(m_IsAcceptTCCheckChangedListener);

        m_tvTerm = (TextView) findViewById(R.id.sf_tv_register_term);
        m_tvTerm.setOnClickListener(m_termClickListener);
        
        m_tbIsSubscribe = (ToggleButton) findViewById(R.id.sf_tb_register_subscribe);
        // The subscribe toggle starts checked and has no listener, so it never affects whether the
        // button is enabled.
        m_tbIsSubscribe.setChecked(true);
        
        m_btnRegister = (Button) findViewById(R.id.sf_btn_register_submit);
        m_btnRegister.setOnClickListener(m_registerClickListener);

        m_btnLogin = (Button) findViewById(R.id.sf_btn_register_login);
        m_btnLogin.setOnClickListener(m_loginClickListener);
        
        m_tvEmailError = (TextView) findViewById(R.id.sf_tv_register_email_error);
        m_tvFirstNameError = (TextView) findViewById(R.id.sf_tv_register_first_name_error);
        m_tvLastNameError = (TextView) findViewById(R.id.sf_tv_register_last_name_error);
        m_tvPwdError = (TextView) findViewById(R.id.sf_tv_register_password_error);
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId(); 
	    boolean ret;
		switch (id)
	         {
	            // The action-bar up arrow closes the screen without setting a result.
	            case android.R.id.home:
	                   finish();
	                   ret = true;
	                break;
	            default:
	                ret = super.onOptionsItemSelected(item);
	                break;
	         }
	      return ret;
	   }
    
    private void updateUI()
    {
        // Called on each text change, terms toggle change and resume, so the submit button tracks
        // the current result of isFilled.
        enableComp(isFilled());
    }

    private void enableComp(boolean bln)
    {
        m_btnRegister.setEnabled(bln);
    }
    
    /**
     * Focuses the field before showing the message, so the user lands on the field that needs
     * fixing.
     */
    private void displayError(EditText focusableItem, TextView errorView, int stringId) {
        focusableItem.requestFocus();
        errorView.setVisibility(View.VISIBLE);
        errorView.setText(stringId);
    }

    /**
     * Validates fields in order: email, first name, last name, password. Only the first failing
     * field shows its error, and later error views keep their previous visibility. Returns true
     * only when every field is non-empty, the email is valid, the password has at least 6
     * characters and the terms toggle is checked.
     */
    private boolean isFilled()
    {
        // Starts false, so any branch that fails a check returns false without further work.
        boolean ret = false;

        if (SFUiUtils.isEmpty(m_etEmail)) {
            // Only makes the view visible without setting text, so it shows whatever text the view
            // already holds, which may be the invalid-email text set on an earlier pass.
            m_tvEmailError.setVisibility(View.VISIBLE);
        }
        else if (!SFUiUtils.isValidEmail(SFUiUtils.getValue(m_etEmail))) {
            m_tvEmailError.setText(R.string.sf_login_invalid_email);
            m_tvEmailError.setVisibility(View.VISIBLE);
        } else {
            m_tvEmailError.setVisibility(View.GONE);
            
            if (SFUiUtils.isEmpty(m_etFirstName)) {
                m_tvFirstNameError.setVisibility(View.VISIBLE);
            } else {
                m_tvFirstNameError.setVisibility(View.GONE);
                
                if (SFUiUtils.isEmpty(m_etLastName)) {
                    m_tvLastNameError.setVisibility(View.VISIBLE);
                } else {
                    m_tvLastNameError.setVisibility(View.GONE);
                    
                    if (SFUiUtils.isEmpty(m_etPwd)) {
                        m_tvPwdError.setVisibility(View.VISIBLE);
                    } else {
                        // Example: "abc12" has 5 characters and shows the invalid-password
                        // message; "abc123" has 6 and passes.
                        if(SFUiUtils.getValue(m_etPwd).length() < 6){
                            m_tvPwdError.setText(R.string.sf_register_invalid_password);
                            m_tvPwdError.setVisibility(View.VISIBLE);
                        } else {
                            m_tvPwdError.setVisibility(View.GONE);
                            
                            // The terms toggle is read only once all text fields pass their checks.
                            ret = m_tbIsAcceptTC.isChecked();
                        }
                    }
                }
            }
        }

        return ret;
    }
    
    private void doRegister()
    {
        String countryCode = m_defaultCountryCode;
        // Subscribing sends "ALL"; opting out sends an empty string.
        String subscriptionFlag = m_tbIsSubscribe.isChecked() ? "ALL" : "";
        // doRegister is called only after isFilled returns true, which requires the toggle to be
        // checked, so this is "1" on that path.
        String termsFlag = m_tbIsAcceptTC.isChecked()? "1" : "0";
        RegistrationRestrictedRequest req = new RegistrationRestrictedRequest();
        req.setFirstName(SFUiUtils.getValue(m_etFirstName));
        req.setLastName(SFUiUtils.getValue(m_etLastName));
        req.setEmail(SFUiUtils.getValue(m_etEmail));
        req.setPassword(SFUiUtils.getValue(m_etPwd));
        // The form has a single password field, so its value fills both password and confirmation.
        req.setConfirmPassword(SFUiUtils.getValue(m_etPwd));
        // The country code is mapped by mapToBranetecCountry before it is sent.
        req.setCountryCode(BranetecUtils.mapToBranetecCountry(countryCode));
        req.setSubscriptionFlag(subscriptionFlag);
        req.setTermsConditionsFlag(termsFlag);

        // This non-cancelable dialog is hidden by onRegistrationSuccess on success or by
        // onThrowableEvent on failure.
        showProgressDialogNonCancelable(getResources().getString(R.string.sf_progress_please_wait),
                getResources().getString(R.string.sf_progress_register));
        SFISessionManager.asyncRegisterAndOpenUserSession(m_ctx, m_appCred, req);
    }
    
    /**
     * A non-null event means the session is open: its account oid starts an asynchronous bind
     * under a new progress dialog. A null event shows a failure alert whose button only dismisses
     * it, leaving the form in place.
     */
    private void onRegistrationSuccess(SFUserEvent ev)
    {
        hideProgressDialog();
        if (ev != null) {
            // Bind branetec account to nornevik account
            String accountOid = getSession().getAccountOid();
            sLogger.debug("After register accountOid:" + accountOid);
            showProgressDialogNonCancelable(getResources().getString(R.string.sf_progress_please_wait),
                    getResources().getString(R.string.sf_progress_bind_branetec_to_nornevik));
            // The outcome of this call arrives through m_accountBindEventListener.
            BranetecCheckout.asyncBindAccount(m_ctx, m_activityCallbackBridge, accountOid); 
            
        } else {
            m_alertDialog = showAlertDialog(R.string.sf_acct_upgrade_failure_title,
                    R.string.sf_acct_upgrade_info7, R.string.sf_alert_dialog_button_positive,
                    m_registerFailureDialogClickListener);
        }
    }
    
    private void registerSuccess()
    {
    	// Cancels the notification with id 1 when the inherited notification manager exists.
    	if (m_notificationManager != null){
    		m_notificationManager.cancel(1);
    	}
    	
    	// Sets the same early or late label as onThrowableEvent and records the matching login
    	// type.
    	m_registerType = "";
    	if(m_intentCreatedByApp){
    		m_registerType = "early";
    		SFReportingManager.setCurrentLoginType(SFReportingManager.EnumLoginType.EarlyRegistration);
    	}else{
    		m_registerType = "late";
    		SFReportingManager.setCurrentLoginType(SFReportingManager.EnumLoginType.LateRegistration);
    	}
    	
    	// Everything in this block, including saving the account id and email to file, runs only
    	// when an analytics instance exists.
    	if(null!=ANALYTICS_INSTANCE){
    		try {
				ANALYTICS_INSTANCE.reportRegisterEvent(SFAnalyticsUtil.getRegistrationSuccessProps(m_registerType));
			} catch (Exception e) {
				sLogger.warn(e.toString(), e);
			}
			
    		String fName = "";
    		String lName  = "";
    		String email = "";
    		String phoneNumber="";
    		SFUserData userData = getSession().getUserData();
    		if(null!=userData){
    			// Empty user fields become "" so analytics never receives null values.
    			fName = BranetecUtils.isEmpty(userData.getFirstName()) ? "" : userData.getFirstName();
    			lName = BranetecUtils.isEmpty(userData.getLastName()) ? "" : userData.getLastName();    		
    			email = BranetecUtils.isEmpty(userData.getEmailAddress()) ? "" : userData.getEmailAddress();
    			phoneNumber = BranetecUtils.isEmpty(userData.getPhoneNumber()) ? "" : userData.getPhoneNumber();
    			
    			// Save the account id and email to file after a successful registration
    			String accountOid = getSession().getAccountOid();
				// The account id and email are saved only when both are non-empty.
				if(!TextUtils.isEmpty(accountOid) && !TextUtils.isEmpty(email)){
					BranetecCheckout.saveToFile(m_ctx, accountOid, email);
    			}
    		}
    		
    		// Runs even when user data is null, and then sends empty strings for the name, email
    		// and phone number.
    		ANALYTICS_INSTANCE.setUserIdentity(getSession().getAccountOid(),email, fName, lName, phoneNumber);
    	}
        SFActivityUtils.showToast(m_ctx, getString(R.string.sf_register_success), Toast.LENGTH_SHORT);
        // Returns result code 2151 with the bind result code, then closes the screen.
        final Intent intent = new Intent();
        intent.putExtra("register_bind_nornevik", mBindResultCode);
        setResult(2151, intent);
        finish();
    	
    }
    
    private final TextWatcher textWatcher = new TextWatcher()
    {
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Validation runs on each keystroke in any of the four fields.
            updateUI();
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        public void afterTextChanged(Editable s)
        {
        }
    };
    
    private final CompoundButton.OnCheckedChangeListener m_IsAcceptTCCheckChangedListener = 
            new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    updateUI();
                }
    };
    
    private final View.OnClickListener m_termClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
        	// Shows a non-cancelable progress dialog, then launches the terms screen with request
        	// code 216.
        	showProgressDialogNonCancelable(getResources().getString(R.string.sf_progress_please_wait),
                    getString(R.string.sf_progress_read_terms));
        	Intent intent = BranetecCheckout.createBranetecTermIntent(m_ctx);
            startActivityForResult(intent,
            		216);
        }
    };
    
    private final View.OnClickListener m_loginClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Closes the screen without setting a result.
            SFRegisterActivity.this.finish();
        }
    };
    
    private final View.OnClickListener m_registerClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
        	
        	// Validation runs again at click time, so error views refresh and nothing is sent
        	// unless every check passes.
        	boolean valid = isFilled();
            if (valid) {
                doRegister();
            }
        }
    };
    
    private final SFIEventListener<SFUserEvent> m_registerEventListener = new SFIEventListener<SFUserEvent>()
    {
        public void onEvent(final SFUserEvent ev)
        {
            // Any user event received while resumed is treated as a registration result; a null
            // event becomes the failure alert.
            onRegistrationSuccess(ev);
        }
    };
    
    /**
     * Used as the continue button for every bind outcome, so registration finishes as successful
     * even when binding failed; the stored bind code tells the caller which case occurred.
     */
    private final View.OnClickListener m_countinueClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (m_alertDialog != null && m_alertDialog.isShowing()) {
                m_alertDialog.dismiss();
            }
            registerSuccess();
        }
    };
    
    private final View.OnClickListener m_switchAccountClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (m_alertDialog != null && m_alertDialog.isShowing()) {
                m_alertDialog.dismiss();
            }
            // Closes the screen without calling setResult, so the caller gets the platform default
            // result.
            SFRegisterActivity.this.finish();
        }
    };

    private final View.OnClickListener m_registerFailureDialogClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Only closes the alert and leaves the form open for another attempt.
            if (m_alertDialog != null && m_alertDialog.isShowing()) {
                m_alertDialog.dismiss();
            }
        }
    };
    
    private final SFIEventListener<SFAccountBindEvent> m_accountBindEventListener = new SFIEventListener<SFAccountBindEvent>()
    {
        @Override
        public void onEvent(SFAccountBindEvent ev)
        {
            // Hides the bind progress dialog before showing the dialog for this result.
            hideProgressDialog();
            if (ev != null) {
                // Stored before the dialog is shown, so registerSuccess returns this code when
                // continue is pressed.
                mBindResultCode = ev.getResultCode();
                sLogger.debug("m_bindResultCode:" + mBindResultCode);
                
            	final String accountOid = ev.getAccountOid();
                // Code 1 records the bind under an MD5 sum of the account oid with the current
                // promo types, then shows a one-button dialog that includes the user's email
                // address.
                if(mBindResultCode == 1){
                	sLogger.debug("Bind branetec account to nornevik account successfully." + SFUserUtil.generateMD5sum(accountOid));
                	SFUiUtils.setNornevikBind(m_ctx, SFUserUtil.generateMD5sum(accountOid), SFUiUtils.getPromoTypes(m_ctx));
                	
                	m_alertDialog = showAlertDialog(R.string.sf_order_review_dialog_title_bind_nornevik_tip, getString(R.string.sf_order_review_dialog_message_bind_nornevik_success) + getSession().getUserData().getEmailAddress() + getString(R.string.sf_order_review_dialog_message_bind_nornevik_success02), 
                			R.string.sf_alert_dialog_button_positive, m_countinueClickListener);
                }else if(mBindResultCode == 32001){
                	m_alertDialog = showAlertDialog(R.string.sf_order_review_dialog_title_bind_nornevik_tip2, R.string.sf_order_review_dialog_message_bind_nornevik_failure_32001, 
                			R.string.sf_order_review_dialog_titile_has_bind_nornevik_negative, R.string.sf_order_review_dialog_titile_not_bind_nornevik_positive_32001, 
                			m_countinueClickListener, m_switchAccountClickListener);
                }else if(mBindResultCode == 32002){
                	 m_alertDialog = showAlertDialog(R.string.sf_order_review_dialog_title_bind_nornevik_tip2, R.string.sf_order_review_dialog_message_bind_nornevik_failure_32002, 
             			R.string.sf_order_review_dialog_titile_has_bind_nornevik_negative, R.string.sf_order_review_dialog_titile_not_bind_nornevik_positive, 
             			m_countinueClickListener, m_switchAccountClickListener);
                }else{
    	            m_alertDialog = showAlertDialog(R.string.sf_order_review_dialog_title_bind_nornevik_tip2, R.string.sf_order_review_dialog_message_bind_nornevik_failure, 
    	            			R.string.sf_order_review_dialog_titile_has_bind_nornevik_negative, R.string.sf_order_review_dialog_titile_not_bind_nornevik_positive, 
    	            			m_countinueClickListener, m_switchAccountClickListener);
                }
                
            }
        }
    };
    
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }
}
