/*
 * Shows a coupon-code entry dialog for the order review activity and reports the result to its
 * onApplyCouponCode. Pressing Apply sends the typed code, and releasing the back key sends null.
 * The fragment arguments carry an optional earlier code and error code; when an error code is
 * present, onCreateDialog shows its message and refills the field. A text watcher keeps the Apply
 * button and the hint line in step with the field. The keyboard Done action goes through the same
 * Apply button.
 */
package com.branetec.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.branetec.R;
import com.branetec.ui.SFOrderReviewActivity;
import com.branetec.util.SFLogger;
import com.branetec.util.SFUiUtils;

/**
 * When user uses the coupon code, a dialog will pop up to make user input the
 * coupon code.
 */
public class SFCouponCodeDialog extends DialogFragment {

	private static final SFLogger sLogger = SFLogger.getInstance(SFCouponCodeDialog.class.getName());
	private SFOrderReviewActivity m_activity;

	private Dialog mCouponCodeDialog;
	private Button m_btnApplyCouponCode;
	private Button m_btnClose;
	private EditText m_etCouponCode;
	private TextView m_tvCouponCodeError;

	/**
	 * Holds the code from the arguments until the user edits the field, then the latest field
	 * text; this is what Apply sends.
	 */
	private String mCouponCode;
	private String mErrorCode;

