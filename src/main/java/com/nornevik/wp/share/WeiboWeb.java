/*
 * Runs an in-app WebView through an OAuth authorization page, watches each page load for a
 * callback URL, and then trades the captured verifier or code for access credentials on a
 * background thread. onCreate reads the start url, the op type and a token and secret from the
 * intent extras. EmbeddedWebViewClient passes every starting URL to handleUrl, which starts one of
 * SinaAccessTokenThread, QQAccessTokenThread or RenAccessThread. Each worker writes its results
 * into the shared UserInfoPreference and posts message codes to mHandler, which shows toasts and
 * the progress dialog on the UI thread and then finishes the activity. The destory flag, set when
 * the user leaves, stops workers that have not started their exchange and silences the handler.
 */
package com.nornevik.wp.share;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.legacy.controller.NornevikClientHttpApi;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.BaseActivity;
import com.nornevik.wp.weibo.qq.QWeiboSyncApi;
import com.nornevik.wp.weibo.sina.AccessToken;
import com.nornevik.wp.weibo.sina.HttpClient;
import com.nornevik.wp.weibo.sina.RequestToken;
import com.nornevik.wp.weibo.sina.Response;

import org.json.JSONObject;

public class WeiboWeb extends BaseActivity implements View.OnClickListener {
	/**
	 * Message codes the workers post to mHandler. Every worker sends
	 * HANDLE_DISMISS_PROGRESS_DIALOG last, from its finally block, even when it returns early.
	 */
	private static final int HANDLE_OAUTH_SUCCESS = 1;
	private static final int HANDLE_OAUTH_FAIL = 2;
	private static final int HANDLE_SHOW_PROGRESS_DIALOG = 3;
	private static final int HANDLE_DISMISS_PROGRESS_DIALOG = 4;
	protected WebView web;
	protected Button back;
	private Bundle bundle;
	/**
	 * Token pair taken from the intent. QQAccessTokenThread replaces them with the access pair in
	 * parseToken, and RenAccessThread sends them as client_id and client_secret.
	 */
	private String strToken, strSecret;
	private int op_type;
	private SinaAccessTokenThread mSinaAccessTokenThread;
	private QQAccessTokenThread mQQAccessTokenThread;
	private RenAccessThread mRenAccessThread;
	private String code;
	/**
	 * Prefix of the redirect that carries the authorization code. handleUrl takes everything after
	 * it as code.
	 */
	private String SUCCESS_URL = "http://graph.renren.com/oauth/login_success.html?code=";
	/**
	 * Six characters cut from the callback URL by handleUrl and passed to the Sina and QQ token
	 * exchanges.
	 */
	private String pinCode = "";
	protected ProgressBar mProgressBar;
	private UserInfoPreference mUserInfoPre;
	/**
	 * Set by destoryThread. Once it is true, a worker that has not reached its check does no
	 * network work, and mHandler shows nothing and does not finish the activity.
	 */
	private boolean destory = false;
	/**
	 * Ensures only the first matching callback URL starts a worker. Later page starts that match
	 * again are ignored.
	 */
	private boolean haveGetToken = false;
	private AccessToken mAccessToken;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mUserInfoPre = NornevikAppRuntime.getInstance().getUserInfoPreference();
		bundle = getIntent().getExtras();
		setContentView(R.layout.web);
		controlInit();
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		web.setWebViewClient(new EmbeddedWebViewClient());
		web.setWebChromeClient(new WebChromeClient()
		{
			public void onProgressChanged(WebView view, int progress)
	        {
	            mProgressBar.setProgress(progress);
	        }
		});
		// Loading starts before op, token and secret are read. WebView callbacks are delivered on
		// this same UI thread, so handleUrl cannot run until onCreate has set them. A missing
		// "url" extra throws here.
		web.loadUrl(bundle.get("url").toString());
		op_type = bundle.getInt("op");
		strToken = bundle.getString("token");
		strSecret = bundle.getString("secret");
	}

	private void controlInit() {
		web = (WebView) findViewById(R.id.web);
		mProgressBar = (ProgressBar) findViewById(R.id.web_process);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		if (mUserInfoPre != null) {
			// Persists whatever credentials the workers stored in the preference.
			mUserInfoPre.save();
		}
		// createInstance is called before removeAllCookie, so the cookie store is ready when the
		// cookies are cleared. The next authorization therefore starts without an existing web
		// session.
		CookieSyncManager.createInstance(getApplicationContext());
		CookieManager.getInstance().removeAllCookie();
	}
	@Override
	public void onResume() {
		web.enablePlatformNotifications();
		super.onResume();
	}

	@Override
	public void onPause() {
		web.disablePlatformNotifications();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			web.stopLoading();
			destoryThread();
			finish();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first walks WebView history. Only when there is none does it stop loading,
			// signal the workers and close.
			if (web.canGoBack()) {
				web.goBack();
			} else {
				web.stopLoading();
				destoryThread();
				finish();
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	private class EmbeddedWebViewClient extends WebViewClient {
		
		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading the URL here keeps every redirect in this WebView. Each
            // one then passes through onPageStarted and handleUrl, so the callback URL is always
            // seen.
            view.loadUrl(url);
            return true;
        }
		
		@Override
		public void onPageFinished(WebView wv, String url) {
			onProgressFinished();
		}

		@Override
		public void onPageStarted(WebView wv, String url, Bitmap favicon) {
			mProgressBar.setVisibility(View.VISIBLE);
			// The callback is detected when its page starts, so the exchange does not wait for
			// that page to finish or fail loading.
			handleUrl(url);
		}

		@Override
		public void onReceivedError(WebView wv, int errorCode,
				String description, String failingUrl) {
			onProgressFinished();
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// A page with a certificate error is cancelled, not loaded.
			handler.cancel();
		}

		private void onProgressFinished() {
			mProgressBar.setVisibility(View.GONE);
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.web_menu, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// Returns true for the handled menu items and false for any other id.
		boolean rc = true;
		switch (item.getItemId()) {
		case R.id.menu_web_refresh: {
			web.reload();
			break;
		}
		case R.id.menu_web_back: {
			if (web.canGoBack()) {
				web.goBack();
			} else {
				Toast.makeText(getBaseContext(), R.string.web_goback_err,
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
		case R.id.menu_web_pre: {
			if (web.canGoForward()) {
				web.goForward();
			} else {
				Toast.makeText(getBaseContext(), R.string.web_goforward_err,
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
		case R.id.menu_web_clear_cache: {
			web.clearCache(true);
			Toast.makeText(getBaseContext(), R.string.web_clear_cache_ok,
					Toast.LENGTH_SHORT).show();
			break;
		}
		case R.id.menu_web_exit: {
			finish();
			break;
		}
		default:
			rc = false;
			break;
		}
		return rc;
	}

	/**
	 * Only the first URL that matches a branch is acted on. A URL containing the app's own site is
	 * read as the Sina or QQ callback: op_type 1 picks QQ and anything else picks Sina. A URL
	 * containing SUCCESS_URL is read as the Renren callback.
	 */
	private void handleUrl(String url) {
		if(!haveGetToken){
			if (url.contains("http://nornevik.com")) {
				haveGetToken = true;
				String str = "oauth_verifier";
				// The index skips the name and its '=' sign. For "...&oauth_verifier=123456",
				// indexOf finds the name, adding 14 + 1 lands on '1', and the substring yields
				// "123456".
				int index = url.indexOf(str) + str.length() + 1;
				pinCode = url.substring(index, index + 6);
				if (op_type == 1) {
					mQQAccessTokenThread = new QQAccessTokenThread();
					mQQAccessTokenThread.start();
				} else {
					mSinaAccessTokenThread = new SinaAccessTokenThread();
					mSinaAccessTokenThread.start();
				}
				// The page is hidden while the verifier exchange runs. On the Renren branch it
				// stays visible.
				web.setVisibility(View.INVISIBLE);
			} else if (url.contains(SUCCESS_URL)) {
				haveGetToken = true;
				// For SUCCESS_URL followed by "abc", code becomes "abc".
				code = url.substring(url.indexOf(SUCCESS_URL)
						+ SUCCESS_URL.length());
				mRenAccessThread = new RenAccessThread();
				mRenAccessThread.start();
			}
		}
	}

	/**
	 * Trades the request token and verifier for a Sina access token. The token and secret are
	 * stored and success is posted before the account name is requested, so they stay stored even
	 * if that later request throws.
	 */
	class SinaAccessTokenThread extends Thread {
		@Override
		public void run() {
			try {
				if (destory) {
					return;
				}
				mHandler.sendEmptyMessage(HANDLE_SHOW_PROGRESS_DIALOG);
				HttpClient http = new HttpClient();

				http.setOAuthConsumer(
						"YOUR_SINA_CONSUMER_KEY",
						"YOUR_SINA_CONSUMER_SECRET");
				http.setRequestTokenURL(WeiboShare.BASE_URL + "oauth/request_token");
				http.setAuthorizationURL(WeiboShare.BASE_URL + "oauth/authorize");
				http.setAccessTokenURL(WeiboShare.BASE_URL + "oauth/access_token");

				mAccessToken = http.getOAuthAccessToken(new RequestToken(
						strToken, strSecret), pinCode);

				mUserInfoPre.getWeiboShareInfo().setSinaAccessToken(
						mAccessToken.getToken());
				mUserInfoPre.getWeiboShareInfo().setSinaAccessTokenSecret(
						mAccessToken.getTokenSecret());
				mUserInfoPre.getWeiboShareInfo().setSinaShare(true);
				mHandler.sendEmptyMessage(HANDLE_OAUTH_SUCCESS);
				// fetch the account name from the sina weibo api.
				Response response = http.get(WeiboShare.BASE_URL
						+ "account/verify_credentials.json", true);
				String userName = response.asJSONObject().getString("name");
				mUserInfoPre.getWeiboShareInfo().setSinaAccount(userName);
			} catch (Exception wex) {
				mHandler.sendEmptyMessage(HANDLE_OAUTH_FAIL);
				wex.printStackTrace();
			} finally {
				mHandler.sendEmptyMessage(HANDLE_DISMISS_PROGRESS_DIALOG);
			}
		}
	};

	/**
	 * Sends the request pair and verifier to QWeiboSyncApi. On success, parseToken leaves the
	 * access pair in strToken and strSecret, and those values are stored. Any exception or parse
	 * failure posts HANDLE_OAUTH_FAIL.
	 */
	class QQAccessTokenThread extends Thread {
		@Override
		public void run() {
			try {
				if (destory) {
					return;
				}
				mHandler.sendEmptyMessage(HANDLE_SHOW_PROGRESS_DIALOG);
				QWeiboSyncApi api = new QWeiboSyncApi();
				String resStr = api.getAccessToken(
						"YOUR_QQ_CONSUMER_KEY",
						"YOUR_QQ_CONSUMER_SECRET", strToken, strSecret,
						pinCode);
				
				if (parseToken(resStr)) {
					mUserInfoPre.getWeiboShareInfo().setQqAccessToken(strToken);
					mUserInfoPre.getWeiboShareInfo().setQqAccessTokenSecret(strSecret);
					mUserInfoPre.getWeiboShareInfo().setQqShare(true);
					mHandler.sendEmptyMessage(HANDLE_OAUTH_SUCCESS);
				} else {
					mHandler.sendEmptyMessage(HANDLE_OAUTH_FAIL);
				}
			} catch (Exception e) {
				mHandler.sendEmptyMessage(HANDLE_OAUTH_FAIL);
			} finally {
				mHandler.sendEmptyMessage(HANDLE_DISMISS_PROGRESS_DIALOG);
			}
		}
	};

	/**
	 * Exchanges the captured code for a token using a GET request and a JSON reply. Here the
	 * progress dialog is requested only after the request returns.
	 */
	class RenAccessThread extends Thread {
		@Override
		public void run() {
			try {
				if (destory) {
					return;
				}
				// http://graph.renren.com/oauth/token?client_id=YOUR_APP_KEY&client_secret=YOUR_SECRET_KEY&redirect_uri=CALLBACK_URL&grant_type=authorization_code&code=TEMPORARY_CODE_ISSUED_BEFORE
				String URL = "http://graph.renren.com/oauth/token?client_id="
						+ strToken + "&client_secret=" + strSecret
						+ "&redirect_uri=http://graph.renren.com/oauth/login_success.html&grant_type=authorization_code&code=";
					// This blocking request runs on the worker thread, not the UI thread.
					String str = NornevikClientHttpApi.getInstance().doGet(URL + code);
				mHandler.sendEmptyMessage(HANDLE_SHOW_PROGRESS_DIALOG);
				// handle result.
				JSONObject json = new JSONObject(str);
				String access_token = json.getString("access_token");
				int expires_in = json.getInt("expires_in");
				String refresh_token = json.getString("refresh_token");
				String scope = json.getString("scope");
				JSONObject user = json.getJSONObject("user");
				String sName = user.getString("name");
				mUserInfoPre.getWeiboShareInfo().setRenAccessToken(access_token);
				mUserInfoPre.getWeiboShareInfo().setRenRefreshToken(refresh_token);
				mUserInfoPre.getWeiboShareInfo().setRenExpiresIn(expires_in);
				// expires_in is stored together with the time the token was received, so its
				// expiry can be computed later.
				mUserInfoPre.getWeiboShareInfo().setRenCreateTime(System.currentTimeMillis());
				mUserInfoPre.getWeiboShareInfo().setRenShare(true);
				mUserInfoPre.getWeiboShareInfo().setRenAccount(sName);
				mHandler.sendEmptyMessage(HANDLE_OAUTH_SUCCESS);
			} catch (Exception e) {
				mHandler.sendEmptyMessage(HANDLE_OAUTH_FAIL);
			} finally {
				mHandler.sendEmptyMessage(HANDLE_DISMISS_PROGRESS_DIALOG);
			}
		}
	};

	/**
	 * Created in a field initializer while the activity is being built, so handleMessage runs on
	 * the main thread where toasts and dialogs are allowed.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case HANDLE_OAUTH_SUCCESS: {
				if (!destory)
					Toast.makeText(WeiboWeb.this,
							getString(R.string.share_oauth_success),
							Toast.LENGTH_LONG).show();
				break;
			}
			case HANDLE_OAUTH_FAIL: {
				if (!destory)
					Toast.makeText(WeiboWeb.this,
							getString(R.string.share_oauth_fail),
							Toast.LENGTH_LONG).show();
				break;
			}
			case HANDLE_SHOW_PROGRESS_DIALOG: {
				if (!destory)
					if (progressDialog == null || !progressDialog.isShowing())
						progressDialog = ProgressDialog.show(
								WeiboWeb.this,
								null,
								getString(R.string.share_progress_content),
								true, true);
				break;
			}
			case HANDLE_DISMISS_PROGRESS_DIALOG: {
				if (!destory) {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					// Every exchange ends by finishing the activity, whether it succeeded or
					// failed, unless destory is set.
					finish();
				}
				break;
			}
			}
		}
	};

	/**
	 * Reads the reply by position, not by key. For "a=T&b=S&c=N", strToken becomes T, strSecret
	 * becomes S and N is saved as the QQ account. It returns false on null or empty input, fewer
	 * than two pairs, or a first or second pair without '='.
	 */
	private boolean parseToken(String response) {
		boolean isTrue = false;
		if (response != null && !response.equals("")) {
			String[] response_Array = response.split("&");
			if (response_Array == null || response_Array.length < 2) {
				return isTrue;
			}
			String strTokenKey = response_Array[0];
			String strTokenSecrect = response_Array[1];
			String[] token = strTokenKey.split("=");
			if (token == null || token.length < 2) {
				return isTrue;
			}
			strToken = token[1];
			token = strTokenSecrect.split("=");
			if (token == null || token.length < 2) {
				return isTrue;
			}
			strSecret = token[1];
			token = response_Array[2].split("=");
			mUserInfoPre.getWeiboShareInfo().setQqAccount(token[1]);
			isTrue = true;
		}
		return isTrue;
	}
	/**
	 * Sets the flag before interrupting any live worker. A worker already past its destory check
	 * keeps running, but mHandler ignores everything it posts.
	 */
	private void destoryThread(){
		destory = true;
		if(mSinaAccessTokenThread != null && mSinaAccessTokenThread.isAlive()){
			mSinaAccessTokenThread.interrupt();
		}
		if(mQQAccessTokenThread != null && mQQAccessTokenThread.isAlive()){
			mQQAccessTokenThread.interrupt();
		}
		if(mRenAccessThread != null && mRenAccessThread.isAlive()){
			mRenAccessThread.interrupt();
		}
	}
}
