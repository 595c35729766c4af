/*
 * Runs a four-digit PIN keypad that either unlocks the app, turns the PIN lock off, changes the
 * PIN, or sets a first PIN, depending on the "op" extra that the static action* launchers put in
 * the start intent. Digit and delete clicks fill four single-character fields through a cursor,
 * currentEditTextIndex. When all four are full, handleOperation acts on the mode held in
 * currentOperation: it checks the entry against the stored PIN, saves a new one, or moves to the
 * next step. A state machine and its prompt text move together through setPrompt. The static
 * mActionIntent carries an intent, from actionStartNornevikLockScreen to a later successful
 * unlock, across instances.
 */
package com.nornevik.wp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.nornevik.android.library.legacy.entity.UserInfo;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.wp.LockScreen;
import com.nornevik.wp.R;

public class LockScreenActivity extends ActivityFragmentLoginBase implements
		View.OnClickListener, View.OnFocusChangeListener {
	/**
	 * Cursor step for delete; it shares the value -1 with CANCEL_OLD_PASSWORD, but the two are
	 * used in unrelated places and never compared with each other.
	 */
	private static final int FLAG_DEL = -1;
	private static final int FLAG_NEXT = 1;

	// 密码锁打开主界面
	public static final int BACK_TO_FRONT = 2;

	// 点击退出，显示密码界面-->解锁退出
	public static final int BACK_TO_EXIT = 10;

	// 取消密码 旧密码
	public static final int CANCEL_OLD_PASSWORD = -1;

	public static final int INPUT_OLD_PASSWORD = 3;

	public static final int INPUT_NEW_PASSWORD = 4;

	public static final int INPUT_NEW_PASSWORD_AGAIN = 5;

	public static final int FIRST_SET_PASSWORD = 6;

	public static final int FIRST_SET_PASSRORD_SURE = 7;

	private EditText editTextDigit1;
	private EditText editTextDigit2;
	private EditText editTextDigit3;
	private EditText editTextDigit4;

	private ImageButton btn0;
	private ImageButton btn1;
	private ImageButton btn2;
	private ImageButton btn3;
	private ImageButton btn4;
	private ImageButton btn5;
	private ImageButton btn6;
	private ImageButton btn7;
	private ImageButton btn8;
	private ImageButton btn9;

	/**
	 * Static, so it outlives the activity instance and is shared by all of them; onCreate drops it
	 * unless the start intent has "startkanbox", and a successful BACK_TO_FRONT unlock starts it
	 * once and clears it.
	 */
	private static Intent mActionIntent = null;

	private ImageButton btnDel;
	/**
	 * Index of the field the next digit goes into: 0–3 address fields, and 4 means all four are
	 * filled, which triggers the check at the end of onClick.
	 */
	private int currentEditTextIndex = 0;
	private TextView textViewPrompt;
	/**
	 * Current mode, one of the op constants; it drives both the prompt text and the branch taken
	 * in handleOperation.
	 */
	private int currentOperation = 0;

	private TextView textForgetPassword;
	/**
	 * Set once a PIN check or save succeeds, so that a later back key does not call
	 * exitLockScreen.
	 */
	private boolean IsPinVerified;

	public static void actionLockScreen(final Context pContext) {
		final Intent sIntent = new Intent(pContext, LockScreenActivity.class);
		sIntent.putExtra("op", BACK_TO_FRONT);
		sIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		pContext.startActivity(sIntent);
	}

	/**
	 * Unlike the other launchers, this one uses the caller's flags as given and stores
	 * pActionIntent statically; the "startkanbox" extra marks the launch so that onCreate keeps
	 * the stored intent.
	 */
	public static void actionStartNornevikLockScreen(final Context context,
			final Intent pActionIntent, final int flags) {
		final Intent sIntent = new Intent(context, LockScreenActivity.class);
		sIntent.putExtra("op", BACK_TO_FRONT);
		sIntent.putExtra("startkanbox", 1);
		sIntent.setFlags(flags);
		mActionIntent = pActionIntent;
		context.startActivity(sIntent);
	}

	public static void actionLockScreenByExit(final Context pContext) {
		final Intent sIntent = new Intent(pContext, LockScreenActivity.class);
		sIntent.putExtra("op", BACK_TO_EXIT);
		sIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		pContext.startActivity(sIntent);
	}

	public static void actionConfigLockScreen(final Context pContext) {
		final Intent sIntent = new Intent(pContext, LockScreenActivity.class);
		sIntent.putExtra("op", FIRST_SET_PASSWORD);
		sIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		pContext.startActivity(sIntent);
	}

	public static void actionCancelLockScreen(final Context pContext) {
		final Intent sIntent = new Intent(pContext, LockScreenActivity.class);
		sIntent.putExtra("op", CANCEL_OLD_PASSWORD);
		sIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		pContext.startActivity(sIntent);
	}

	public static void actionInputLockScreen(final Context pContext) {
		final Intent sIntent = new Intent(pContext, LockScreenActivity.class);
		sIntent.putExtra("op", INPUT_OLD_PASSWORD);
		sIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		pContext.startActivity(sIntent);
	}

	@Override
	protected boolean checkWrappingSliding() {
		return false;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lockScreenRotation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.kb_pin_lock);
		getSupportActionBar().hide();
		initView();
		UserInfo sUserInfo = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo();
		// finish() does not end onCreate, so the mActionIntent check below still runs when the
		// user info is missing.
		if (sUserInfo == null || sUserInfo.getloginName() == null) {
			Toast.makeText(this, R.string.pin_user_info_null,
					Toast.LENGTH_SHORT).show();
			finish();
		}
		// A launch from any other action* method clears an intent left over from an earlier
		// unlocked launch, so that it cannot be started by mistake.
		if (!getIntent().hasExtra("startkanbox")) {
			mActionIntent = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (currentOperation != INPUT_OLD_PASSWORD) {
		}
	}

	@Override
	protected void onNewIntent(final Intent i) {
		super.onNewIntent(i);
		if (i != null) {
			currentOperation = i.getIntExtra("op", 0);
		}
	}

	@Override
	public boolean onKeyDown(final int pKeyCode, final KeyEvent pEvent) {
		// The default back handling runs first, and its result is returned unchanged; this method
		// only adds the exitLockScreen call in the unlock modes.
		boolean sflag = super.onKeyDown(pKeyCode, pEvent);
		if (pKeyCode == KeyEvent.KEYCODE_BACK && !IsPinVerified) {
			if (currentOperation == LockScreenActivity.BACK_TO_EXIT
					|| currentOperation == LockScreenActivity.BACK_TO_FRONT) {
				LockScreen.getInstance().exitLockScreen();
			}
		}
		return sflag;
	}

	private void initView() {
		textViewPrompt = (TextView) findViewById(R.id.lock_code_prompt);
		textForgetPassword = (TextView) findViewById(R.id.btn_lock_forget_password);
		// Wraps the localized text in an underline tag; the view is then hidden, so it takes no
		// part while GONE.
		textForgetPassword.setText(Html.fromHtml("<u>"
				+ getResources().getString(R.string.pin_forget_password_text)
				+ "</u>"));
		textForgetPassword.setOnClickListener(this);
		textForgetPassword.setVisibility(View.GONE);
		editTextDigit1 = (EditText) findViewById(R.id.lock_digit_1);
		editTextDigit2 = (EditText) findViewById(R.id.lock_digit_2);
		editTextDigit3 = (EditText) findViewById(R.id.lock_digit_3);
		editTextDigit4 = (EditText) findViewById(R.id.lock_digit_4);
		editTextDigit1.setOnFocusChangeListener(this);
		editTextDigit2.setOnFocusChangeListener(this);
		editTextDigit3.setOnFocusChangeListener(this);
		editTextDigit4.setOnFocusChangeListener(this);

		btn0 = (ImageButton) findViewById(R.id.pin0);
		btn1 = (ImageButton) findViewById(R.id.pin1);
		btn2 = (ImageButton) findViewById(R.id.pin2);
		btn3 = (ImageButton) findViewById(R.id.pin3);
		btn4 = (ImageButton) findViewById(R.id.pin4);
		btn5 = (ImageButton) findViewById(R.id.pin5);
		btn6 = (ImageButton) findViewById(R.id.pin6);
		btn7 = (ImageButton) findViewById(R.id.pin7);
		btn8 = (ImageButton) findViewById(R.id.pin8);
		btn9 = (ImageButton) findViewById(R.id.pin9);
		btnDel = (ImageButton) findViewById(R.id.pin_del);
		btn0.setOnClickListener(this);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		btn5.setOnClickListener(this);
		btn6.setOnClickListener(this);
		btn7.setOnClickListener(this);
		btn8.setOnClickListener(this);
		btn9.setOnClickListener(this);
		btnDel.setOnClickListener(this);

		// Focus on the first field fires onFocusChange, which clears it and sets the index to 0
		// before the prompt is chosen.
		editTextDigit1.requestFocus();
		setPrompt(0);
	}

	/**
	 * A nonzero flag sets the mode directly; 0 reads it from the intent's "op" extra, with 0 as
	 * the default. In that case a mode with no case here, such as 0, leaves the layout's prompt
	 * text as it is. The unlock modes show pin_input_password on first display but
	 * pin_input_old_password when passed in directly.
	 */
	private void setPrompt(final int flag) {
		if (flag != 0) {
			currentOperation = flag;
			switch (flag) {
			case CANCEL_OLD_PASSWORD:
			case BACK_TO_FRONT:
			case INPUT_OLD_PASSWORD:
			case BACK_TO_EXIT:
				textViewPrompt.setText(R.string.pin_input_old_password);
				break;
			case INPUT_NEW_PASSWORD:
				textViewPrompt.setText(R.string.pin_input_new_password);
				break;
			case INPUT_NEW_PASSWORD_AGAIN:
				textViewPrompt.setText(R.string.pin_input_new_password_again);
				break;
			case FIRST_SET_PASSWORD:
				textViewPrompt.setText(R.string.pin_set_password);
				break;
			case FIRST_SET_PASSRORD_SURE:
				textViewPrompt.setText(R.string.pin_set_password_again);
				break;
			}
		} else {
			final Intent sIntent = getIntent();
			if (sIntent != null) {
				currentOperation = sIntent.getIntExtra("op", 0);
			}
			switch (currentOperation) {
			case INPUT_OLD_PASSWORD:
				textViewPrompt.setText(R.string.pin_input_old_password);
				break;
			case BACK_TO_FRONT:
			case BACK_TO_EXIT:
			case CANCEL_OLD_PASSWORD:
				textViewPrompt.setText(R.string.pin_input_password);
				break;
			case FIRST_SET_PASSWORD:
				textViewPrompt.setText(R.string.pin_set_password);
				break;
			}
		}
	}

	/**
	 * Any index outside 0–3 falls back to the first field, so a click while the index is 4 or -1
	 * writes into field one.
	 */
	private EditText getCurrentEditText() {
		EditText current;
		switch (currentEditTextIndex) {
		case 0:
			current = editTextDigit1;
			break;
		case 1:
			current = editTextDigit2;
			break;
		case 2:
			current = editTextDigit3;
			break;
		case 3:
			current = editTextDigit4;
			break;
		default:
			current = editTextDigit1;
			break;
		}
		return current;
	}

	/**
	 * Moves the cursor by step and focuses that field; focusing also clears the field through
	 * onFocusChange. Example: with two digits entered, the index is 2; delete gives 1, field two
	 * is focused and emptied. Index 4 matches no case, so no field gets focus.
	 */
	private void setFocus(final int step) {
		currentEditTextIndex += step;
		switch (currentEditTextIndex) {
		case 0:
			editTextDigit1.requestFocus();
			break;
		case 1:
			editTextDigit2.requestFocus();
			break;
		case 2:
			editTextDigit3.requestFocus();
			break;
		case 3:
			editTextDigit4.requestFocus();
			break;
		}
		// Clears the field the cursor moved back onto, which covers the case where it already had
		// focus and no focus event fired.
		if (step == FLAG_DEL) {
			getCurrentEditText().setText("");
		}
	}

	private void clearAllEditText() {
		editTextDigit1.setText("");
		editTextDigit2.setText("");
		editTextDigit3.setText("");
		editTextDigit4.setText("");
		editTextDigit1.requestFocus();
		// Set directly because requestFocus fires no focus event when the first field is already
		// focused, and the index would otherwise stay at 4.
		currentEditTextIndex = 0;
	}

	@Override
	public void onClick(final View v) {
		EditText currentEditText = getCurrentEditText();
		if (v == btn0) {
			currentEditText.setText("0");
			setFocus(FLAG_NEXT);
		} else if (v == btn1) {
			currentEditText.setText("1");
			setFocus(FLAG_NEXT);
		} else if (v == btn2) {
			currentEditText.setText("2");
			setFocus(FLAG_NEXT);
		} else if (v == btn3) {
			currentEditText.setText("3");
			setFocus(FLAG_NEXT);
		} else if (v == btn4) {
			currentEditText.setText("4");
			setFocus(FLAG_NEXT);
		} else if (v == btn5) {
			currentEditText.setText("5");
			setFocus(FLAG_NEXT);
		} else if (v == btn6) {
			currentEditText.setText("6");
			setFocus(FLAG_NEXT);
		} else if (v == btn7) {
			currentEditText.setText("7");
			setFocus(FLAG_NEXT);
		} else if (v == btn8) {
			currentEditText.setText("8");
			setFocus(FLAG_NEXT);
		} else if (v == btn9) {
			currentEditText.setText("9");
			setFocus(FLAG_NEXT);
		} else if (v == btnDel) {
			// Delete at the first field does nothing and returns before the full-entry check.
			if (currentEditTextIndex == 0) {
				return;
			} else {
				setFocus(FLAG_DEL);
			}
		}
		// Reached after the fourth digit moves the index to 4. If some field is still empty, the
		// index is set to -1 so that the +1 step lands on 0 and input restarts at the first field.
		if (currentEditTextIndex == 4) {
			if (finishInput()) {
				handleOperation();
			} else {
				currentEditTextIndex = -1;
				setFocus(FLAG_NEXT);
			}
		}
	}

	/**
	 * Returns true only when all four fields hold non-blank text after trimming; the null checks
	 * never fail, since toString() output is passed straight in.
	 */
	private boolean finishInput() {
		boolean result = false;
		String sText = editTextDigit1.getText().toString().trim();
		if (sText != null && !sText.equals("")) {
			sText = editTextDigit2.getText().toString().trim();
			if (sText != null && !sText.equals("")) {
				sText = editTextDigit3.getText().toString().trim();
				if (sText != null && !sText.equals("")) {
					sText = editTextDigit4.getText().toString().trim();
					if (sText != null && !sText.equals("")) {
						result = true;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Kept between keypad passes: the first entry is stored here, and the confirming entry is
	 * compared against it on the next pass.
	 */
	String firstPassword;
	String secondPassword;

	private void handleOperation() {
		// The stored PIN value; a null value makes every check fail, so unlock and cancel cannot
		// succeed until a PIN has been set.
		String oldPassword = NornevikAppRuntime.getInstance()
				.getUserInfoPreference().getUserSettingInfo().getPinPassword();
		switch (currentOperation) {
		case CANCEL_OLD_PASSWORD:
		case BACK_TO_FRONT:
		case BACK_TO_EXIT:
			firstPassword = getTexts();
			// The entry is passed through Common.encryption with "MD5", and the result is compared
			// with the stored value, since only that form is ever saved.
			if (oldPassword == null
					|| !oldPassword.equals(Common.encryption("MD5",
							firstPassword.getBytes()))) {
				Toast.makeText(LockScreenActivity.this,
						getString(R.string.pin_err_password), Toast.LENGTH_SHORT)
						.show();
				clearAllEditText();
				return;
			}
			if (currentOperation == CANCEL_OLD_PASSWORD) {// 取消密码
				// Turning the lock off updates the user settings, the LockScreen state, and the
				// "PinLock" default preference together, so all three agree.
				UserInfoPreference sUserInfoPre = NornevikAppRuntime
						.getInstance().getUserInfoPreference();
				sUserInfoPre.getUserSettingInfo().setPin_open(false);
				sUserInfoPre.save();
				LockScreen.getInstance().enabledLockScreen(false);
				PreferenceManager.getDefaultSharedPreferences(this).edit()
						.putBoolean("PinLock", false).commit();
			}
			IsPinVerified = true;
			if (currentOperation == BACK_TO_FRONT) {
				// Starts the stored intent only for a launch from actionStartNornevikLockScreen,
				// and clears it so that it runs once.
				if (getIntent().hasExtra("startkanbox") && mActionIntent != null) {
					startActivity(mActionIntent);
					mActionIntent = null;
				}
			}
			finish();
			break;
		case INPUT_OLD_PASSWORD:// 输入旧密码
			String currentPassword = getTexts();
			if (oldPassword == null
					|| !oldPassword.equals(Common.encryption("MD5",
							currentPassword.getBytes()))) {
				Toast.makeText(LockScreenActivity.this,
						getString(R.string.pin_err_password), Toast.LENGTH_SHORT)
						.show();
				clearAllEditText();
				return;
			}
			// A correct old PIN advances to the new-PIN step with empty fields; a wrong one keeps
			// the mode, so the user retries the old PIN.
			clearAllEditText();
			currentOperation = INPUT_NEW_PASSWORD;
			setPrompt(currentOperation);

			break;
		case INPUT_NEW_PASSWORD:// 输入新密码
			currentOperation = INPUT_NEW_PASSWORD_AGAIN;
			setPrompt(currentOperation);
			// The entry must be read before clearAllEditText empties the fields.
			firstPassword = getTexts();
			clearAllEditText();
			break;
		case INPUT_NEW_PASSWORD_AGAIN:// 输入新密码确认
			secondPassword = getTexts();
			// On mismatch the flow goes back to the first new-PIN entry, so both entries are typed
			// again.
			if (firstPassword.equals(secondPassword)) {
				// 两次输入密码相同
				Toast.makeText(LockScreenActivity.this,
						getString(R.string.pin_change_password_success),
						Toast.LENGTH_SHORT).show();
				UserInfoPreference sUserInfoPre = NornevikAppRuntime
						.getInstance().getUserInfoPreference();
				// Only the PIN value is replaced; pin_open and the "PinLock" preference are left
				// as they were.
				sUserInfoPre.getUserSettingInfo().setPinPassword(
						Common.encryption("MD5", firstPassword.getBytes()));
				sUserInfoPre.save();
				finish();
				IsPinVerified = true;
			} else {
				// 两次输入密码不相同
				Toast.makeText(LockScreenActivity.this,
						getString(R.string.pin_not_match), Toast.LENGTH_SHORT)
						.show();
				currentOperation = INPUT_NEW_PASSWORD;
				setPrompt(currentOperation);
				clearAllEditText();
			}
			break;
		case FIRST_SET_PASSWORD:
			currentOperation = FIRST_SET_PASSRORD_SURE;
			setPrompt(currentOperation);
			firstPassword = getTexts();
			clearAllEditText();
			break;
		case FIRST_SET_PASSRORD_SURE:
			secondPassword = getTexts();
			// On a match, the lock is turned on in all three places that the cancel branch turns
			// off, and the PIN is stored as the Common.encryption output; on mismatch, setup
			// restarts at FIRST_SET_PASSWORD.
			if (firstPassword.equals(secondPassword)) {
				UserInfoPreference sUserInfoPre = NornevikAppRuntime
						.getInstance().getUserInfoPreference();
				sUserInfoPre.getUserSettingInfo().setPin_open(true);
				sUserInfoPre.getUserSettingInfo().setPinPassword(
						Common.encryption("MD5", firstPassword.getBytes()));
				sUserInfoPre.save();
				LockScreen.getInstance().enabledLockScreen(true);
				PreferenceManager.getDefaultSharedPreferences(this).edit()
						.putBoolean("PinLock", true).commit();
				Toast.makeText(LockScreenActivity.this,
						getString(R.string.pin_setting_success),
						Toast.LENGTH_SHORT).show();
				IsPinVerified = true;
				finish();
			} else {
				// 两次输入密码不相同
				Toast.makeText(LockScreenActivity.this,
						getString(R.string.pin_not_match), Toast.LENGTH_SHORT)
						.show();
				currentOperation = FIRST_SET_PASSWORD;
				setPrompt(currentOperation);
				clearAllEditText();
			}
			break;
		}
	}

	/**
	 * Joins the four fields in order, e.g. "1","2","3","4" gives "1234"; this is the string that
	 * is compared and stored.
	 */
	private String getTexts() {
		return editTextDigit1.getText().toString()
				+ editTextDigit2.getText().toString()
				+ editTextDigit3.getText().toString()
				+ editTextDigit4.getText().toString();
	}

	@Override
	public void onFocusChange(final View v, final boolean hasFocus) {
		if (hasFocus) {
			if (v == editTextDigit1) {
				editTextDigit1.setText("");
				currentEditTextIndex = 0;
			} else if (v == editTextDigit2) {
				editTextDigit2.setText("");
				currentEditTextIndex = 1;
			} else if (v == editTextDigit3) {
				editTextDigit3.setText("");
				currentEditTextIndex = 2;
			} else if (v == editTextDigit4) {
				editTextDigit4.setText("");
				currentEditTextIndex = 3;
			}
		}
	}
}
