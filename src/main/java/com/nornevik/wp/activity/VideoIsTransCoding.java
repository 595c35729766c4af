/*
 * Shows the name of a video passed in through the intent and offers a download button for it.
 * Tapping the button hands the file to the OpenFileUtil singleton, which saves it toward
 * PHOTO_PATH, and this activity is registered as its callback. While the screen is resumed, a
 * DownloadListener is attached to the SingleDownloadTask singleton. When a download ends without
 * an exception, the finished file is copied from the user's local store into the save-as
 * directory, a toast is shown and a refresh broadcast is sent. onPause cancels any OpenFileUtil
 * download and detaches the listener, and onDestroy releases OpenFileUtil.
 */
package com.nornevik.wp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.downloadtask.NornevikDownload;
import com.nornevik.android.library.legacy.downloadtask.single.SingleDownloadTask;
import com.nornevik.android.library.legacy.downloadtask.single.SingleDownloadTasklistener;
import com.nornevik.android.library.legacy.exception.DownloadException;
import com.nornevik.android.library.legacy.util.Const;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.adapter.NornevikListAdapter;
import com.nornevik.wp.activity.fragment.NornevikList;
import com.nornevik.wp.activity.fragment.dialog.DownloadProgressDialog;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.util.Common;
import com.nornevik.wp.util.OpenFileUtil;

/**
 * 视频没有合成时，进入这里
 * 
 */
public class VideoIsTransCoding extends ActivityFragmentLoginBase implements
		View.OnClickListener, OpenFileUtil.Callback, DownloadProgressDialog.Callback {

	/** 保存的地址 */
	public final static String PHOTO_PATH = Common.getFileFullPath(
			Const.SDCARD, NorneVikApp.getInstance().getApplicationContext()
					.getResources().getString(R.string.kb_saveas_dir));

	/**
	 * Starts this screen with the file parcelled under the "FileInfo" key, which onCreate reads
	 * back. FLAG_ACTIVITY_NEW_TASK allows a non-activity context to start it, and CLEAR_TOP
	 * finishes any activities stacked above an existing instance.
	 */
	public static void actionVideoIsTransCoding(Context mContext,
			NornevikListAdapter.FileInfo sFileInfo) {
		Intent intent = new Intent();
		Bundle sBundle = new Bundle();
		sBundle.putParcelable("FileInfo", sFileInfo);
		intent.putExtras(sBundle);
		intent.setClass(mContext, VideoIsTransCoding.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	private TextView title; // 标题
	private ImageView btnFavorites;
	private ImageView btnDownload; // 下载按钮
	private DownloadListener mDownloadListener;
	private NornevikListAdapter.FileInfo fileInfo;
	private boolean isFravorite; // 默认没有收藏,false,其他收藏为true
	private String dJangId; // 唯一的id
	private String videoname; // 视频的名称

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videoistranscoding);
		// show custom view and home
		getSupportActionBar().setDisplayOptions(18);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setCustomView(
				R.layout.kb_video_preview_custom_actionbar);
		// getExtras() returns null when the intent carries no extras, so opening this screen
		// without actionVideoIsTransCoding fails here.
		fileInfo = getIntent().getExtras().getParcelable("FileInfo");
		initview();
	}

	private void initview() {
		title = UiUtilities.getView(this,
				R.id.tv_online_preview_actionbar_title_text);
		title.setText(fileInfo.fileName);
		btnDownload = UiUtilities.getView(this,
				R.id.iv_online_preview_actionbar_download);
		btnDownload.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh listener is made on each resume, and onPause removes that same instance, so
		// registrations stay paired and none are left behind.
		mDownloadListener = new DownloadListener();
		SingleDownloadTask.getInstance().addListener(mDownloadListener);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen cancels any OpenFileUtil download in progress, passing (true, true)
		// where a dialog cancel passes (false, true).
		OpenFileUtil.getInstance().cancelDownload(true, true);
		SingleDownloadTask.getInstance().removeListener(mDownloadListener);
	}

	@Override
	protected boolean checkWrappingSliding() {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_online_preview_actionbar_download:
			downloadFile(fileInfo);
			break;
		default:
			break;
		}
	}

	private void downloadFile(NornevikListAdapter.FileInfo mFileInfo) {
		// OpenFileUtil is a shared singleton, so this activity is set as its callback target
		// before saveAs starts the transfer.
		OpenFileUtil.getInstance().setDownloadParameter(VideoIsTransCoding.this);
		OpenFileUtil.getInstance().saveAs(mFileInfo.conversionsToTaskInfo(),true,PHOTO_PATH);
	}

	/**
	 * Of the listener's methods, only downloadEnded acts. The others are left empty because
	 * progress is shown by the dialog, not by this screen.
	 */
	class DownloadListener implements SingleDownloadTasklistener {

		@Override
		public void startConnecting(NornevikDownload.DownloadTaskInfo task) {

		}

		@Override
		public void downloadStarted(NornevikDownload.DownloadTaskInfo task) {

		}

		@Override
		public void downloadProgress(NornevikDownload.DownloadTaskInfo task, long size) {

		}

		@Override
		public void downloadEnded(NornevikDownload.DownloadTaskInfo task,
				DownloadException result) {
			// A non-null result (failed download) or an unavailable SD card copies nothing and
			// shows no toast.
			if (result == null && Common.isSDCardAvailable()) {
				// The source root is the per-user directory under Const.PATH_DIR_ROOT.
				// task.filePath is appended to both roots, so the relative folder layout is kept
				// in the copy.
				String localStorePath = Const.PATH_DIR_ROOT
						+ "/"
						+ NornevikAppRuntime.getInstance()
								.getUserInfoPreference().getUserInfo()
								.getUserDir();
				Common.makeDir(NornevikList.PHOTO_PATH + task.filePath);
				String srcFilePath = Common.getFileFullPath(localStorePath
						+ task.filePath, task.fileName);
				String destFilePath = Common.getFileFullPath(PHOTO_PATH
						+ task.filePath, task.fileName);
				Common.copyFile(srcFilePath, destFilePath);
				showToast(R.string.progress_download_ok);
				sendBroadcast(new Intent(NornevikList.ACTION_REFRESH));
			}
		}
	}

	/** 显示保存成功的提示信息 **/
	@Override
	public void copyFile(NornevikDownload.DownloadTaskInfo task) {
		// Reached through OpenFileUtil.Callback. It does the same copy, toast and refresh
		// broadcast as downloadEnded, but without checking the SD card.
		String localStorePath = Const.PATH_DIR_ROOT
				+ "/"
				+ NornevikAppRuntime.getInstance().getUserInfoPreference()
						.getUserInfo().getUserDir();
		Common.makeDir(PHOTO_PATH + task.filePath);
		String srcFilePath = Common.getFileFullPath(localStorePath
				+ task.filePath, task.fileName);
		String destFilePath = Common.getFileFullPath(NornevikList.PHOTO_PATH
				+ task.filePath, task.fileName);
		Common.copyFile(srcFilePath, destFilePath);
		showToast(R.string.progress_download_ok);
		sendBroadcast(new Intent(NornevikList.ACTION_REFRESH));
	}

	@Override
	protected void onDestroy() {
		// Releases the OpenFileUtil singleton's state before the activity itself is torn down.
		OpenFileUtil.getInstance().onDestory();
		super.onDestroy();
	}

	/** 关闭下载框 **/
	@Override
	public void onDownlaodDialogCancel() {
		// Closing the progress dialog cancels with false as the first flag, unlike the (true,
		// true) used in onPause.
		OpenFileUtil.getInstance().cancelDownload(false, true);
	}

}
