/*
 * Drives the second step of phone registration, where the user enters an SMS code and the account
 * is created and then logged in. A register tap sends the phone, password and code to
 * NornevikController. Results come back through NornevikRegisterListener in a chain: register,
 * then loginToGetToken, then loginByToken, then loginOk, which chooses the next screen. The
 * listener is attached only between onResume and onStop. A java.util.Timer ticks once a second and
 * posts to the inner Handler, which disables the code-request button and counts down from 60.
 * Leaving the screen stores or clears the phone and password in Nornevik statics, depending on the
 * back flag.
 */
package com.nornevik.wp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.legacy.controller.NornevikClientHttpApi;
import com.nornevik.android.library.legacy.controller.NornevikController;
import com.nornevik.android.library.legacy.controller.NornevikListener;
import com.nornevik.android.library.legacy.entity.UserInfo;
import com.nornevik.android.library.legacy.entity.hawana.HawanaReturnedTokenInfo;
import com.nornevik.android.library.legacy.exception.MessagingException;
import com.nornevik.android.library.legacy.provider.NornevikProvider;
import com.nornevik.android.library.legacy.service.NornevikServiceManager;
import com.nornevik.android.library.legacy.sharepreference.NornevikPreference;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.legacy.util.Const;
import com.nornevik.wp.Nornevik;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.entrance.Welcome;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.service.NornevikService;
import com.nornevik.wp.util.Common;
import com.nornevik.wp.view.dialog.DialogId;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class PhoneRegisterCheck extends ActivityFragmentUnloginBase implements View.OnClickListener {
	/**
	 * Message codes for the inner Handler: the timer task posts 1, sendRegisterCodeCallBack posts
	 * 6, loginByTokenCallback posts 8 and loginOk posts 3.
	 */
	private static final int HANDLER_REFRESH_BUTTON = 1;
	private static final int HANDLER_NET_ERROR = 2;
	private static final int HANDLER_REG_OK = 3;
	private static final int HANDLER_LOGIN_ERROR = 4;
	private static final int HANDLER_REG_USER_EXISTS = 5;
	private static final int HANDLER_REFRESH_CODE = 6;
	private static final int MSG_LOGIN_OK = 8;
	private NornevikRegisterListener mListener;
	private EditText textCode;
	private Handler mHandler;
	/**
	 * Extras from actionPhoneRegister; the "phoneNumber" and "password" keys are read by every
	 * later step, so they must match the keys put there.
	 */
	private Bundle mBundle;

	/**
	 * Seconds left on the request button; it is reset to 60 when the countdown ends.
	 */
	private int index = 60;
	private boolean back = true;

	private Timer mTimer;
	private NornevikTimerTask mTimerTask;
	private EditText mCheckCode;
	private ImageView mClearCode;

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start this screen.
	 * FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing instance.
	 */
	public static void actionPhoneRegister(final Context context, final String phoneNumber, final String password) {
		final Intent intent = new Intent(context, PhoneRegisterCheck.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("password", password);
		intent.putExtra("phoneNumber", phoneNumber);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lockScreenRotation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		ActionBar mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setBackgroundDrawable(getResources().getDrawable(R.color.kb_color_actionbar_bg_phone_check));
		mActionBar.setTitle(R.string.kb_input_check_code);
		setContentView(R.layout.kb_phoneregister_check);
		mBundle = getIntent().getExtras();
		mListener = new NornevikRegisterListener();
		mHandler = new Handler();

		mClearCode = (ImageView) UiUtilities.getView(this, R.id.phone_check_clear_code);
		mCheckCode = (EditText) UiUtilities.getView(this, R.id.sms_check_code);
		mClearCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCheckCode.setText("");

			}
		});
		mCheckCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit clears an earlier error mark, and the clear icon is shown only while
				// the field holds text.
				mCheckCode.setError(null);
				if (s == null || s.length() == 0) {
					UiUtilities.setVisibilitySafe(PhoneRegisterCheck.this, R.id.phone_check_clear_code, View.GONE);
				} else {
					UiUtilities.setVisibilitySafe(PhoneRegisterCheck.this, R.id.phone_check_clear_code, View.VISIBLE);
				}

			}
		});

		initView();
		// When the user left this screen earlier through the home button, Nornevik.isPhoneCheck is
		// true and no countdown is started, so the request button keeps its default state.
		if (!Nornevik.isPhoneCheck) {
			mTimer = new Timer();
			mTimerTask = new NornevikTimerTask();
			mTimer.schedule(mTimerTask, 1000, 1000);
			UiUtilities.setEnable(this, R.id.sms_check_request_code, false);
		}
		closedScreenRotation();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with removeListener in onStop, so controller callbacks reach this screen only
		// while it is in the foreground.
		NornevikController.getInstance().addListener(mListener);
	}

	@Override
	protected void onStop() {
		super.onStop();
		NornevikController.getInstance().removeListener(mListener);
		// back decides what survives leaving the screen: true keeps the phone number and password
		// in Nornevik statics so the check can resume; false clears them. registerOk and the "return
		// to welcome" choice set it false before the activity stops.
		if (back) {
			Nornevik.isPhoneCheck = true;
			Nornevik.phoneNumber = mBundle.getString("phoneNumber");
			Nornevik.password = mBundle.getString("password");
		} else {
			Nornevik.isPhoneCheck = false;
			Nornevik.phoneNumber = "";
			Nornevik.password = "";
		}
		// Hides the soft keyboard only when a focused view with a window token exists; otherwise
		// there is nothing to hide it from.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer may never have been created when Nornevik.isPhoneCheck was true and no code was
		// requested, hence the null checks.
		if (mTimer != null)
			mTimer.purge();
		if (mTimerTask != null)
			mTimerTask.cancel();

	}

	private void initView() {
		textCode = (EditText) findViewById(R.id.sms_check_code);
		final TextView registerCheckMsg = (TextView) findViewById(R.id.register_check_msg);
		// The prompt is the phone number placed between two string resources.
		registerCheckMsg.setText(getString(R.string.kb_phone_check_pront) + mBundle.getString("phoneNumber")
				+ getString(R.string.kb_phone_check_behind));

		UiUtilities.getView(this, R.id.sms_check_btn_reg).setOnClickListener(this);
		UiUtilities.getView(this, R.id.sms_check_request_code).setOnClickListener(this);
	}

	@Override
	public void onClick(final View viewClick) {
		switch (viewClick.getId()) {
		case R.id.sms_check_btn_reg:
			if (NornevikAppRuntime.getInstance().getNetworkStatus().isConnected()) {
				final String code = textCode.getText().toString().trim();
				// The code must be exactly six characters after trimming; for example " 12345 "
				// trims to five, shows the sms_code toast and sends nothing.
				if (!(code != null && code.length() == 6)) {
					Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.sms_code);
					break;
				}
				// The outcome arrives through mListener.registerCallback, not as a return value.
				NornevikController.getInstance().register(mBundle.getString("phoneNumber"), mBundle.getString("password"),
						code);
			} else {
				createDialog(DialogId.DIALOG_NET_ERROR);
			}

			break;
		case R.id.sms_check_request_code:
			if (NornevikAppRuntime.getInstance().getNetworkStatus().isConnected()) {
				// On success, sendRegisterCodeCallBack posts HANDLER_REFRESH_CODE, which restarts
				// the 60-second countdown.
				NornevikController.getInstance().sendRegisterCode(mBundle.getString("phoneNumber"));
			} else {
				createDialog(DialogId.DIALOG_NET_ERROR);

			}

			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed (true is returned) so the activity is not finished directly;
		// the warning dialog decides instead.
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			createDialog(DialogId.DIALOG_PHONEREG_BACK_WARN);
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		if (item.getItemId() == android.R.id.home) {
			// The action-bar up button goes through the same warning dialog as the back key.
			createDialog(DialogId.DIALOG_PHONEREG_BACK_WARN);
		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int id, final int which) {

		switch (id) {
		case DialogId.DIALOG_REG_OK:
			registerOk();
			break;
		case DialogId.DIALOG_REG_USER_EXISTS:
			if (which == DialogInterface.BUTTON_POSITIVE) {
				// The positive button passes a fixed address to Common.openUrl; other buttons just
				// close the dialog.
				Common.openUrl(this, "https://passport.alipay.com/ac/password_find.htm?fromSite=11");
			}
			break;
		case DialogId.DIALOG_PHONEREG_BACK_WARN:
			if (which == DialogInterface.BUTTON_POSITIVE) {
				// Positive leaves the app for the home screen without finishing, so onStop keeps
				// the phone and password. Negative sets back false, opens Welcome and finishes, so
				// they are cleared.
				back = true;
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);
			} else {
				back = false;
				Welcome.actionWelcome(this, 2);
				finish();
				
			}
			break;
		}
		// The base class still gets every dialog click after the cases above.
		super.onClick(dialog, id, which);
	}

	private void registerOk() {
		// startupTask runs only when the service manager already holds a service instance.
		if (NornevikServiceManager.getInstance().getNornevikService() != null) {
			((NornevikService) NornevikServiceManager.getInstance().getNornevikService()).startupTask();
		}

		boolean vip = false;
		// Upgrade type 2 counts as vip; vip users skip any pending Nornevik.mIntent and always go to
		// auto-upload setup.
		if (NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo().getUpgradeType() == 2) {
			vip = true;
		}
		// A pending Nornevik.mIntent is launched once and then cleared. In every case it ends as
		// null, so a later login does not launch it again.
		if (Nornevik.mIntent != null && !vip) {
			startActivity(Nornevik.mIntent);
			Nornevik.mIntent = null;

		} else {
			Nornevik.mIntent = null;
			AutoUploadSetting.actionAutoUploadSetting(this, "login");
		}
		// finish() only schedules teardown, and onStop runs later, so back is already false when
		// onStop reads it.
		finish();
		back = false;

	}

	/**
	 * Maps state numbers from a failed code request to toasts: 1 is a phone error, 3 is the rate
	 * limit, and any other number is the generic request error.
	 */
	private void procRegisterCodeError(final int errNo) {
		switch (errNo) {
		case 1:
			Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.phone_error);
			break;
		case 3:
			Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.send_rate_limit);
			break;
		default:
			Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.get_code_err);
			break;
		}
	}

	/**
	 * Maps state numbers from a failed registration; 2 and 3 share the wrong-code message.
	 */
	private void procRegisterError(final int errorNo) {
		switch (errorNo) {
		case 1:
			Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.phone_error);
			break;
		case 2:
		case 3: // 验证码错误
			Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.register_code_error);
			break;
		case 4: // 超过次数
			Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.send_rate_limit);
			break;
		case 5: // 验证码过期
			Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.register_code_invalid);
			break;
		default:// 激活失败
			// 激活账号错误
			Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.active_account_error);
			break;
		}
	}

	private void loginOk() {
		dismissProgressDialog();
		// The op code is turned into a string and compared. "0" finishes registration through the
		// handler, "1" and "2" open the two merge-account screens, and any other value only
		// dismisses the progress dialog.
		final String optCode = String.valueOf(UserInfo.getInstances().getOptCode());

		if (optCode != null && optCode.equals("0")) {
			mHandler.sendEmptyMessage(HANDLER_REG_OK);
		} else if (optCode != null && optCode.equals("1")) {
			MergeAccountAgreeNornevikService.actionMergeAccountAgreeNornevikService(this, mBundle.getString("phoneNumber"));
			finish();
		} else if (optCode != null && optCode.equals("2")) {
			MergeAccount.actionMergeAccount(this, mBundle.getString("phoneNumber"));
			finish();
		}
	}

	class NornevikRegisterListener extends NornevikListener {

		@Override
		public void registerCallback(MessagingException result, int progress) {
			super.registerCallback(result, progress);
			// Progress 0 with no error marks the start, progress 100 marks success, and a non-null
			// result carries the failure.
			if (result == null && progress == 0) {
				showProgressDialog(R.string.progressdialog_phone_check);
			} else if (progress == 100) {
				// 注册成功
				NornevikProvider.clearDBTable(getApplicationContext());
				final UserInfoPreference sUserInfoPreference = NornevikAppRuntime.getInstance().getUserInfoPreference();
				sUserInfoPreference.clearPreference();
				sUserInfoPreference.save();
				final String phone = mBundle.getString("phoneNumber");
				final String password = mBundle.getString("password");
				NornevikController.getInstance().loginToGetToken(phone, password, null, null);
			} else if (result != null) {
				dismissProgressDialog();
				// Only exception type 9 carries a state number for procRegisterError; every other
				// type shows the generic activation error.
				if (result.getExceptionType() == 9) {
					final int errNo = result.getStateNo();
					procRegisterError(errNo);
				} else {
					Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.active_account_error);
				}
			}
		}

		@Override
		public void loginToGetTokenCallback(MessagingException result, int progress) {
			if (result == null && progress == 0) {

			} else if (progress == 100) {
				final String phone = mBundle.getString("phoneNumber");
				// On success, the access token stored in the user preference is used right away
				// for loginByToken with the same phone number.
				final String token = NornevikAppRuntime.getInstance().getUserInfoPreference().getHawanaReturnedTokenInfo().getAccess_token();
				NornevikController.getInstance().loginByToken(phone, token);
			} else if (result != null) {
				dismissProgressDialog();
				if (result.getNornevikType() != null) {
					final HawanaReturnedTokenInfo sHawanaTokenInfo = HawanaReturnedTokenInfo.getInstance();
					// When the token service requires a check code, the phone, password, id and
					// check-code address are handed to MergeAccountVerificationCode and this
					// screen closes. Other token errors show the service's own description.
					if (sHawanaTokenInfo.getErrno() == NornevikClientHttpApi.LOGIN_HAWANA_OAUTH_RETURN_ERROR_CODE_NEED_CHECK_CODE) {
						// 弹出verifycode输入框
						final String phone = mBundle.getString("phoneNumber");
						final String password = mBundle.getString("password");
						MergeAccountVerificationCode.actionMergeAccountVerificationCode(PhoneRegisterCheck.this, phone,
								password, sHawanaTokenInfo.getCc_id(), sHawanaTokenInfo.getCheck_code_url());
						finish();
					} else {
						showToast(sHawanaTokenInfo.getError_description());
					}
				} else {
					showToast(R.string.login_other_err);
				}
			}
		}

		@Override
		public void loginByTokenCallback(MessagingException result, int progress) {
			if (result == null && progress == 0) {

			} else if (progress == 100) {
				// 登陆成功
				final UserInfoPreference sUserInfoPreference = NornevikAppRuntime.getInstance().getUserInfoPreference();
				final UserInfo localUserInfo = sUserInfoPreference.getUserInfo();
				final String sLoginName = localUserInfo.getloginName();
				final String sUid = localUserInfo.getUid();
				// Creates a directory for the user under Const.PATH_DIR_ROOT, named by login name;
				// mkdirs also creates any missing parents.
				final File sFile = new File(Const.PATH_DIR_ROOT + "/" + sLoginName);
				if (!sFile.exists()) {
					sFile.mkdirs();
				}
				final NornevikPreference sNornevikPreference = NornevikAppRuntime.getInstance().getNornevikPreference();
				// Records the uid and login name, and the login name again as an email entry, then
				// saves the preference before moving on.
				sNornevikPreference.addLoginUser(sUid, sLoginName);
				sNornevikPreference.addEmailAddress(UserInfo.getInstances().getloginName());
				sNornevikPreference.save();
				dismissProgressDialog();
				// Posted to the handler, so loginOk and screen navigation run in handleMessage
				// after this callback returns.
				mHandler.sendEmptyMessage(MSG_LOGIN_OK);
			} else {
				// This branch also catches a null result with a progress other than 0 or 100; that
				// case shows the generic login error.
				dismissProgressDialog();
				if (result != null && result.getNornevikType() != null) {
					final UserInfo sUserInfo = UserInfo.getInstances();
					// Error 10221 opens the user's upgrade address and closes the screen.
					// 10203/10204 show user-not-exists, 10211/10212 show wrong password, and all
					// others show the generic message.
					if (sUserInfo.getErrno() == 10221) {
						Common.openUrl(PhoneRegisterCheck.this, sUserInfo.getUpgradeUrl());
						finish();
					} else if (sUserInfo.getErrno() == 10203
							|| sUserInfo.getErrno() == 10204) {
						showToast(R.string.user_not_exists);
					} else if (sUserInfo.getErrno() == 10211
							|| sUserInfo.getErrno() == 10212) {
						showToast(R.string.login_password_err);
					} else {
						showToast(R.string.login_other_err);
					}
				} else {
					showToast(R.string.login_other_err);
				}
			}
		}

		@Override
		public void sendRegisterCodeCallBack(final MessagingException result, final int progress) {
			// A null result with progress 0 is ignored; any other progress counts as a sent code.
			if (result == null) {
				if (progress != 0) {
					mHandler.sendEmptyMessage(HANDLER_REFRESH_CODE);
				}
			} else {
				dismissProgressDialog();
				if (result.getExceptionType() == 9) {
					final int errNo = result.getStateNo();
					procRegisterCodeError(errNo);
				} else {
					Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.get_code_err);
				}
			}

		}
	}

	class NornevikTimerTask extends TimerTask {

		@Override
		public void run() {
			// TimerTask.run executes on the Timer's own thread, so the button update is posted to
			// the Handler created in onCreate instead of touching views here.
			mHandler.sendEmptyMessage(HANDLER_REFRESH_BUTTON);
		}

	}

	class Handler extends android.os.Handler {

		@Override
		public void handleMessage(final Message msg) {
			String str;
			switch (msg.what) {
			case HANDLER_REFRESH_CODE:
				UiUtilities.setEnable(PhoneRegisterCheck.this, R.id.sms_check_request_code, false);
				// A fresh Timer and task are needed because a cancelled TimerTask cannot be
				// scheduled again; the fields now point at the new pair, which onDestroy and the
				// countdown end then stop.
				mTimer = new Timer();
				mTimerTask = new NornevikTimerTask();
				mTimer.schedule(mTimerTask, 1000, 1000);
				break;
			case HANDLER_REFRESH_BUTTON:
				final Button button = (Button) findViewById(R.id.sms_check_request_code);
				// Trace: from 60, the first tick shows "(59)" and the 59th shows "(1)". On the
				// 60th tick index is 1, so the task is cancelled, index goes back to 60, and the
				// button is re-enabled after about 60 seconds.
				if (index == 1) {
					mTimer.purge();
					mTimerTask.cancel();
					index = 60;
					UiUtilities.setText(PhoneRegisterCheck.this, R.id.sms_check_request_code, getString(R.string.get_sms_code));
					UiUtilities.setEnable(PhoneRegisterCheck.this, R.id.sms_check_request_code, true);
					button.setBackgroundResource(R.drawable.kb_bg_btn_check_request_code);
					break;
				}
				index--;
				str = getString(R.string.get_sms_code) + "(" + index + ")";
				UiUtilities.setText(PhoneRegisterCheck.this, R.id.sms_check_request_code, str);// 将倒计时显示在按钮上
				// While counting down, the button keeps the disabled colour background; the
				// drawable is restored only when the countdown ends.
				button.setBackgroundResource(R.color.kb_color_btn_check_request_code_unable);
				break;
			case HANDLER_NET_ERROR:
				createDialog(DialogId.DIALOG_NET_ERROR);
				break;
			case HANDLER_LOGIN_ERROR:
				createDialog(DialogId.DIALOG_LOGIN_ERROR);
				break;
			// 已存在用户名对应的用户
			case HANDLER_REG_USER_EXISTS:
				createDialog(DialogId.DIALOG_REG_USER_EXISTS);
				break;
			case HANDLER_REG_OK:
				// Shows the success toast before registerOk navigates away and finishes.
				Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.reg_ok);
				registerOk();
				break;
			case MSG_LOGIN_OK:
				loginOk();
				break;
			}
		}
	}
}
