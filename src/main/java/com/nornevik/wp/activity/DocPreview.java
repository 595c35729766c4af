/*
 * Shows a document preview in a WebView and lets the user save a copy, open the file in another
 * app, or toggle it as a favorite. actionDocPreview packs the file info, favorite flag and preview
 * URL into extras, which onCreate reads before initView uses them to fill the title and load the
 * page. Saving and opening go through the OpenFileUtil singleton, with this activity registered as
 * its callback. When a download ends, whether reported to the listener registered in onResume or
 * through copyFile, the file is copied from the user's local store into PHOTO_PATH and a refresh
 * broadcast is sent. onPause cancels downloads and removes the listener, and onDestroy tells
 * OpenFileUtil to clean up.
 */
package com.nornevik.wp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuItem;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.downloadtask.NornevikDownload.DownloadTaskInfo;
import com.nornevik.android.library.legacy.downloadtask.favorites.FavoritesManager;
import com.nornevik.android.library.legacy.downloadtask.single.SingleDownloadTask;
import com.nornevik.android.library.legacy.downloadtask.single.SingleDownloadTasklistener;
import com.nornevik.android.library.legacy.exception.DownloadException;
import com.nornevik.android.library.legacy.util.Const;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.adapter.NornevikListAdapter.FileInfo;
import com.nornevik.wp.activity.fragment.NornevikList;
import com.nornevik.wp.activity.fragment.dialog.DownloadProgressDialog;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.util.Common;
import com.nornevik.wp.util.OpenFileUtil;
import com.nornevik.wp.view.menu.MenuPopupHelper;

