/*
 * Shows a registration or sign-in web page in a WebView and turns a token handed over by that page
 * into an app login. The page calls loginByToken through a JavaScript bridge; the call is moved to
 * the main thread, the tokens are stored in the user preferences, and the controller logs in.
 * LoginListener then receives progress: at 0 it remembers the previous user directory, at 100 it
 * branches on the operation code, and errors become toasts. A plain login posts MSG_LOGIN_OK to
 * the main handler, whose handleMessage runs loginOk to open the next screen and close the welcome
 * flow.
 */
package com.nornevik.wp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.nornevik.android.library.legacy.controller.NornevikController;
import com.nornevik.android.library.legacy.controller.NornevikListener;
import com.nornevik.android.library.legacy.entity.NornevikType;
import com.nornevik.android.library.legacy.entity.UserInfo;
import com.nornevik.android.library.legacy.exception.MessagingException;
import com.nornevik.android.library.legacy.service.NornevikServiceManager;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.wp.Nornevik;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.entrance.Welcome;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.service.NornevikService;
import com.nornevik.wp.util.AutoUploadUtil;
import com.nornevik.wp.util.Common;

public class RegisterWebAcitivty extends ActivityFragmentUnloginBase {
	protected WebView mWebView;
	protected ProgressBar mProgressBar;
	private ActionBar mActionBar;
	private LoginListener mLoginListener;
	private String mLoginName;
	/**
	 * Operation codes read from UserInfo after login: 0 finishes the login here, while 3 and 4
	 * open account-merge screens.
	 */
	private final static int OPTCODE_LOGIN = 0;
	private static final int OPTCODE_TAOBAO_LOGIN = 3;
	private static final int OPTCODE_NORNEVIK_LOGIN = 4;
	private String oldName;
	/**
	 * Message code sent to mMainHandler when login completes; handleMessage maps it to loginOk.
	 */
	private static final int MSG_LOGIN_OK = 20002;
	/**
	 * Created along with the activity on the main thread, so runnables posted to it run there.
	 */
	private Handler mHandler = new Handler();


	/**
	 * Uses the default register title string when no title is given.
	 */
	public static void actionRegisterWebAcitivty(Context ctx, String url, String source) {
		actionRegisterWebAcitivty(ctx, url, ctx.getString(R.string.kb_welcome_taobao_register), source);
	}

	public static void actionRegisterWebAcitivty(Context ctx, String url, String title, String source) {
		Bundle extras = new Bundle();
		extras.putString("url", url);
		extras.putString("title", title);
		extras.putString("source", source);
		Intent sIntent = new Intent(ctx, RegisterWebAcitivty.class);
		sIntent.putExtras(extras);
		sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ctx.startActivity(sIntent);
	}

