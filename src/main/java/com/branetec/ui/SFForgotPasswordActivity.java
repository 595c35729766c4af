/*
 * Runs the screen where a user asks for a password reset by email. While the user types, a text
 * watcher checks the address and turns the reset button on or off. Pressing reset checks the
 * address again, shows a progress dialog the user cannot cancel, and starts an asynchronous
 * request. The outcome comes back either as a forgot-password event to the subscribed listener or
 * as a throwable event. Either path hides the progress dialog and updates m_email, which the
 * Continue button passes to the new-password screen.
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
import android.widget.EditText;
import android.widget.TextView;

import com.branetec.R;
import com.branetec.android.generated.bean.ForgotPassword;
import com.branetec.checkout.BranetecCheckout;
import com.branetec.internal.datamodel.SFAccountManager;
import com.branetec.internal.event.SFEventManager;
import com.branetec.internal.event.SFForgotPasswordEvent;
import com.branetec.internal.event.SFIEventListener;
import com.branetec.internal.event.SFThrowableEvent;
import com.branetec.internal.exception.SFServerRestErrorException;
import com.branetec.internal.reporting.SFAnalyticsUtil;
import com.branetec.util.SFActivityListApplication;
import com.branetec.util.SFActivityUtils;
import com.branetec.util.SFLogger;
import com.branetec.util.SFUiUtils;

import org.json.JSONObject;

public class SFForgotPasswordActivity extends SFBaseActivity {

    private static final SFLogger sLogger = SFLogger.getInstance(SFForgotPasswordActivity.class.getName());

    private EditText m_etEmail;

    private TextView m_tvEmailError;

    private Button m_btnReset;
    private Button m_btnContinue;

    private Context m_ctx;

    private Activity m_activity;

    /**
     * Holds the address from the last successful reset and is null after a failure or an unknown
     * account. The Continue button passes this value on.
     */
    private String m_email;

    /**
     * Holds the most recent result dialog so the dialog's button listener can dismiss it.
     */
    private AlertDialog m_alertDialog;

    private TextWatcher m_emailTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The button follows the text's validity on every edit, so it is only enabled while
            // the field holds a well-formed address.
            if (!TextUtils.isEmpty(s)) {
                if (SFUiUtils.isValidEmail(SFUiUtils.getValue(m_etEmail))) {
                    m_tvEmailError.setVisibility(View.GONE);
                    m_btnReset.setEnabled(true);
                } else {
                    m_tvEmailError.setText(R.string.sf_login_invalid_email);
                    m_tvEmailError.setVisibility(View.VISIBLE);
                    m_btnReset.setEnabled(false);
                }
            } else {
                // Empty input keeps reset disabled and shows the error line, leaving its text as
                // it was last set.
                m_tvEmailError.setVisibility(View.VISIBLE);
                m_btnReset.setEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private View.OnClickListener m_resetPwdClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Hides the soft keyboard before the progress dialog appears, but only when the email
            // field has focus.
            if (m_etEmail.isFocused()) {
                SFUiUtils.closeSoftInput(m_activity, m_etEmail);
            }

            // Validation runs again here because the button's enabled state alone is not checked
            // before sending.
            if (validate()) {
                showProgressDialogNonCancelable(
                        getResources().getString(R.string.sf_progress_please_wait),
                        getResources().getString(R.string.sf_progress_forgot_password_reset));
                // Leading and trailing whitespace is trimmed from the address sent to the server.
                // The reply arrives later through m_forgotPasswordEvent or onThrowableEvent.
                SFAccountManager.asyncForgotPassword(m_ctx, getSession().getAppCredentials(), m_etEmail.getText()
                        .toString().trim());
            }

        }
    };

    private SFIEventListener<SFForgotPasswordEvent> m_forgotPasswordEvent = new SFIEventListener<SFForgotPasswordEvent>() {
        @Override
        public void onEvent(SFForgotPasswordEvent event) {
            // The progress dialog is hidden before the null check, so a null event still clears it
            // without showing a result.
            SFForgotPasswordActivity.this.hideProgressDialog();
            if (event != null) {
                handleResult(event.getForgotPassword());
            }
        }
    };

    private View.OnClickListener m_dialogClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The guard makes a click do nothing when no dialog exists or it is already closed.
            if (null != m_alertDialog && m_alertDialog.isShowing()) {
                m_alertDialog.dismiss();
            }
        }
    };

    private View.OnClickListener m_bnContinueClicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Starts the new-password screen with m_email, which is null unless a reset has
            // succeeded.
            Intent intent = BranetecCheckout.createNewPwdIntent(m_ctx, m_email);
            startActivityForResult(intent, 217);

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        sLogger.debug("requestCode:" + requestCode + "|resultCode:" + resultCode);
        // Only request code 217, used by the Continue button, is handled. If that screen returns
        // 2171, this screen returns 2161 and closes. Any other result leaves it open.
        switch (requestCode) {
        case 217:
            if (resultCode == 2171) {
                setResult(2161);
                finish();
            }
            break;

        }
        // The base class still receives every result, including after finish has been called.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * {@inheritDoc}
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sf_activity_forgot_password);
        // The activity is stored as both m_activity and m_ctx, which the listeners use in place of
        // this.
        m_activity = this;
        m_ctx = this;
        SFActivityUtils.displayHomeAsUp(m_activity);
        // Adds this screen to the list kept by SFActivityListApplication.
        SFActivityListApplication.getInstance().addActivity(m_activity);
        initWidget();
        // Subscribed for the whole life of the screen, so a result arriving while paused is still
        // delivered to this listener and the progress dialog is hidden.
        SFEventManager.subscribe(m_ctx, SFForgotPasswordEvent.class, m_forgotPasswordEvent);
    }

    /**
     * Must run after setContentView, because each findViewById looks in the layout set there.
     */
    private void initWidget() {
        m_etEmail = (EditText) findViewById(R.id.sf_et_forgot_password_email);
        m_etEmail.addTextChangedListener(m_emailTextWatcher);
        SFActivityUtils.setFocus(m_activity, m_etEmail);

        m_btnReset = (Button) findViewById(R.id.sf_btn_forgot_password_reset);
        m_btnReset.setOnClickListener(m_resetPwdClickListener);

        m_btnContinue = (Button) findViewById(R.id.sf_btn_forgot_password_continue);
        m_btnContinue.setOnClickListener(m_bnContinueClicked);

        m_tvEmailError = (TextView) findViewById(R.id.sf_tv_forgot_password_email_error);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Mirrors the subscribe call in onCreate, using the same context, event class and listener
        // instance.
        SFEventManager.unsubscribe(m_ctx, SFForgotPasswordEvent.class, m_forgotPasswordEvent);
        super.onDestroy();
    }

    @Override
    protected void onThrowableEvent(SFThrowableEvent ev) {
        sLogger.debug(" > getting throwable from: "
                + ev.getThrowable().getClass().getCanonicalName());
        // Building or sending analytics properties happens inside try, so a failure there is only
        // logged and the error display below still runs.
        if (ANALYTICS_INSTANCE != null) {
            try {
                JSONObject props = SFAnalyticsUtil.getForgotPasswordFailedProps(ev.getThrowable());
                ANALYTICS_INSTANCE.reportForgotPasswordEvent(props);
            } catch (Exception e) {
                sLogger.error(e.toString(), e);
            }
        }
        // Server REST errors are handled here, and all other throwables go to the base class
        // handler.
        if (ev.getThrowable() instanceof SFServerRestErrorException) {
            SFServerRestErrorException serverResetException = (SFServerRestErrorException) ev
                    .getThrowable();
            String error = serverResetException.getError();
            // Any error string containing "unknown_error" is shown as an account that does not
            // exist. m_email is cleared so Continue carries no address.
            if (error.contains("unknown_error")) {
                m_email = null;
                m_tvEmailError.setText(R.string.sf_forgot_password_account_not_exist);
                m_tvEmailError.setVisibility(View.VISIBLE);
            }
            sLogger.error(" > ev.getThrowable() - throwable returns: " + error
                    + ", description:" + serverResetException.getErrorDescription());
        } else {
            super.onThrowableEvent(ev);
        }
        // Runs on both branches, so the progress dialog shown by the reset click is always hidden.
        hideProgressDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        sLogger.debug("The item selected:" + item.getTitle().toString());
        boolean handled = false;

        // The action bar's home button closes the keyboard if the field exists, then ends the
        // screen without setting a result.
        if (item.getItemId() == android.R.id.home) {
            if (m_etEmail != null)
                SFUiUtils.closeSoftInput(m_activity, m_etEmail);
            finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onBackPressed() {

        // finish is called before the default back handling, so the screen closes with whatever
        // result was last set.
        finish();
        super.onBackPressed();
    }

    /**
     * Returns true only for a non-empty, well-formed address. It sets the matching error text, for
     * example the empty-field message for "" and the invalid-email message for "abc". On success
     * the error line is hidden.
     */
    private boolean validate() {
        boolean valid = false;
        if (SFUiUtils.isEmpty(m_etEmail)) {
            m_tvEmailError.setText(R.string.sf_login_email_empty);
            m_tvEmailError.setVisibility(View.VISIBLE);

        } else if (!SFUiUtils.isValidEmail(SFUiUtils.getValue(m_etEmail))) {
            m_tvEmailError.setText(R.string.sf_login_invalid_email);
            m_tvEmailError.setVisibility(View.VISIBLE);

        } else {
            m_tvEmailError.setVisibility(View.GONE);
            valid = true;
        }
        return valid;

    }

    private void handleResult(ForgotPassword forgotPassword) {
        // getResponseCode is used as a success flag, where true means the reset request succeeded.
        if (forgotPassword.getResponseCode()) {
            if (ANALYTICS_INSTANCE != null) {
                try {
                    JSONObject props = SFAnalyticsUtil.getForgotPasswordSuccessProps();
                    ANALYTICS_INSTANCE.reportForgotPasswordEvent(props);
                } catch (Exception e) {
                    sLogger.error(e.toString(), e);
                }
            }
            // Records the field's value as it reads when the result arrives. This is the address
            // Continue later sends to the new-password screen.
            m_email = SFUiUtils.getValue(m_etEmail);
            m_alertDialog = showAlertDialog(R.string.sf_forgot_password_reset_success_dialog_title,
                    R.string.sf_forgot_password_reset_success_content,
                    R.string.sf_alert_dialog_button_positive, m_dialogClickListener);
        } else {
            // On failure the address is cleared, and both outcomes show a dialog closed by
            // m_dialogClickListener.
            m_email = null;
            m_alertDialog = showAlertDialog(R.string.sf_forgot_password_reset_failure_dialog_title,
                    R.string.sf_forgot_password_reset_failure_content,
                    R.string.sf_alert_dialog_button_positive, m_dialogClickListener);
        }
    }

}
