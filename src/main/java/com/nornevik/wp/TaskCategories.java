/*
 * Hosts three tabs, each running TaskManager with a "tab" extra of 0, 1 or 2, under custom
 * indicators whose sizes are derived from the screen and recomputed on rotation. Any arriving
 * intent sets intentChanged, and the next onResume reads that intent's extras once. The extras
 * either select a tab or turn shared EXTRA_STREAM items into file paths handed to a new
 * UploadController, which reads them back through onUploadControllerLoadData. PIN settings and the
 * Nornevik flags decide whether the PinLock screen is invoked first. Any upload is cancelled on
 * stop or before a new batch starts.
 */
package com.nornevik.wp;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.android.library.legacy.util.Const;
import com.nornevik.wp.activity.controller.UploadController;

public class TaskCategories extends TabActivity implements UploadController.UploadCallback {
	private final static String TAG = "TaskCategories";
	private TabHost mTabHost;

	/**
	 * Holds exactly three indicators in tab order (download, upload, completed), and
	 * changeIndicatorLayoutParams loops over all three.
	 */
	private RelativeLayout[] mIndicator;
	private UploadController mUploadController;
	/**
	 * Stored by uploadFiles before the controller is created, because onUploadControllerLoadData
	 * returns this array.
	 */
	private String[] mUploadFilePaths;
	private Context mContext;
	private UserInfoPreference mUserInfoPre;
	/**
	 * True while an intent waits to be processed by onResume. It is also left true after a share
	 * is sent to the PIN prompt, so the same share is handled on the following resume.
	 */
	private boolean intentChanged = false;
	/**
	 * Cleared only after a share has been routed to the PIN prompt. While it is false, onStop
	 * finishes the activity once no intent is pending.
	 */
	private boolean mPinlock = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loaded before anything else because changeCurrentTab and onStop both dereference it.
		mUserInfoPre = NornevikAppRuntime.getInstance().getUserInfoPreference();
		mContext = this;
		// Marks the launching intent as unprocessed so the first onResume applies its extras. By
		// then the tabs already exist.
		intentChanged = true;
		tabInit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (intentChanged) {
			intentChanged = false;
			changeCurrentTab();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Replaces the stored intent so changeCurrentTab reads the new extras, and defers that
		// work to onResume.
		setIntent(intent);
		intentChanged = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		cancelUpload();

		// Only when a PIN is enabled and set, and already verified, it records whether the app is
		// still in the foreground. changeCurrentTab skips the PIN prompt while this flag is true.
		if (mUserInfoPre.getUserSettingInfo().isPin_open() && mUserInfoPre.getUserSettingInfo().getPinPassword() != null) {
			if (Nornevik.IsPinVerified)
				Nornevik.AppRun = Common.isAppRunningOnForeground(getApplicationContext());
		}

		// During the PIN step intentChanged is still true, so the activity survives. After the
		// deferred share is uploaded on the next resume, the following stop finishes it.
		if (!mPinlock && !intentChanged) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void tabInit() {
		// All three indicators share one width and height taken from the current display.
		LayoutParams params = getLayoutParams();

		mIndicator = new RelativeLayout[3];
		mIndicator[0] = (RelativeLayout) getTabIndicator(this, 
				getString(R.string.tab_download),
				params);
		mIndicator[1] = (RelativeLayout) getTabIndicator(this, 
				getString(R.string.tab_upload),
				params);
		mIndicator[2] = (RelativeLayout) getTabIndicator(this, 
				getString(R.string.tab_all_over),
				params);

		mTabHost = getTabHost();

		// The "tab" values 0, 1 and 2 equal the tab indices, so a "nornevik.tab" extra and the
		// upload switch to index 1 address the matching TaskManager.
		Intent intent = new Intent().setClass(this, TaskManager.class)
				.putExtra("tab", 0);
		mTabHost.addTab(mTabHost.newTabSpec("download")
				.setIndicator(mIndicator[0]).setContent(intent));

		intent = new Intent().setClass(this, TaskManager.class).putExtra("tab",
				1);
		mTabHost.addTab(mTabHost.newTabSpec("upload")
				.setIndicator(mIndicator[1]).setContent(intent));

		intent = new Intent().setClass(this, TaskManager.class).putExtra("tab",
				2);
		mTabHost.addTab(mTabHost.newTabSpec("completed")
				.setIndicator(mIndicator[2]).setContent(intent));
	}

	/**
	 * Wraps a centred, bold TextView of size 18 in a grey RelativeLayout. The text is one pixel
	 * narrower than the container, so a sliver of the grey background shows beside it.
	 */
	public static View getTabIndicator(Context ctx, String title,
			LayoutParams params) {
		RelativeLayout layout = new RelativeLayout(ctx);
		android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(
				params);
		layout.setLayoutParams(layoutParams);
		layout.setBackgroundColor(0xFF4F4F4F);

		TextView textView = new TextView(ctx);
		Drawable drawable = ctx.getResources().getDrawable(
				R.drawable.tab_indicator);// 设置tab被选中的背景
		textView.setBackgroundDrawable(drawable);
		textView.setGravity(Gravity.CENTER);
		textView.setText(title);
		textView.setTextColor(ctx.getResources().getColorStateList(
				R.drawable.tab_indicator_text));
		textView.setTextSize(18);
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		android.widget.RelativeLayout.LayoutParams textLayoutParams = new android.widget.RelativeLayout.LayoutParams(
				params.width - 1, LayoutParams.MATCH_PARENT);
		textLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		textView.setLayoutParams(textLayoutParams);
		layout.addView(textView);

		return layout;
	}

	/**
	 * Does nothing without extras. A "nornevik.tab" extra selects that tab index, and -1 is passed
	 * if the value cannot be read as an int. Otherwise a non-null EXTRA_STREAM is parsed into file
	 * paths, uploaded, and the upload tab is shown. Intents with neither extra leave the current
	 * tab as it is.
	 */
	public void changeCurrentTab() {
		Intent intent = getIntent();

		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				if (bundle.containsKey("nornevik.tab")) {
					// The prompt is skipped when onStop recorded the app as still in the
					// foreground, or when no PIN is configured. The tab is switched in every case.
					if (!Nornevik.AppRun && mUserInfoPre.getUserSettingInfo().isPin_open() && mUserInfoPre.getUserSettingInfo().getPinPassword() != null)
						PinLock.actionPinLock(mContext);
					mTabHost.setCurrentTab(bundle.getInt("nornevik.tab", -1));
				} else if (bundle.get(Intent.EXTRA_STREAM) != null) {
					// On the first pass with a PIN set, it prompts and keeps intentChanged true so
					// the next onResume calls this method again. It clears mPinlock so that second
					// pass skips the prompt and uploads.
					if (mPinlock && mUserInfoPre.getUserSettingInfo().isPin_open() && mUserInfoPre.getUserSettingInfo().getPinPassword() != null) {
						PinLock.actionPinLock(this);
						intentChanged = true;
						mPinlock = false;
						return;
					}
					String str = Uri.parse(bundle.get(Intent.EXTRA_STREAM).toString())
							.toString();
					if (str.startsWith("[")) {
						str = str.substring(1);
					}
					if (str.endsWith("]")) {
						str = str.substring(0, str.length() - 1);
					}

					String[] path = str.split(", ");
					for (int i = 0; i < path.length; i++) {
						// Each entry is replaced by getPath's result, which is null when the path
						// contains neither a media prefix nor "/sdcard".
						path[i] = getPath(Uri.parse(path[i]).getPath());
						Log.i(TAG, "Path<<" + path[i]);
						Log.i(TAG, "---path[]=" + path[i] + " path=" + path);
					}
					uploadFiles(path);
					mTabHost.setCurrentTab(1);
					return;
				}
			}
		}
	}

	/**
	 * Applies freshly computed sizes to each indicator's text child and its container, keeping the
	 * text one pixel narrower as getTabIndicator does.
	 */
	public void changeIndicatorLayoutParams() {
		// 需要relayout
		LayoutParams newParams = getLayoutParams();
		for (int i = 0; i < 3; i++) {
			ViewGroup.LayoutParams params = mIndicator[i].getChildAt(0)
					.getLayoutParams();
			params.width = newParams.width - 1;
			params.height = newParams.height;
			mIndicator[i].getChildAt(0).setLayoutParams(params);
			params = mIndicator[i].getLayoutParams();
			params.width = newParams.width;
			params.height = newParams.height;
			mIndicator[i].setLayoutParams(params);
		}
	}

	/**
	 * Splits the screen width into three and picks a fixed tab height from the display size.
	 */
	private LayoutParams getLayoutParams() {
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();

		// Each band needs both dimensions below its limit, so the larger side decides. For
		// example, 240x320 gives 27, 320x480 gives 36, and any side of 800 or more gives 54.
		if (height < 800 && width < 800) {
			if (height < 640 && width < 640) {
				if (height < 480 && width < 480) {
					height = 27;
				} else {
					height = 36;
				}
			} else {
				height = 45;
			}
		} else {
			height = 54;
		}

		// Rounds up so three tabs span the whole width: 720 gives 240 and 800 gives 267.
		width = width / 3 + (width % 3 == 0 ? 0 : 1);

		return new LayoutParams(width, height);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only portrait and landscape trigger a resize; any other orientation value leaves the
		// indicators unchanged.
		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
		case Configuration.ORIENTATION_LANDSCAPE:
			changeIndicatorLayoutParams();
			break;
		}
		super.onConfigurationChanged(newConfig);
	}

	void cancelUpload() {
		if (mUploadController != null) {
			mUploadController.cancel();
			// Clearing the field means repeated calls do nothing until uploadFiles creates a new
			// controller.
			mUploadController = null;
		}
	}

	public void uploadFiles(String[] filePaths) {
		cancelUpload();
		mUploadFilePaths = filePaths;
		mUploadController = new UploadController(this);
		mUploadController.loadData();
	}

	@Override
	public UploadController.UploadInfo onUploadControllerLoadData() {
		// Returns the stored paths with the fixed phone root directory as the destination and a
		// source code of 7.
		UploadController.UploadInfo sInfo = new UploadController.UploadInfo();
		sInfo.mUploadFilePath = mUploadFilePaths;
		sInfo.mServerPath = Const.PHONE_ROOT_DIR;
		sInfo.mSource = 7;
		return sInfo;
	}

	@Override
	public void onUploadControllerEndLoadData(UploadController.UploadResultInfo resultInfo) {
	}

	@Override
	public void onUploadControllerDone(UploadController.UploadResultInfo resultInfo) {
		// Dropping the finished controller leaves cancelUpload nothing to cancel.
		mUploadController = null;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		// Dialogs 2001 and 2002 were the upload controller's questions; it asks none now, so
		// preparation is skipped entirely.
		case 2001:
		case 2002:
			return;
		}

		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog retDialog = null;
		switch (id) {
		case 2001:
		case 2002:
			retDialog = null;
			break;
		default:
			retDialog = super.onCreateDialog(id);
			break;
		}
		return retDialog;
	}

	/**
	 * For paths starting "/external/", takes the last segment as an _id and queries the image,
	 * video or audio store. It returns the DATA column, or the input unchanged if no row matches.
	 * Other paths are cut to begin at "/sdcard", e.g. "/mnt/sdcard/a.txt" becomes "/sdcard/a.txt",
	 * or null if absent.
	 */
	private String getPath(String str) {
		// 外置存储
		if (str.startsWith("/external/")) {
			String en = str.substring(str.lastIndexOf("/") + 1).trim();
			String uriString = "";
			// 图片&视频&音频
			if (str.contains("images")) {
				uriString = "content://media/external/images/media";
			} else if (str.contains("video")) {
				uriString = "content://media/external/video/media";
			} else if (str.contains("audio")) {
				uriString = "content://media/external/audio/media";
			}
			Uri uri = Uri.parse(uriString);

			String selection = "_id = ?";
			String[] selectionArgs = new String[1];
			selectionArgs[0] = en;

			final Cursor cur = getContentResolver().query(uri, null, selection,
					selectionArgs, null);

			if (cur != null && cur.getCount() > 0 && cur.moveToFirst()) {
				str = cur.getString(cur.getColumnIndex(Images.Media.DATA));
			}
			if (cur != null) {
				cur.close();
			}
		} else {
			int index = str.indexOf("/sdcard");
			if (index < 0) {
				return null;
			} else {
				str = str.substring(index);
			}
		}

		return str;
	}
}