public class DocPreview extends ActivityFragmentLoginBase implements
		View.OnClickListener, OpenFileUtil.Callback,
		DownloadProgressDialog.Callback, MenuPopupHelper.CallBack {
	/**
	 * Computed once when the class loads, from the application's resources, so NorneVikApp must
	 * already have an instance by then.
	 */
	public static final String PHOTO_PATH = Common.getFileFullPath(
			Const.SDCARD,
			NorneVikApp.getInstance().getApplicationContext().getResources()
					.getString(R.string.kb_saveas_dir));
	private TextView mTitleTextView;
	private ImageView mBtnDownload, mBtnMore;
	private FileInfo fileInfo;
	private WebView mWebView;
	private String previewUrl;
	/**
	 * Recreated on each onResume, so the instance removed in onPause is always the one that was
	 * added.
	 */
	private DownloadListener mDownloadListener;
	/**
	 * Starts from the launch extras and is then changed only by favoriteDoc; it also sets the
	 * favorite menu item's title.
	 */
	private boolean isFileFavorite;

	/**
	 * sFileInfo must be non-null because its favorite field is read directly;
	 * FLAG_ACTIVITY_NEW_TASK allows starting from a non-activity context.
	 */
	public static void actionDocPreview(Context context, FileInfo sFileInfo,
			String url) {
		Intent intent = new Intent();
		intent.setClass(context, DocPreview.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("fileinfo", sFileInfo);
		bundle.putBoolean("isFavorite", sFileInfo.favorite);
		bundle.putString("previewUrl", url);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doc_preview);
		getSupportActionBar().setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setCustomView(
				R.layout.kb_doc_preview_custom_actionbar);
		// initView reads fileInfo.fileName and loads previewUrl, so the launch must supply the
		// "fileinfo" and "previewUrl" extras.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			fileInfo = bundle.getParcelable("fileinfo");
			previewUrl = bundle.getString("previewUrl");
			isFileFavorite = bundle.getBoolean("isFavorite");
		}
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mDownloadListener = new DownloadListener();
		SingleDownloadTask.getInstance().addListener(mDownloadListener);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen cancels any transfer started through OpenFileUtil, with both flags
		// true; a cancel from the progress dialog passes false as the first flag.
		OpenFileUtil.getInstance().cancelDownload(true, true);
		SingleDownloadTask.getInstance().removeListener(mDownloadListener);
	}

	private void initView() {
		mTitleTextView = (TextView) UiUtilities.getView(this,
				R.id.tv_online_preview_actionbar_title_text);
		mTitleTextView.setText(fileInfo.fileName);
		mBtnDownload = (ImageView) UiUtilities.getView(this,
				R.id.iv_online_preview_actionbar_download);
		mBtnDownload.setOnClickListener(this);
		mBtnMore = (ImageView) UiUtilities.getView(this,
				R.id.iv_online_preview_actionbar_more);
		mBtnMore.setOnClickListener(this);
		mWebView = (WebView) UiUtilities.getView(this, R.id.webview_doc_preview);
		// JavaScript is enabled so the preview page can render its content.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new DocWebViewClicent());
		mWebView.loadUrl(previewUrl);
	}

	@Override
	protected boolean checkWrappingSliding() {
		return false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_online_preview_actionbar_download:
			downloadFile(fileInfo);
			break;
		case R.id.iv_online_preview_actionbar_more:
			showPopupMenu(view);
			break;
		}
	}

	@Override
	public boolean onMenuItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_docpreview_display_otherapp:
			displayOtherApp();
			break;
		case R.id.menu_docpreview_favorite:
			favoriteDoc();
			break;
		}
		return true;
	}

	/**
	 * This activity is registered before saveAs so that copyFile and the dialog callbacks reach
	 * this instance; the target directory is PHOTO_PATH.
	 */
	private void downloadFile(FileInfo mFileInfo) {
		OpenFileUtil.getInstance()
				.setDownloadParameter(DocPreview.this);
		OpenFileUtil.getInstance().saveAs(
				mFileInfo.conversionsToTaskInfo(), true, PHOTO_PATH);
	}

	/** Keeps link navigation inside the preview WebView. */
	class DocWebViewClicent extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	/**
	 * Only downloadEnded acts; the connecting, start and progress events are ignored.
	 */
	class DownloadListener implements SingleDownloadTasklistener {
		@Override
		public void startConnecting(DownloadTaskInfo task) {

		}

		@Override
		public void downloadStarted(DownloadTaskInfo task) {

		}

		@Override
		public void downloadProgress(DownloadTaskInfo task, long size) {

		}

		@Override
		public void downloadEnded(DownloadTaskInfo task,
				DownloadException result) {
			// A null result means success, and the copy also needs the SD card. Example: with
			// filePath "/docs" and fileName "a.pdf", the source is the user directory under
			// PATH_DIR_ROOT plus "/docs" joined with "a.pdf", and the destination is PHOTO_PATH
			// plus "/docs" joined with "a.pdf".
			if (result == null && Common.isSDCardAvailable()) {
				String localStorePath = Const.PATH_DIR_ROOT
						+ "/"
						+ NornevikAppRuntime.getInstance()
								.getUserInfoPreference().getUserInfo()
								.getUserDir();
				// The directory is made under NornevikList.PHOTO_PATH while the copy goes under this
				// class's PHOTO_PATH; both are built the same way from the same resource.
				Common.makeDir(NornevikList.PHOTO_PATH + task.filePath);
				String srcFilePath = Common.getFileFullPath(localStorePath
						+ task.filePath, task.fileName);
				String destFilePath = Common.getFileFullPath(PHOTO_PATH
						+ task.filePath, task.fileName);
				Common.copyFile(srcFilePath, destFilePath);
				showToast(R.string.progress_download_ok);
				// NornevikList.ACTION_REFRESH tells the file list to reload so it shows the new
				// copy.
				sendBroadcast(new Intent(NornevikList.ACTION_REFRESH));
			}
		}
	}

	/**
	 * Invoked through OpenFileUtil.Callback; it repeats the copy from downloadEnded but checks
	 * neither a result nor the SD card.
	 */
	@Override
	public void copyFile(DownloadTaskInfo task) {
		String localStorePath = Const.PATH_DIR_ROOT
				+ "/"
				+ NornevikAppRuntime.getInstance().getUserInfoPreference()
						.getUserInfo().getUserDir();
		Common.makeDir(NornevikList.PHOTO_PATH + task.filePath);
		String srcFilePath = Common.getFileFullPath(localStorePath
				+ task.filePath, task.fileName);
		String destFilePath = Common.getFileFullPath(PHOTO_PATH
				+ task.filePath, task.fileName);
		Common.copyFile(srcFilePath, destFilePath);
		showToast(R.string.progress_download_ok);
		sendBroadcast(new Intent(NornevikList.ACTION_REFRESH));
	}

	private void showPopupMenu(View anchor) {
		MenuBuilder sMenu = new MenuBuilder(this);
		getSupportMenuInflater().inflate(R.menu.docpreview_actionbar_menu,
				sMenu);
		// Assumes the second item in docpreview_actionbar_menu is the favorite entry; when the
		// file is already a favorite, its title becomes the cancel text.
		if (isFileFavorite) {
			sMenu.getItem(1).setTitle(R.string.operation_cancel_favourite);
		}
		MenuPopupHelper sNewHelper = new MenuPopupHelper(this, sMenu, anchor);
		// Selections come back through onMenuItemSelected, which sends them to displayOtherApp or
		// favoriteDoc.
		sNewHelper.setCallBack(this);
		sNewHelper.show();
	}

	private void favoriteDoc() {
		// Removing a favorite is keyed by nodeId alone.
		if (isFileFavorite) {
			FavoritesManager.getInstance().deleteFavoritesFile(
					fileInfo.nodeId);
			showToast(R.string.operation_canceled_favorite);
			isFileFavorite = false;
		} else {
			String parentPath = Common.getParentPathFromPath(fileInfo
					.filePath);
			// When checkFavoritesCount returns false, this method does nothing: no toast, and the
			// flag stays as it was.
			if (FavoritesManager.getInstance().checkFavoritesCount()) {
				boolean sflag = FavoritesManager.getInstance()
						.insertFavoritesFile(fileInfo.djangoId,
								fileInfo.gcid, fileInfo.fileName,
								parentPath, fileInfo.modifiedDate,
								fileInfo.fileSize, fileInfo.nodeId,
								fileInfo.hostId);
				// The flag flips only when the insert reports success, so a failed insert leaves
				// the menu showing "favorite".
				if (sflag) {
					isFileFavorite = true;
					// The tip string is formatted with a count of 1 for the single file added.
					showToast(getString(R.string.kb_favorite_tips,
							Integer.valueOf(1)));
				} else {
					showToast(R.string.kb_favorite_failure);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// OpenFileUtil is told to clean up before the base class tears the activity down.
		OpenFileUtil.getInstance().onDestory();
		super.onDestroy();
	}

	private void displayOtherApp() {
		// The same callback is registered as in downloadFile before openFile hands the file's task
		// info to OpenFileUtil.
		OpenFileUtil.getInstance()
				.setDownloadParameter(DocPreview.this);
		OpenFileUtil.getInstance().openFile(
				fileInfo.conversionsToTaskInfo());
	}

	@Override
	public void onDownlaodDialogCancel() {
		// Cancelling from the progress dialog passes false as the first flag to cancelDownload,
		// unlike onPause.
		OpenFileUtil.getInstance().cancelDownload(false, true);
	}
}