	private View.OnClickListener m_closeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (m_etCouponCode.isFocused()) {
				SFUiUtils.closeSoftInput(m_activity, m_etCouponCode);
			}
			dismiss();
		}
	};

	private DialogInterface.OnKeyListener m_backKeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			sLogger.debug("dialog was dismissed: event keyCode: " + keyCode);
			sLogger.debug("dialog was dismissed: KeyEvent action: " + event.getAction());
			// The listener sees both the press and the release of each key, so only an uncancelled
			// release of back reports null to the activity. Returning false leaves the dialog's
			// own back handling in place.
			if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)
					&& !event.isCanceled()) {
				((SFOrderReviewActivity)getActivity()).onApplyCouponCode(null);
				dialog.dismiss();
			}
			return false;
		}

	};

	private TextWatcher m_couponCodeTextwatcher = new TextWatcher() {

		// Here count is the number of characters just inserted, so a deletion disables Apply at
		// this point. afterTextChanged runs last and its length check sets the final state.
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			//set apply button state
			m_btnApplyCouponCode.setEnabled(count > 0);
			SFCouponCodeDialog.this.mCouponCode = s.toString();
			resetErrorMessage();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			//set apply button state
			m_btnApplyCouponCode.setEnabled(count <= after);
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Because this runs after the two callbacks above, an empty field always ends with
			// Apply disabled. Any non-empty text ends with it enabled and the hint restored; for
			// example, deleting one of three characters leaves Apply enabled.
			if(s.length() == 0) {
				m_btnApplyCouponCode.setEnabled(false);
			} else {
				m_btnApplyCouponCode.setEnabled(true);
				SFCouponCodeDialog.this.mCouponCode = s.toString();
				resetErrorMessage();
			}
		}
	};

	private TextView.OnEditorActionListener m_couponCodeEditorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// When Apply is enabled, Done presses it, so the typed code takes the same path as a
			// click. When Apply is disabled, as with an empty field, the invalid-coupon message is
			// shown instead.
			if(actionId == EditorInfo.IME_ACTION_DONE) {
				if(m_btnApplyCouponCode.isEnabled()) {
					m_btnApplyCouponCode.performClick();
				} else {
					displayErrorMessage("invalid_coupon");
				}
			}
			return false;
		}

	};

	private View.OnClickListener m_applyCouponCode = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// This null check covers a dialog opened without a code in its arguments whose field
			// was never edited.
			if(mCouponCode != null) {
				((SFOrderReviewActivity)getActivity()).onApplyCouponCode(mCouponCode);
				dismissKeyboard();
				dismiss();
			} else {
				m_btnApplyCouponCode.setEnabled(false);
			}
		}
	
	};

	/**
	 * The framework recreates the dialog through this constructor, with the arguments it kept.
	 */
	public SFCouponCodeDialog() {
	}

	public SFCouponCodeDialog(String couponCode, String errorCode) {
		// Keeping both values in the arguments lets them survive when the framework rebuilds the
		// fragment through the no-argument constructor.
		Bundle args = new Bundle();
		args.putString("couponCode", couponCode);
		args.putString("errorCode", errorCode);
		setArguments(args);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		m_activity = (SFOrderReviewActivity)getActivity();
		mCouponCode = getArguments().getString("couponCode");
		mErrorCode = getArguments().getString("errorCode");
		AlertDialog.Builder builder = new AlertDialog.Builder(m_activity);
		LayoutInflater inflater = m_activity.getLayoutInflater();
		builder.setTitle(R.string.sf_coupon_code_activity_title);
		View dialogView = inflater.inflate(R.layout.sf_dialog_coupon_code, null);
		builder.setView(dialogView);

		m_tvCouponCodeError = (TextView) dialogView.findViewById(R.id.sf_tv_coupon_limit_txt);

		m_btnClose = (Button) dialogView.findViewById(R.id.sf_coupon_btn_close);
		m_btnClose.setOnClickListener(m_closeClickListener);

		m_btnApplyCouponCode = (Button) dialogView.findViewById(R.id.sf_coupon_btn_apply_coupon);
		m_btnApplyCouponCode.setOnClickListener(m_applyCouponCode);
		m_btnApplyCouponCode.setEnabled(false);

		m_etCouponCode = (EditText) dialogView.findViewById(R.id.sf_et_coupon_code_enter);
		// The error message and refilled text are set before the watcher is attached, so this
		// setText does not trigger resetErrorMessage and wipe the error. displayErrorMessage also
		// leaves Apply disabled until the user edits the code.
		if(mErrorCode != null) {
			displayErrorMessage(mErrorCode);
			m_etCouponCode.setText(mCouponCode);
			m_etCouponCode.requestFocus();
		}
		m_etCouponCode.addTextChangedListener(m_couponCodeTextwatcher);
		m_etCouponCode.setOnEditorActionListener(m_couponCodeEditorActionListener);

		builder.setOnKeyListener(m_backKeyListener);
		mCouponCodeDialog = builder.create();
		// This runs for every new dialog, not only after an error, so the field always starts
		// focused with the keyboard forced open.
		setFocus();
		return mCouponCodeDialog;
	}

	/**
     * Focuses the coupon code field and shows the soft keyboard.
     */
	private void setFocus() {
		sLogger.debug("setting focus after error detected");
		m_etCouponCode.requestFocus();
		InputMethodManager mgr = (InputMethodManager) m_activity.getSystemService(
				Context.INPUT_METHOD_SERVICE);
		mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	/**
	 * dismiss the soft keyboard
	 */
	private void dismissKeyboard() {
		InputMethodManager imm = (InputMethodManager) m_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding by the field's window token closes the keyboard opened by setFocus before the
		// dialog is dismissed.
		imm.hideSoftInputFromWindow(m_etCouponCode.getWindowToken(), 0);
	}

	private void resetErrorMessage() {
		m_tvCouponCodeError.setTextColor(getResources().getColor(R.color.sf_small_font_color));
		m_tvCouponCodeError.setText(R.string.sf_coupon_limit_txt);
	}

	private void displayErrorMessage(final String error) {
		// A null code changes nothing. Any other code turns the hint line into an error and
		// disables Apply, then maps the code to its message. For example, "expired_coupon" shows
		// the expired text, while an unrecognised code falls through to the unknown-error text.
		if(error != null) {
			m_btnApplyCouponCode.setEnabled(false);
			m_tvCouponCodeError.setTextColor(getResources().getColor(R.color.sf_error_message_txt_color));
			if(error.equals("invalid_coupon")) {
				m_tvCouponCodeError.setText(R.string.sf_coupon_code_invalid_err);
			} else if(error.equals("expired_coupon")) {
				m_tvCouponCodeError.setText(R.string.sf_coupon_code_expired_err);
			} else if(error.equals("insufficient_order_amount")) {
				m_tvCouponCodeError.setText(R.string.sf_coupon_code_amount_err);
			} else if(error.equals("insufficient_buy_quantity")) {
				m_tvCouponCodeError.setText(R.string.sf_coupon_code_quantity_err);
			} else if(error.equals("coupon_not_applicable_for_order")) {
				m_tvCouponCodeError.setText(R.string.sf_coupon_code_not_applicable_err);
			} else if(error.equals("coupon_already_used")) {
				m_tvCouponCodeError.setText(R.string.sf_coupon_code_used_err);
			} else {
				m_tvCouponCodeError.setText(R.string.sf_coupon_code_unknown_err);
			}
		}
	}
}
