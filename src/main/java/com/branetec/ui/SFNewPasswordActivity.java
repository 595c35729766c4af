package com.branetec.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import com.branetec.internal.datamodel.SFAccountManager;
import com.branetec.internal.event.SFEventManager;
import com.branetec.internal.event.SFIEventListener;
import com.branetec.internal.event.SFResetPasswordEvent;
import com.branetec.internal.event.SFThrowableEvent;
import com.branetec.internal.exception.SFServerRestErrorException;
import com.branetec.util.SFActivityListApplication;
import com.branetec.util.SFActivityUtils;
import com.branetec.util.SFLogger;
import com.branetec.util.SFUiUtils;

/**
 * The SFNewPasswordActivity for input account info include email, so we could reset password.
 */
public class SFNewPasswordActivity extends SFBaseActivity {
	/**
	 * Get logger for the class
	 */
	private static final SFLogger sLogger = SFLogger.getInstance(SFNewPasswordActivity.class.getName());
	/**
	 * The m_etEmail for entering email
	 */
	private EditText m_etEmail;
	/**
	 * The m_etTempPwd for entering temp password
	 */
	private EditText m_etTempPwd;
	/**
	 * The m_etNewPwd for entering new password
	 */
	private EditText m_etNewPwd;
	/**
	 * The m_btnReset button for reset password
	 */
	private Button m_btnReset;
	/**
	 * The m_tvEmailError for showing the email error text
	 */
	private TextView m_tvEmailError;
	/**
	 * The m_tvTempPwdError for showing the temp password error text
	 */
	private TextView m_tvTempPwdError;
	/**
	 * The m_tvNewPwdError for showing the new password error text
	 */
	private TextView m_tvNewPwdError;

	/**
	 * The m_alertDialog for showing results and errors.
	 */
	private AlertDialog m_alertDialog;
	/**
	 * The member variable for keeping the reference of this Activity
	 */
	private Activity m_activity;