	protected boolean checkWrappingSliding() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kb_register_web);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initActionBar();
		initView();
		mLoginListener = new LoginListener();
		// Registered here and removed only in onDestroy, so login results still arrive while the
		// screen is paused.
		NornevikController.getInstance().addListener(mLoginListener);
		// The url extra is required; the same value later sets the allowed host in
		// isStartPageOrigin.
		String url = getIntent().getExtras().getString("url");
		mWebView.loadUrl(url);
	}


	public class JavaScriptInterface {
		Context mContext;

		JavaScriptInterface(Context context) {
			mContext = context;
		}

		/**
		 * Called from page script, not the UI thread, so storing the tokens and the network call
		 * are posted to the main thread through mHandler, and only done for the starting site.
		 */
		@JavascriptInterface
		public void loginByToken(final String loginName, String accessToken, final String refreshToken) {
			final String sToken = accessToken;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!isStartPageOrigin()) {
						return;
					}
					mLoginName = loginName;
					NornevikAppRuntime.getInstance().getUserInfoPreference().getHawanaReturnedTokenInfo().setAccess_token(sToken);
					NornevikAppRuntime.getInstance().getUserInfoPreference().getHawanaReturnedTokenInfo().setRefresh_token(refreshToken);
					// With no network a toast is shown and no login is attempted; the tokens stay
					// stored.
					if (Common.checkNetWorkStateWithToast(RegisterWebAcitivty.this)) {
						NornevikController.getInstance().loginByToken(mLoginName, sToken);
					}
				}
			});

		}
	}
	public void initActionBar() {
		String source = getIntent().getExtras().getString("source");
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar
				.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);
		View view = LayoutInflater.from(this).inflate(R.layout.kb_custom_actionbar_register, null);
		String title = getIntent().getExtras().getString("title");
		if (!Common.stringIsNull(title)) {
			UiUtilities.setText(view, R.id.tv_title, title);
		}
		RelativeLayout login = (RelativeLayout) UiUtilities.getView(view, R.id.rl_login);
		// The login shortcut is shown only when the source extra is "login"; tapping it reopens
		// the welcome screen with 1 and closes this one.
		if (!"login".equals(source)) {
			login.setVisibility(View.GONE);
		}
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Welcome.actionWelcome(RegisterWebAcitivty.this, 1);
				finish();
			}
		});
		mActionBar.setCustomView(view);
	}
	private void initView() {
		mProgressBar = (ProgressBar) findViewById(R.id.web_process);
		mWebView = (WebView) findViewById(R.id.web);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new EmbeddedWebViewClient());
		// The progress bar follows the page's load percentage; EmbeddedWebViewClient hides it when
		// loading ends or fails.
		mWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mProgressBar.setProgress(newProgress);
			}
		});
		// Page script reaches loginByToken under the name JavaScriptInterface.
		mWebView.addJavascriptInterface(new JavaScriptInterface(this), "JavaScriptInterface");
	}

	/**
	 * Compares hosts only, ignoring case: another path on the start host passes, while a different
	 * host, a URL with no host or a missing URL fails.
	 */
	private boolean isStartPageOrigin() {
		String current = mWebView.getUrl();
		String start = getIntent().getExtras().getString("url");
		if (current == null || start == null) {
			return false;
		}
		String host = Uri.parse(start).getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse(current).getHost());
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		NornevikController.getInstance().removeListener(mLoginListener);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				finish();
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private class EmbeddedWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			webView.loadUrl(url);
			return true;
		}
		private void onProgressFinished() {
			mProgressBar.setVisibility(View.GONE);
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			onProgressFinished();
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			onProgressFinished();
		}
		/**
		 * Any certificate error cancels the load instead of proceeding.
		 */
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			handler.cancel();
		}


	}

	@Override
	public boolean handleMessage(Message msg) {
		// The base class gets the message first; MSG_LOGIN_OK is handled here only when the base
		// class declines it.
		if (!super.handleMessage(msg)) {
			switch (msg.what) {
				case MSG_LOGIN_OK:
					loginOk();
					return true;
			}
		}
		return false;
	}

	/**
	 * 登录完成后的强政工作
	 */
	private void loginOk() {
		// The startup task is started only when the service manager already holds a service.
		if (NornevikServiceManager.getInstance().getNornevikService() != null) {
			((NornevikService) NornevikServiceManager.getInstance().getNornevikService()).startupTask();
		}
		// A pending Nornevik.mIntent takes priority and is cleared after use so it fires once; with
		// none, auto-upload prompt state 4 opens its settings, and any other state opens the main
		// screen.
		if (Nornevik.mIntent == null) {
			Nornevik.mIntent = null;
			if (AutoUploadUtil.getInstance().checkNeedPrompt() != 4) {
				MainActivity.actionMainActivity(this);
			} else {
				AutoUploadSetting.actionAutoUploadSetting(this, "login");
			}
		} else {
			startActivity(Nornevik.mIntent);
			Nornevik.mIntent = null;
		}
		dismissProgressDialog();
		sendBroadcast(new Intent(Welcome.ACTION_BROADCAST_WELCOME_FINISH)); // Welcome below closes without logging out
		mActivityBaseController.finishActivity();
	}


	private class LoginListener extends NornevikListener {

		/**
		 * Branch order matters: progress 0 without an error records the old user directory, any
		 * callback with progress 100 finishes the login, and other errors are reported.
		 */
		@Override
		public void loginByTokenCallback(MessagingException result, int progress) {
			if (result == null && progress == 0) {
				UserInfo localUserInfo = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo();
				if (localUserInfo != null) {
					oldName = localUserInfo.getUserDir();
				}
			} else if (progress == 100) {
				int optCode = UserInfo.getInstances().getOptCode();
				String user = mLoginName;
				switch (optCode) {
					case OPTCODE_LOGIN:{
						// initUserConf receives the directory saved at progress 0, or null if no
						// stored user info existed then.
						Common.initUserConf(oldName);
						mMainHandler.sendEmptyMessage(MSG_LOGIN_OK);
						break;
					}
					case OPTCODE_TAOBAO_LOGIN:{
						// The merge paths dismiss the dialog and pass the login name to the merge
						// screen without finishing this activity.
						dismissProgressDialog();
						MergeAccountForTaobao.actionMergeAccountForTaobao(RegisterWebAcitivty.this, user);
						break;
					}
					case OPTCODE_NORNEVIK_LOGIN: {
						dismissProgressDialog();
						MergeAccountForNornevik.actionMergeAccountForNornevik(RegisterWebAcitivty.this, user);
						break;
					}
				}
			} else if (result != null) {
				dismissProgressDialog();
				// With no type on the exception only the generic error is shown; with one, the
				// errno held by UserInfo picks the message.
				NornevikType exceptionType = result.getNornevikType();
				if (exceptionType != null) {
					UserInfo sUserInfo = UserInfo.getInstances();
					// Errno 10221 opens the upgrade URL held by UserInfo and closes the screen.
					if (sUserInfo.getErrno() == 10221) {
						Common.openUrl(RegisterWebAcitivty.this, sUserInfo.getUpgradeUrl());
						finish();
					} else if (sUserInfo.getErrno() == 10203 || sUserInfo.getErrno() == 10204) {
						showToast(R.string.user_not_exists);
					} else if (sUserInfo.getErrno() == 10211 || sUserInfo.getErrno() == 10212) {
						showToast(R.string.login_password_err);
					} else {
						showToast(R.string.login_other_err);
					}
				} else {
					showToast(R.string.login_other_err);
				}

			}
		}
	}
}
