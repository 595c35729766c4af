/*
 * Shows one scanned result and either opens it as a web address or copies it to the clipboard,
 * depending on the isUrl flag passed in the launching intent. actionScanningResult packs the flag
 * and the text as extras, and onCreate reads them back. onCreate then sets a custom action-bar
 * title and styles the content colour, hint text and button label for the chosen mode. The single
 * button's click handler branches on the same flag.
 */
package com.nornevik.wp.activity;

import android.annotation.TargetApi;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.util.Common;

public class ScanningResult extends ActivityFragmentLoginBase {
	private boolean isUrl;
	private String mContent;
	private Button mBtnCommit;
	private TextView mTvContent;
	private TextView mTvAlert;

	/**
	 * NEW_TASK lets a non-activity context start this screen. CLEAR_TOP closes any activities
	 * above an existing instance in the task instead of stacking a second copy.
	 */
	public static void actionScanningResult(Context cx, boolean isUrl, String content) {
		Intent intent = new Intent(cx, ScanningResult.class);
		intent.putExtra("isUrl", isUrl);
		intent.putExtra("content", content);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		cx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kb_scanning_result);
		ActionBar mActionBar = getSupportActionBar();
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		View view = LayoutInflater.from(this).inflate(R.layout.kb_scanning_actionbar, null);
		UiUtilities.setText(view, R.id.tv_title, view.getResources().getString(R.string.kb_scanning_result));
		mActionBar.setCustomView(view);
		Intent it = getIntent();
		mContent = it.getStringExtra("content");
		// A missing "isUrl" extra defaults to false, so the content is treated as plain text to
		// copy.
		isUrl = it.getBooleanExtra("isUrl", false);
		// With no content there is nothing to display or act on, so the screen is closed.
		if (mContent == null) {
			finish(false);
		}

		mBtnCommit = (Button) UiUtilities.getView(this, R.id.btn_copy_or_open);
		mBtnCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is read at click time. A failure to open the address is caught and
				// reported with a toast instead of ending the activity.
				if (isUrl) {
					try {
						Common.openUrl(ScanningResult.this, mContent);
					} catch (Exception e) {
						e.printStackTrace();
						showToast(R.string.kb_open_url_fail);
					}

				} else {
					copyContent(mContent);
				}
			}
		});
		mTvContent = (TextView) UiUtilities.getView(this, R.id.tv_scanning_content);
		mTvAlert = (TextView) UiUtilities.getView(this, R.id.tv_scanning_alert);
		if (isUrl) {
			mTvContent.setTextColor(getResources().getColor(R.color.scanning_content_color2));
			mTvAlert.setText(getString(R.string.kb_scanning_result_alert2));
			mBtnCommit.setText(getString(R.string.kb_scanning_btn_alert2));
		} else {
			mTvContent.setTextColor(getResources().getColor(R.color.scanning_content_color1));
			// Even in plain-text mode, web addresses inside the text become tappable. The mask
			// only applies to text set afterwards, so it must come before the setText call below.
			mTvContent.setAutoLinkMask(Linkify.WEB_URLS);
			mTvAlert.setText(getString(R.string.kb_scanning_result_alert1));
			mBtnCommit.setText(getString(R.string.kb_scanning_btn_alert1));
		}
		mTvContent.setText(mContent);
	}

	/**
	 * From API 11 the android.content clipboard is used. Older versions only offer the deprecated
	 * android.text clipboard, which is why the warning is suppressed. Null content copies nothing
	 * and shows no toast.
	 */
	@SuppressWarnings("deprecation")
	@TargetApi(11)
	private void copyContent(String content) {
		if (content != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				ClipboardManager sClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				sClipboardManager.setText(content);
			} else {
				android.text.ClipboardManager sClipboardManager = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				sClipboardManager.setText(content);
			}
			showToast(R.string.kb_scanning_copy);
		}
	}

	@Override
	protected boolean checkWrappingSliding() {
		return true;
	}

}
