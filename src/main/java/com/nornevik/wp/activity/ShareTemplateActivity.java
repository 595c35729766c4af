/*
 * Shows a share page for a link in a WebView and, when the action-bar share button is tapped,
 * opens a share chooser whose pick copies the link, starts an email share, or sends the link
 * through the chosen app. The static starter keeps the cover info in a static field and passes the
 * URL and photo count as intent extras, which onCreate reads back through initData before loading
 * the page. The cover info is shared by all instances and cleared in onDestroy, and only the email
 * path reads it. onShareDialogClick receives the chooser's callback and routes by the title of the
 * picked entry.
 */
package com.nornevik.wp.activity;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nornevik.android.library.legacy.entity.albums.CoverInfo;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.fragment.dialog.ShareDialogFragment;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.share.PlatformShare;
import com.nornevik.wp.view.dialog.DialogId;
import com.nornevik.wp.web.WebSettingsManager;

import java.util.List;

public class ShareTemplateActivity extends ActivityFragmentLoginBase implements
		View.OnClickListener, ShareDialogFragment.Callback {
	private String mShareUrl;
	private int mPhotoCount;
	/**
	 * Static, so actionShareTemplate can set it before the activity exists and shareEmail can read
	 * it later; onDestroy resets it to null, after which the email choice does nothing.
	 */
	private static CoverInfo mCoverInfo;

	public static void actionShareTemplate(final Context context, String sharelink,int photoCount,
			CoverInfo coverInfo) {
		// Kept in the static field rather than in an extra, so each call replaces the value that
		// any running instance sees.
		mCoverInfo = coverInfo;
		Intent sIntent = new Intent(context, ShareTemplateActivity.class);
		// NEW_TASK lets a non-activity context start this screen; CLEAR_TOP reuses an instance
		// already in the task and removes activities above it.
		sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		sIntent.putExtra("shareUrl", sharelink);
		sIntent.putExtra("photoCount", photoCount);
		context.startActivity(sIntent);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kb_layout_share_template);
		// Must run before loadUrl below, which reads mShareUrl from the extras.
		initData();
		// DISPLAY_SHOW_HOME | DISPLAY_SHOW_CUSTOM
		getSupportActionBar().setDisplayOptions(18);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setCustomView(R.layout.kb_custom_actionbar_share_template);
		UiUtilities.getView(this,R.id.kb_share_template).setOnClickListener(this);
		WebView webView = (WebView) findViewById(R.id.webview);
		// 设置和WebView的JavaScript相应类
		WebSettings webSettings = webView.getSettings();
		// 打开javascript
		webSettings.setJavaScriptEnabled(true);
		// 允许加载网络图片
		webSettings.setBlockNetworkImage(false);
		WebSettingsManager.appendNornevikAndroidUa(getApplicationContext(), webSettings);
		// 屏蔽其他页面跳转到手机上的浏览器
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the URL here tells the WebView the navigation is
				// already handled, so every link stays in this view.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Closes the progress dialog opened right after loadUrl; it runs for each finished
				// page, including pages reached through the override above.
				dismissProgressDialog();
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				handler.cancel(); // 证书校验失败时取消加载
			}
		});
		webView.loadUrl(mShareUrl);
		// Paired with dismissProgressDialog in onPageFinished.
		showProgressDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mCoverInfo = null;
	}

	private void initData() {
		Intent intent = getIntent();
		mShareUrl = intent.getStringExtra("shareUrl");
		mPhotoCount = intent.getIntExtra("photoCount", 0);
	}

	/**
	 * The dialog reports the user's pick back to this activity through onShareDialogClick or
	 * onShareDialogCancel.
	 */
	private void showShareDialog() {
		ShareDialogFragment sFragment = ShareDialogFragment.newInstance(
				getString(R.string.operation_photoshare),
				"share", 0,
				"image");
		sFragment.show(getSupportFragmentManager(), "shareDialog");
	}

	@Override
	protected boolean checkWrappingSliding() {
		return false;
	}

	@Override
	public void onShareDialogClick(DialogInterface dialog, int which,
			int selectedFileIndex, List<ResolveInfo> afterFilter,
			boolean isShareLink) {
		// Copy-link and email entries are MyResolveInfo items recognised only by comparing their
		// title with localized strings, so changing those strings changes the routing; every other
		// entry, of either type, is sent as a link through the chosen app.
		if (afterFilter.get(which) instanceof ShareDialogFragment.MyResolveInfo) {
			if (((ShareDialogFragment.MyResolveInfo) afterFilter.get(which))
					.getTitle().equals(getString(R.string.operation_copy_link))) {
				copyShareLink();
				// Only the copy path closes the screen; the email and send paths leave it open.
				finish();
			} else if (((ShareDialogFragment.MyResolveInfo) afterFilter
					.get(which)).getTitle().equals(
					getString(R.string.operation_emailshare))) {
				shareEmail();
			} else {
				sendshareLink(afterFilter.get(which));
			}
		} else {
			sendshareLink(afterFilter.get(which));
		}
	}

	@Override
	public void onShareDialogCancel(DialogInterface dialog) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.kb_share_template:
			showShareDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Hands the chosen app, the share URL and the constant 2 to PlatformShare.
	 */
	private void sendshareLink(ResolveInfo resolveInfo) {
		PlatformShare.getInstance().sendFileShareLink(this, resolveInfo,
				mShareUrl, 2);
	}

	/**
	 * Does nothing when no cover info is stored. The sender name is the login name cut before its
	 * first '@', so "name@domain" becomes "name", while a name without '@' is used whole.
	 */
	private void shareEmail() {
		if (mCoverInfo != null) {
			String fileCgid = mCoverInfo.getGcid();
			int hostId = mCoverInfo.getHostid();
			String name = mCoverInfo.getPath();
			String shareEmailName = NornevikAppRuntime.getInstance()
					.getUserInfoPreference().getUserInfo().getloginName();
			if (shareEmailName.contains("@")) {
				shareEmailName = shareEmailName.substring(0, shareEmailName
						.indexOf('@'));
			}
			// Passes the cover's gcid, host id and path together with the sender name, URL and
			// photo count to the email-share screen.
			SharedFileOrDir.actionSharedFileOrDir(
					1,
					this,
					DialogId.DIALOG_EMAILSHARED,
					fileCgid, hostId, name, shareEmailName, mShareUrl,
					0, mPhotoCount, "not_album");
		}

	}

	private void copyShareLink() {
		if (mShareUrl != null) {
			int currentapiVersion = android.os.Build.VERSION.SDK_INT;
			// From API 11 the android.content clipboard service is used, before that the
			// android.text one; both receive the same URL, and the toast appears only when a URL
			// exists.
			if (currentapiVersion >= 11) {
				ClipboardManager sClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				sClipboardManager.setText(mShareUrl);
			} else {
				android.text.ClipboardManager sClipboardManager = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				sClipboardManager.setText(mShareUrl);
			}
			showToast(R.string.share_link_copy);
		}
	}
}