	/**
	 * The m_ctx for the context
	 */
	private Context m_ctx;

	
	/**
	 * The TextWatcher for re-validating the input whenever the text changes
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable editable) {}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			enableContinueBtn();
		}
	};

	/**
	 * The m_resetClickListener for responding to the click of the Reset button
	 */
	private View.OnClickListener m_resetClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only one field can hold focus at a time, so at most one soft-input close call is
			// made.
			if (m_etEmail.isFocused()) {
				SFUiUtils.closeSoftInput(m_activity, m_etEmail);
			} else if (m_etTempPwd.isFocused()) {
				SFUiUtils.closeSoftInput(m_activity, m_etTempPwd);
			} else if (m_etNewPwd.isFocused()) {
				SFUiUtils.closeSoftInput(m_activity, m_etNewPwd);
			}
			// Validation runs again on click instead of relying on the button state, so the
			// progress dialog is shown and the request is sent only when all three fields pass.
			if (enableContinueBtn()) {
				showProgressDialogNonCancelable(getResources().getString(R.string.sf_progress_please_wait),
						getResources().getString(R.string.sf_progress_new_password_reset));
				// The request is asynchronous. Success arrives through m_resetPasswordEvent and
				// failure through onThrowableEvent, and both hide the progress dialog.
				SFAccountManager.asyncResetPassword(getApplicationContext(), getSession().getAppCredentials(),
						SFUiUtils.getValue(m_etEmail), SFUiUtils.getValue(m_etTempPwd), SFUiUtils
								.getValue(m_etNewPwd));
			}
		}
	};

	/**
	 * The SFIEventListener for reset password event
	 */
	private SFIEventListener<SFResetPasswordEvent> m_resetPasswordEvent = new SFIEventListener<SFResetPasswordEvent>() {
		@Override
		public void onEvent(SFResetPasswordEvent event) {
			hideProgressDialog();
			// A null event or a null response is treated as a failure and shows the temp password
			// error dialog.
			if (event != null && event.getResetPasswordResponse() != null) {
				m_alertDialog = showAlertDialog(
						R.string.sf_forgot_password_reset_success_dialog_title,
						R.string.sf_new_password_set_successfully,
						R.string.sf_alert_dialog_button_positive,
						m_dialogSuccessClickListener);
			} else {
				m_alertDialog = showAlertDialog(
						R.string.sf_forgot_password_reset_failure_dialog_title,
						R.string.sf_temp_password_error,
						R.string.sf_alert_dialog_button_positive,
						m_dialogFailureClickListener);
			}
		}
	};

	/**
	 * The m_dialogSuccessClickListener for responding to the click of the Alert Dialog's button when the password
	 * was reset successfully.
	 */
	private View.OnClickListener m_dialogSuccessClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (m_alertDialog != null && m_alertDialog.isShowing()) {
				m_alertDialog.dismiss();
			}
			// The result code has to be set before finish() so that it reaches the calling
			// activity.
			setResult(2171);
			finish();
		}
	};

	/**
	 * The m_dialogFailureClickListener for responding to the click of the Alert Dialog's button when reset
	 * password failed, dealing with Alert Dialog only.
	 */
	private View.OnClickListener m_dialogFailureClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (m_alertDialog != null && m_alertDialog.isShowing()) {
				m_alertDialog.dismiss();
			}
		}
	};

	@Override
	protected void onThrowableEvent(SFThrowableEvent ev) {
		// Only server REST errors are mapped to messages here. Any other throwable goes to the
		// base class handling.
		if (ev.getThrowable() instanceof SFServerRestErrorException) {
			SFServerRestErrorException serverResetException = (SFServerRestErrorException) ev
					.getThrowable();
			String error = serverResetException.getError();
			// The error string is matched with contains, so the order of these checks decides
			// which message wins if one error holds more than one key. An error that matches none
			// of the keys shows nothing, but the progress dialog is still hidden below.
			if (error.contains("unknown_error")) {// Email does not exist.
				m_tvEmailError
						.setText(R.string.sf_forgot_password_account_not_exist);
				m_tvEmailError.setVisibility(View.VISIBLE);
			} else if (error.contains("invalid_login_credentials")) {// Temp Password is not correct.
				m_tvTempPwdError
						.setText(R.string.sf_forgot_password_invalid_login_credentials);
				m_tvTempPwdError.setVisibility(View.VISIBLE);
			} else if (error.contains("unsupported_method")) {// Error Code:20
				sLogger.debug("error:" + serverResetException.getErrorDescription());
				m_alertDialog = showAlertDialog(
						R.string.sf_error_dialog_title,
						R.string.sf_error_dialog_message4error_20,
						R.string.sf_alert_dialog_button_positive,
						m_dialogFailureClickListener);
			} else if (error.contains("api_access_denied_for_app")) {// Temp password
				m_tvTempPwdError
						.setText(R.string.sf_temp_password_error);
				m_tvTempPwdError.setVisibility(View.VISIBLE);
			}
		} else {
			super.onThrowableEvent(ev);
		}
		// This runs on every branch so the non-cancelable progress dialog never stays up after a
		// failure.
		hideProgressDialog();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sf_activity_new_password);
		m_activity = this;
		m_ctx = this;
		SFActivityUtils.displayHomeAsUp(m_activity);
		// This registers the screen in the application-wide activity list.
		SFActivityListApplication.getInstance().addActivity(m_activity);
		initWidget();
	}

	@Override
	protected void onResume() {
		// Subscribing in onResume and unsubscribing in onPause means a reset result that arrives
		// while this screen is paused is not delivered to it.
		SFEventManager.subscribe(m_ctx, SFResetPasswordEvent.class, m_resetPasswordEvent);
		super.onResume();
	}

	@Override
	protected void onPause() {
		SFEventManager.unsubscribe(m_ctx, SFResetPasswordEvent.class, m_resetPasswordEvent);
		super.onPause();
	}

	/**
	 * Inits the widget for the SFNewPasswordActivity.
	 */
	private void initWidget() {
		m_tvEmailError = (TextView) findViewById(R.id.sf_tv_new_password_email_error);
		m_tvTempPwdError = (TextView) findViewById(R.id.sf_tv_new_password_temp_password_error);
		m_tvNewPwdError = (TextView) findViewById(R.id.sf_tv_new_password_new_password_error);
		m_etEmail = (EditText) findViewById(R.id.sf_et_new_password_email);
		// A passed-in email is fixed. The field is disabled and gets no text watcher, so it is
		// still validated but can't be edited.
		String email = getIntent().getStringExtra("email");
		if (!TextUtils.isEmpty(email)) {
			m_etEmail.setText(email);
			m_etEmail.setEnabled(false);
			m_etEmail.setClickable(false);
			m_etEmail.setFocusable(false);
		} else {
			// The watcher is added only to editable fields. Every text change re-runs the full
			// validation in enableContinueBtn.
			m_etEmail.addTextChangedListener(textWatcher);
			SFActivityUtils.setFocus(m_activity, m_etEmail);
		}
		m_etTempPwd = (EditText) findViewById(R.id.sf_et_temp_password);
		m_etTempPwd.addTextChangedListener(textWatcher);
		m_etNewPwd = (EditText) findViewById(R.id.sf_et_new_password);
		m_etNewPwd.addTextChangedListener(textWatcher);
		m_btnReset = (Button) findViewById(R.id.sf_btn_new_password_reset);
		m_btnReset.setOnClickListener(m_resetClickListener);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		sLogger.debug("The item selected:" + item.getTitle().toString());
		boolean isSUperSuccess = true;

		// The up arrow closes the screen directly, and other items go to the base class.
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else {
			isSUperSuccess = super.onOptionsItemSelected(item);
		}
		return isSUperSuccess;
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	/**
	 * Validate whether the account info include email are valid info
	 *
	 * @return true if email,temp password and new password are correct, otherwise, return false
	 */
	private boolean enableContinueBtn() {
		boolean isTrue = false;
		// Checks run in the order email, temp password, new password. The error views of later
		// fields are not touched until every earlier field passes.
		if (SFUiUtils.isEmpty(m_etEmail)) {
			m_btnReset.setEnabled(false);
			m_tvEmailError.setText(R.string.sf_login_email_empty);
			m_tvEmailError.setVisibility(View.VISIBLE);
		} else if (!SFUiUtils.isValidEmail(SFUiUtils.getValue(m_etEmail))) {
			m_btnReset.setEnabled(false);
			m_tvEmailError.setText(R.string.sf_login_invalid_email);
			m_tvEmailError.setVisibility(View.VISIBLE);
		} else {
			m_tvEmailError.setVisibility(View.GONE);
			if (SFUiUtils.isEmpty(m_etTempPwd)) {
				m_btnReset.setEnabled(false);
				// No text is set here, so the view keeps whatever text it already holds.
				m_tvTempPwdError.setVisibility(View.VISIBLE);
			} else {
				m_tvTempPwdError.setVisibility(View.GONE);
				if (SFUiUtils.isEmpty(m_etNewPwd)) {
					m_btnReset.setEnabled(false);
					m_tvNewPwdError
							.setText(R.string.sf_new_password_new_password_empty);
					m_tvNewPwdError.setVisibility(View.VISIBLE);
				} else if (!SFUiUtils.isValidPwd(SFUiUtils.getValue(m_etNewPwd))) {
					m_btnReset.setEnabled(false);
					m_tvNewPwdError
							.setText(R.string.sf_login_invalid_password);
					m_tvNewPwdError.setVisibility(View.VISIBLE);

				} else {
					m_tvNewPwdError.setVisibility(View.GONE);
					// The button is enabled only on this path. Every failing branch disables it,
					// so the return value and the button state always agree.
					m_btnReset.setEnabled(true);
					isTrue = true;
				}
			}
		}
		return isTrue;
	}
}
