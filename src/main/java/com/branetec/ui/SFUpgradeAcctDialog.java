/*
 * Shows a dialog over the order review activity in which a guest enters an email address,
 * optionally a password, and accepts the terms, so that the guest can be registered as a full user
 * or guest account or sent to the login screen. The register button shows a progress dialog and
 * hands a RegistrationRestrictedRequest, built from the fields, the session credentials and the
 * address, to the asynchronous session manager. Results come back as events that are subscribed in
 * onResume and unsubscribed in onPause or on dismissal. A user event saves the account and tells
 * the activity. A throwable event maps the server's error description to an alert or to a second
 * registration attempt. When the framework recreates the dialog, it rebuilds its state from the
 * fragment arguments.
 */
package com.branetec.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.branetec.R;
import com.branetec.android.generated.bean.PublisherOrderAddress;
import com.branetec.android.generated.bean.RegistrationRestrictedRequest;
import com.branetec.checkout.BranetecCheckout;
import com.branetec.internal.core.data.SFPromoDetail;
import com.branetec.internal.datamodel.SFCSession;
import com.branetec.internal.datamodel.SFISessionManager;
import com.branetec.internal.event.SFEventManager;
import com.branetec.internal.event.SFIEventListener;
import com.branetec.internal.event.SFResetPasswordEvent;
import com.branetec.internal.event.SFThrowableEvent;
import com.branetec.internal.event.SFUserEvent;
import com.branetec.internal.exception.SFServerRestErrorException;
import com.branetec.util.SFActivityUtils;
import com.branetec.util.SFLogger;
import com.branetec.util.SFUiUtils;
import com.branetec.util.SFUserUtil;
import com.branetec.util.BranetecUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SFUpgradeAcctDialog extends DialogFragment
{
    /**
     * Set only by the four-argument constructor, so a null value in onCreateDialog means the
     * framework recreated the dialog. It is also the key for subscribe and unsubscribe, so both
     * must see the same object.
     */
    private Context m_ctx;
    private Button m_btnLogin;
    private Button m_btnRegister;
    private TextView m_tvEmailError;
    private TextView m_tvPwdError;
    private EditText m_etEmail;
    private EditText m_etPwd;
    private CheckBox m_cbAcceptEmail;
    private LinearLayout m_llPwd;
    private CheckBox m_cbAcceptSignUp;
    private ToggleButton m_tbAcceptTerms;
    private TextView m_tvTerm;
    /**
     * Supplies the app credentials for every registration call and the locale used for the
     * request's country code.
     */
    private SFCSession m_session;
    /**
     * Mirrors the email checkbox; getRegistrationInfo turns it into the subscription flag "ALL" or
     * "".
     */
    private boolean m_isAcceptEmail;
    /**
     * Starts false and changes only through the terms toggle listener; both enable rules require
     * it to be true.
     */
    private boolean m_isAcceptTerms;
    /**
     * Assigned by casting the host in onCreateDialog, so the dialog can only be hosted by
     * SFOrderReviewActivity.
     */
    private SFOrderReviewActivity m_activity;
    private SFPromoDetail m_accountAvailablePromoDetail;
    private ProgressDialog m_progressDialog;
    /**
     * Starts empty in both constructors and is passed to getPromoDetails when the sign-up label is
     * built.
     */
    private ArrayList<String> m_promoIdentification;
    /**
     * Source of the names in the registration request; when it is null, getRegistrationInfo uses
     * resource strings instead.
     */
    private PublisherOrderAddress m_address;
    private ViewGroup m_viewGroup;
    /**
     * The dialog returned by onCreateDialog; onDialogDismiss closes it.
     */
    private Dialog m_upgradeUserDialog;

    private static final SFLogger sLogger = SFLogger.getInstance(SFUpgradeAcctDialog.class.getName());
    /**
     * Holds the most recent alert shown for a server error, so the cancel and confirm listeners
     * can close it before acting.
     */
    private AlertDialog m_alertDialog;
    
    /**
     * Starts registration; the progress dialog shown here stays up until an event arrives, where a
     * user event closes it through onDialogDismiss and a throwable event closes it through
     * hideProgress.
     */
    private OnClickListener m_registerUpgradeClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Hides the keyboard from whichever field holds focus so it does not stay open over
            // the progress dialog.
            if (m_etEmail.isFocused())
            {
                SFUiUtils.closeSoftInput(m_activity, m_etEmail);
            }
            else if (m_etPwd.isFocused())
            {
                SFUiUtils.closeSoftInput(m_activity, m_etPwd);
            }
            
            showProgress(getString(R.string.sf_progress_upgrade_account));
            
            handleAuthentication();
        }
    };

    /**
     * Closes this dialog, which also unsubscribes its listeners, and then starts login from the
     * activity itself, so the result for code 211 goes to the activity's onActivityResult and not
     * to this fragment's.
     */
    private OnClickListener m_loginUpgradeClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            onDialogDismiss();
            m_activity.startActivityForResult(new Intent(m_activity, SFLoginActivity.class), 211);
        }
    };

    /**
     * Shared by the email and password fields, so every edit in either one re-runs validate.
     */
    private TextWatcher m_textWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            validate();
        }

        @Override
        public void afterTextChanged(Editable s)
        {

        }
    };

    /**
     * Keeps m_isAcceptEmail in step with the checkbox after initWidget has seeded it from the
     * checkbox's starting state.
     */
    private OnCheckedChangeListener m_cbAcceptEmailChangeListener = new OnCheckedChangeListener()
    {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            if (isChecked)
            {
                m_isAcceptEmail = true;
            }
            else
            {
                m_isAcceptEmail = false;
            }
        }
    };

    /**
     * Shows or hides the password row, moves focus to match, and re-evaluates the register button
     * with the rule for the new state, because the password rule also requires a non-empty
     * password.
     */
    private OnCheckedChangeListener m_cbAcceptSignUpChangeListener = new OnCheckedChangeListener()
    {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            if (isChecked)
            {
                m_llPwd.setVisibility(View.VISIBLE);
                SFActivityUtils.setFocus(m_activity, m_etPwd);
                
                m_btnRegister.setEnabled(enableContinueWithPwd());
            }
            else
            {
                m_llPwd.setVisibility(View.GONE);
                SFActivityUtils.setFocus(m_activity, m_etEmail);
            
                m_btnRegister.setEnabled(enableContinueWithoutPwd());
            }
        }
    };
    
    /**
     * Reached when a registration or login opens a session. The dialog is closed first so that
     * later events no longer reach these listeners.
     */
    private SFIEventListener<SFUserEvent> m_userLoggedInEventListener = new SFIEventListener<SFUserEvent>() 
    {
        @Override
        public void onEvent(SFUserEvent event) 
        {
        	sLogger.debug("****************The event of user login*****************");
            onDialogDismiss();
            
            if (event != null)
            {
                SFCSession session = event.getSession();
                String accountOid = session.getAccountOid();
                String email = session.getUserData().getEmailAddress();
                // The account id and email are saved only when both are non-empty; the activity is
                // notified in every case, even for a null event.
                if (!TextUtils.isEmpty(accountOid) && !TextUtils.isEmpty(email))
                {
                    BranetecCheckout.saveToFile(m_ctx, accountOid, email);
                }
            }
            m_activity.onUpgradeAccountForNornevikBind();
        }
    };

    private SFIEventListener<SFThrowableEvent> m_throwableEvent = new SFIEventListener<SFThrowableEvent>()
    {
        @Override
        public void onEvent(SFThrowableEvent ev)
        {
            onThrowableEvent(ev);
        }
    };

    /**
     * Repeats the user registration with the current email and the raw password field, whether or
     * not the sign-up box is checked.
     */
    private SFIEventListener<SFResetPasswordEvent> m_resetPasswordEvent = new SFIEventListener<SFResetPasswordEvent>()
    {

        @Override
        public void onEvent(SFResetPasswordEvent event)
        {
            sLogger.debug("reset password event triggered");
            String username = SFUiUtils.getValue(m_etEmail);
            String enteredPass = SFUiUtils.getValue(m_etPwd);
            SFISessionManager.asyncRegisterUser(m_activity, m_session.getAppCredentials(), username, enteredPass);
        }
    };
    
    /**
     * Opens the terms screen through the fragment with request code 216; onActivityResult has no
     * branch for that code, so the result is only logged and passed to super.
     */
    private OnClickListener m_termClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Intent intent = BranetecCheckout.createBranetecTermIntent(m_ctx);
            startActivityForResult(intent, 216);
        }
    };
    
    /**
     * Stores the terms choice first, because both enable rules read m_isAcceptTerms, and then
     * applies the rule for the current sign-up state.
     */
    private OnCheckedChangeListener m_termAcceptCheckedChangeListener = new OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            if (m_etEmail.isFocused())
            {
                SFUiUtils.closeSoftInput(m_activity, m_etEmail);
            }
            
            m_isAcceptTerms = isChecked;
            if (m_cbAcceptSignUp.isChecked())
            {
                m_btnRegister.setEnabled(enableContinueWithPwd());
            }
            else
            {
                m_btnRegister.setEnabled(enableContinueWithoutPwd());
            }
        }
    };
    
    private OnClickListener m_cancelClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (m_alertDialog != null && m_alertDialog.isShowing())
            {
                m_alertDialog.dismiss();
            }
        }
    };
    
    /**
     * Closes the alert and opens login with the typed email under the "sf_email" extra. Because it
     * uses the fragment's startActivityForResult, a successful result with code 211 comes back to
     * this fragment's onActivityResult.
     */
    private OnClickListener m_cofirmClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (m_alertDialog != null && m_alertDialog.isShowing())
            {
                m_alertDialog.dismiss();
            }
            
            Intent intent = new Intent(m_ctx, SFLoginActivity.class);
            intent.putExtra("sf_email", SFUiUtils.getValue(m_etEmail));
            
            startActivityForResult(intent, 211);
        }
    };
    
    /**
     * The framework recreates the dialog through this constructor, with the arguments it kept.
     */
    public SFUpgradeAcctDialog()
    {
        // The list must exist before initWidget passes it to getPromoDetails, which is why both
        // constructors create it.
        m_promoIdentification = new ArrayList<String>();
    }

    /**
     * Keeps the passed objects in fields for immediate use and also writes the promo detail and
     * the address as JSON into the arguments, so that the no-argument path in onCreateDialog can
     * rebuild them; the context and session are not stored there.
     */
    public SFUpgradeAcctDialog(Context mCtx, SFCSession session, SFPromoDetail promoDetail, PublisherOrderAddress address)
    {
        m_ctx = mCtx;
        m_session = session;
        m_accountAvailablePromoDetail = promoDetail;
        m_promoIdentification = new ArrayList<String>();
        m_address = address;
        Bundle args = new Bundle();
        args.putSerializable("promoDetail", promoDetail);
        try
        {
            // A null address writes no key, so after recreation getString returns null and
            // m_address stays null; if JSON conversion fails, the key is likewise missing.
            if (address != null)
                args.putString("address", address.toJSON().toString());
        }
        catch (JSONException je)
        {
            sLogger.error("failed to keep the address JSON: " + je);
        }
        setArguments(args);
    }

    /**
     * With sign-up checked, only the focused field is checked. Its error text is shown or hidden,
     * the button is set by the password rule, and the method returns false at the first error;
     * when neither field is focused, it returns true without checking. Without sign-up, the email
     * is always checked and the button is updated only when the email is valid. For example, with
     * sign-up unchecked and "a@" typed, the invalid-email text is shown and false is returned.
     */
    private boolean validate()
    {
        boolean isValid = false;
        
        if (m_cbAcceptSignUp.isChecked())
        {
            if (m_etEmail.isFocused())
            {
                if (SFUiUtils.isEmpty(m_etEmail))
                {
                    m_tvEmailError.setText(R.string.sf_login_email_empty);
                    m_tvEmailError.setVisibility(View.VISIBLE);
                    m_btnRegister.setEnabled(enableContinueWithPwd());
                    
                    return isValid;
                }
                if (!SFUiUtils.isValidEmail(SFUiUtils.getValue(m_etEmail)))
                {
                    m_tvEmailError.setText(R.string.sf_login_invalid_email);
                    m_tvEmailError.setVisibility(View.VISIBLE);
                    
                    m_btnRegister.setEnabled(enableContinueWithPwd());

                    return isValid;
                }
                else
                {
                    m_tvEmailError.setVisibility(View.GONE);
                m_btnRegister.setEnabled(enableContinueWithPwd());
                }
            }
            else if (m_etPwd.isFocused())
            {
                if (SFUiUtils.isEmpty(m_etPwd))
                {
                    m_tvPwdError.setText(R.string.sf_register_password_empty);
                    m_tvPwdError.setVisibility(View.VISIBLE);
                    m_btnRegister.setEnabled(enableContinueWithPwd());

                    return isValid;
                }
                if (!SFUiUtils.isValidPwd(SFUiUtils.getValue(m_etPwd)))
                {
                    m_tvPwdError.setText(R.string.sf_register_invalid_password);
                    m_tvPwdError.setVisibility(View.VISIBLE);
                    m_btnRegister.setEnabled(enableContinueWithPwd());

                    return isValid;
                }
                else
                {
                    m_tvPwdError.setVisibility(View.GONE);
                    m_btnRegister.setEnabled(enableContinueWithPwd());
                }
            }
            
            isValid = true;
        }
        else
        {
            if (SFUiUtils.isEmpty(m_etEmail))
            {
                m_tvEmailError.setText(R.string.sf_login_email_empty);
                m_tvEmailError.setVisibility(View.VISIBLE);
            }
            else if (!SFUiUtils.isValidEmail(SFUiUtils.getValue(m_etEmail)))
            {
                m_tvEmailError.setText(R.string.sf_login_invalid_email);
                m_tvEmailError.setVisibility(View.VISIBLE);
            }
            else
            {
                m_tvEmailError.setVisibility(View.GONE);
            
                m_btnRegister.setEnabled(enableContinueWithoutPwd());
                
                isValid = true;
            }
        }
        
        return isValid;
    }
    
    /**
     * Always hides the progress dialog first. Only SFServerRestErrorException is acted on; any
     * other throwable is just logged.
     */
    protected void onThrowableEvent(SFThrowableEvent ev)
    {
        hideProgress();
        
        sLogger.error("caught an exception " + ev.getThrowable());
        
        if (ev.getThrowable() instanceof SFServerRestErrorException)
        {
            SFServerRestErrorException serverError = (SFServerRestErrorException)ev.getThrowable();
            if (serverError != null)
            {
            	String error = serverError.getError();
            	sLogger.debug("error response: " + serverError.getError() + "--- and desc " + serverError.getErrorDescription());
            	// An error code containing "unknown_error" gets a generic alert. Otherwise the
            	// description is matched against fixed substrings in order, the first match wins,
            	// and a description that matches none leaves the dialog open with no alert.
            	if (!TextUtils.isEmpty(error) && error.contains("unknown_error"))
            	{
            		sLogger.error("unknown error");
            		m_alertDialog = m_activity.showAlertDialog(R.string.sf_acct_upgrade_info7, R.string.sf_error_dialog_message4error_20, R.string.sf_alert_dialog_button_positive, m_cancelClickListener);
            		
            	}
            	else
            	{
                    String errorDsc = serverError.getErrorDescription();
                    if (errorDsc.contains("promotions not found"))
                    {   
                        sLogger.error("promotions not found error");
                        onDialogDismiss();
                    }
                    else if (errorDsc.contains("acct doesn't exist"))
                    {
                        sLogger.error("acct doesn't exist not found error");
                        RegistrationRestrictedRequest userInfo = getRegistrationInfo();
                        
                        if (m_cbAcceptSignUp.isChecked() && m_etPwd != null && m_etPwd.isShown() && !SFUiUtils.isEmpty(m_etPwd))
                        {
                            sLogger.debug("creating new user account");
                            
                            showProgress(getString(R.string.sf_progress_register_account));
                            
                            SFISessionManager.asyncRegisterAndOpenUserSession(m_activity, m_session.getAppCredentials(), userInfo);
                        }
                        else
                        {
                            sLogger.debug("creating new guest account");

                            showProgress(getString(R.string.sf_progress_register_account));
                            
                            SFISessionManager.asyncRegistrationEmailAddrAndOpenGuestSession(m_activity,
                                    m_session.getAppCredentials(), userInfo);
                        }
                    }
                    else if (errorDsc.contains("acct exists"))
                    {
                    	sLogger.error("acct exists.");
                    	m_tvEmailError.setText(R.string.sf_acct_email_exist);
                    	m_tvEmailError.setVisibility(View.VISIBLE);
                    	m_alertDialog = m_activity.showAlertDialog(R.string.sf_acct_upgrade_failure_title, R.string.sf_acct_email_exist, R.string.sf_window_cancel, R.string.sf_window_confirm, m_cancelClickListener , m_cofirmClickListener);
                    }
                    else if (errorDsc.contains("Invalid Email address"))
                    {
                    	sLogger.error("Invalid Email address.");
                    	m_tvEmailError.setText(R.string.sf_login_invalid_email);
                    	m_tvEmailError.setVisibility(View.VISIBLE);
                        m_alertDialog = m_activity.showAlertDialog(R.string.sf_acct_upgrade_failure_title, R.string.sf_acct_email_invalid,
                                R.string.sf_alert_dialog_button_positive, m_cancelClickListener);
                    }
                    else if (errorDsc.contains("Invalid login"))
                    {
                    	sLogger.error("Invalid login.");
                    	if (m_cbAcceptSignUp.isChecked())
                    	{
                    		m_tvEmailError.setText(R.string.sf_acct_upgrade_info6);
                        	m_tvEmailError.setVisibility(View.VISIBLE);
                            m_alertDialog = m_activity.showAlertDialog(R.string.sf_acct_upgrade_failure_title,
                                    R.string.sf_acct_upgrade_failure_pwd_error_msg, R.string.sf_window_cancel,
                                    R.string.sf_window_confirm, m_cancelClickListener, m_cofirmClickListener);
                    	}
                    	else
                    	{
                    		m_tvEmailError.setText(R.string.sf_acct_email_exist);
                    		m_tvEmailError.setVisibility(View.VISIBLE);
                            m_alertDialog = m_activity.showAlertDialog(R.string.sf_acct_upgrade_failure_title,
                                    R.string.sf_acct_upgrade_failure_email_exist, R.string.sf_alert_dialog_button_positive, m_cancelClickListener);
                    	}
                    }
                    else if (errorDsc.contains("Customer already exists"))
                    {
                    	sLogger.error("Customer already exists.");
                    	m_tvEmailError.setText(R.string.sf_acct_email_exist);
                    	m_tvEmailError.setVisibility(View.VISIBLE);
                    	m_alertDialog = m_activity.showAlertDialog(R.string.sf_acct_upgrade_failure_title, R.string.sf_acct_email_exist, R.string.sf_window_cancel, R.string.sf_upgrade_acct_button_positive, m_cancelClickListener, m_cofirmClickListener);
                    }
            	}
            }
        }
    }
    
    /**
     * initWidget has to run after the layout is inflated into m_viewGroup and before create,
     * because it finds every widget inside that view group.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        m_activity = (SFOrderReviewActivity)getActivity();
        // Detects recreation by the framework: the context and session then come from the
        // activity, and the promotions and address are read back from the arguments written by the
        // constructor.
        if (m_ctx == null)
        {
            // Recreated by the framework: the context and session are the activity's, as its callers
            // pass them, and the promotions and address come from the arguments.
            m_ctx = m_activity;
            m_session = SFISessionManager.getActiveSession(m_ctx);
            m_accountAvailablePromoDetail = (SFPromoDetail) getArguments().getSerializable("promoDetail");
            try
            {
                String address = getArguments().getString("address");
                m_address = address == null ? null : PublisherOrderAddress.newFromJSON(new JSONObject(address));
            }
            catch (JSONException je)
            {
                sLogger.error("failed to parse the address JSON: " + je);
            }
        }
        // Keeps the keyboard hidden when the dialog window first appears; focus is then set on the
        // email field by initWidget.
        m_activity.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_MASK_ADJUST | LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(m_activity);
        LayoutInflater inflater = m_activity.getLayoutInflater();
        
        builder.setTitle(R.string.sf_acct_upgrade_dialog_title);
        
        m_viewGroup = (ViewGroup)inflater.inflate(R.layout.sf_dialog_upgrade_to_branetec, null);
        builder.setView(m_viewGroup);

        initWidget();
        
        m_upgradeUserDialog = builder.create();
        
        return m_upgradeUserDialog;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        sLogger.info("requestCode:" + requestCode + "|resultCode:" + resultCode);
        // Only a successful login with code 211 acts. It passes the data on to the activity with
        // code 2111 and closes this dialog; a null activity means the dialog was never created, so
        // only the close runs.
        if (requestCode == 211 && resultCode == Activity.RESULT_OK)
        {
            if (m_activity != null) m_activity.setResultFromUpgrade(2111, data);
            onDialogDismiss();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * dismiss soft input
     */
    private void dismissKeyboard()
    {
        // Uses the email field's window token, which the password field shares, so m_etEmail must
        // already be set by initWidget.
        InputMethodManager imm = (InputMethodManager)m_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(m_etEmail.getWindowToken(), 0);
    }
    
    /**
     * All three listeners are registered with m_ctx, and unsubscribe has to use the same context
     * and the same listener objects for removal to match.
     */
    private void subscribe()
    {
        SFEventManager.subscribe(m_ctx, SFResetPasswordEvent.class, m_resetPasswordEvent);
        SFEventManager.subscribe(m_ctx, SFUserEvent.class, m_userLoggedInEventListener);
        SFEventManager.subscribe(m_ctx, SFThrowableEvent.class, m_throwableEvent);
    }

    private void unsubscribe()
    {
        SFEventManager.unsubscribe(m_ctx, SFResetPasswordEvent.class, m_resetPasswordEvent);
        SFEventManager.unsubscribe(m_ctx, SFUserEvent.class, m_userLoggedInEventListener);
        SFEventManager.unsubscribe(m_ctx, SFThrowableEvent.class, m_throwableEvent);
    }
    
    private void initWidget()
    {
        if (m_viewGroup != null)
        {    
        	m_etEmail = (EditText) m_viewGroup.findViewById(R.id.sf_et_upgrade_email);
            m_etEmail.addTextChangedListener(m_textWatcher);
            SFActivityUtils.setFocus(m_activity, m_etEmail);
            
            m_tvTerm = (TextView) m_viewGroup.findViewById(R.id.sf_tv_upgrade_accept_terms);
            m_tvTerm.setOnClickListener(m_termClickListener);
            
            m_tbAcceptTerms = (ToggleButton) m_viewGroup.findViewById(R.id.sf_tb_upgrade_terms_is_accept);
            m_tbAcceptTerms.setOnCheckedChangeListener(m_termAcceptCheckedChangeListener);
            
            m_cbAcceptEmail = (CheckBox) m_viewGroup.findViewById(R.id.sf_cb_upgrade_accept_email);
            // Seeds the flag from the layout's starting state, because the listener below fires
            // only on later changes.
            m_isAcceptEmail = m_cbAcceptEmail.isChecked();
            m_cbAcceptEmail.setOnCheckedChangeListener(m_cbAcceptEmailChangeListener);

            m_cbAcceptSignUp = (CheckBox) m_viewGroup.findViewById(R.id.sf_cb_upgrade_accept_sign_up);
            
            // The label becomes the checkbox's own text, then the promotion text when one is
            // returned, then the sf_acct_upgrade_info9 string. With no promotion, only the base
            // text and that string remain.
            CharSequence promotionDetail = SFUserUtil.getPromoDetails(m_accountAvailablePromoDetail, m_promoIdentification, SFPromoDetail.SFPromoType.USR, 0L);
            if (TextUtils.isEmpty(promotionDetail))
            {
                m_cbAcceptSignUp.setText(new StringBuilder(m_cbAcceptSignUp.getText().toString()).append(getString(R.string.sf_acct_upgrade_info9)).toString());
            }
            else
            {
                m_cbAcceptSignUp.setText(new StringBuilder(m_cbAcceptSignUp.getText().toString()).append(promotionDetail).append(getString(R.string.sf_acct_upgrade_info9)).toString());
            }
            
            m_cbAcceptSignUp.setOnCheckedChangeListener(m_cbAcceptSignUpChangeListener);
            
            m_llPwd = (LinearLayout) m_viewGroup.findViewById(R.id.sf_ll_upgrade_accept_reg_password);
            m_etPwd = (EditText) m_viewGroup.findViewById(R.id.sf_et_upgrade_reg_password);
            m_etPwd.addTextChangedListener(m_textWatcher);
            m_tvEmailError = (TextView) m_viewGroup.findViewById(R.id.sf_tv_upgrade_email_error);
            m_tvPwdError = (TextView) m_viewGroup.findViewById(R.id.sf_tv_upgrade_reg_password_error);
            
            m_btnRegister = (Button) m_viewGroup.findViewById(R.id.sf_btn_upgrade_register);
            m_btnRegister.setOnClickListener(m_registerUpgradeClickListener);
            
            m_btnLogin = (Button) m_viewGroup.findViewById(R.id.sf_btn_upgrade_login);
            m_btnLogin.setOnClickListener(m_loginUpgradeClickListener);
        }
    }

    /**
     * The guest rule requires a non-empty, valid email and accepted terms.
     */
    private boolean enableContinueWithoutPwd()
    {
        return (!SFUiUtils.isEmpty(m_etEmail) && SFUiUtils.isValidEmail(SFUiUtils.getValue(m_etEmail)) &&
                m_isAcceptTerms);
    }

    /**
     * The full-user rule adds a checked sign-up box and a non-empty password; it does not call
     * isValidPwd, which validate uses only to choose the error text.
     */
    private boolean enableContinueWithPwd()
    {
        return (!SFUiUtils.isEmpty(m_etEmail) && SFUiUtils.isValidEmail(SFUiUtils.getValue(m_etEmail)) &&
                m_isAcceptTerms && m_cbAcceptSignUp.isChecked() && !SFUiUtils.isEmpty(m_etPwd));
    }

    /**
     * A full user account is requested only when sign-up is checked and the password row is
     * actually on screen with a non-empty value; every other case registers a guest with the
     * email.
     */
    private void handleAuthentication()
    {
        RegistrationRestrictedRequest userInfo = getRegistrationInfo();
        
        if (m_cbAcceptSignUp.isChecked() && m_etPwd != null && m_etPwd.isShown() && !SFUiUtils.isEmpty(m_etPwd))
        {
            sLogger.debug("creating new user account");
            
            SFISessionManager.asyncRegisterAndOpenUserSession(m_activity, m_session.getAppCredentials(), userInfo);
        }
        else
        {
            sLogger.debug("creating new guest account");
            
            SFISessionManager.asyncRegistrationEmailAddrAndOpenGuestSession(m_activity, m_session.getAppCredentials(), userInfo);
        }
    }
    
    /**
     * get user registration info
     */
    private RegistrationRestrictedRequest getRegistrationInfo()
    {
        RegistrationRestrictedRequest req = new RegistrationRestrictedRequest();

        // The country code is set only when the session, credentials and locale are all present;
        // otherwise the request is sent without one.
        if (m_session != null && m_session.getAppCredentials() != null && m_session.getAppCredentials().getLocale() != null)
        {
            String countryCode = m_session.getAppCredentials().getLocale().getCountry();
            req.setCountryCode(BranetecUtils.mapToBranetecCountry(countryCode));
        }

        String username = SFUiUtils.getValue(m_etEmail);
        // The derived password, generateMD5sum of the email, is used for guest registration; a
        // checked sign-up box replaces it with the typed password, and the same value fills the
        // confirmation.
        String password = SFUserUtil.generateMD5sum(username);
        if (m_cbAcceptSignUp.isChecked())
            password = SFUiUtils.getValue(m_etPwd);
        if(m_address == null)
        {
        	req.setFirstName(m_activity.getString(R.string.sf_guest_register_name));
             req.setLastName(m_activity.getString(R.string.sf_last_register_name));
        }
        else
        {
        	// Both the first and the last name take the address's single name value.
        	req.setFirstName(m_address.getName());
             req.setLastName(m_address.getName());
        }
        req.setEmail(username);
        req.setPassword(password);
        req.setConfirmPassword(password);
        req.setSubscriptionFlag(m_isAcceptEmail ? "ALL" : "");
        req.setTermsConditionsFlag(m_isAcceptTerms ? "1" : "0");

        return req;
    }

    /**
     * Each call creates a new, non-cancelable progress dialog, so the user cannot back out while a
     * request runs; it is closed by hideProgress or onDialogDismiss.
     */
    private void showProgress(String msg)
    {
        m_progressDialog = new ProgressDialog(m_activity);
        if (m_progressDialog != null)
        {
            m_progressDialog.setTitle(getString(R.string.sf_progress_please_wait));
            m_progressDialog.setMessage(msg);
            m_progressDialog.setIndeterminate(true);
            m_progressDialog.setCancelable(false);
            m_progressDialog.show();
        }
    }

    private void hideProgress()
    {
        if (m_progressDialog != null && m_progressDialog.isShowing())
        {
            m_progressDialog.dismiss();
        }
    }
    
    /**
     * Closes the progress dialog, unsubscribes so that later events cannot act on a closed dialog,
     * hides the keyboard, and then closes the dialog itself. It is reached from login, a user
     * event, "promotions not found", a successful login result and onDestroy.
     */
    private void onDialogDismiss()
    {
        if (m_progressDialog != null && m_progressDialog.isShowing())
        {
            m_progressDialog.dismiss();
        }
        
        unsubscribe();
        
        dismissKeyboard();
        
        if (m_upgradeUserDialog != null)
        {
            m_upgradeUserDialog.dismiss();
        }
    }

    @Override
    public void onResume()
    {
        // Subscribing on every resume and unsubscribing on every pause means events are handled
        // only while the dialog is in the foreground.
        subscribe();
        super.onResume();
    }
    
    @Override
    public void onPause()
    {
        sLogger.debug("The onPause method execute.");
        super.onPause();
        unsubscribe();
    }
    
    @Override
    public void onDestroy()
    {
        sLogger.debug("The onDestroy method execute.");
        super.onDestroy();
        // Runs the full dismissal even when the dialog was already closed, so unsubscribing is
        // repeated.
        onDialogDismiss();
    }

}
