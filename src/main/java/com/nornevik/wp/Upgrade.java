/*
 * Drives an in-app upgrade through a chain of dialogs: a prompt built from the stored user info, a
 * progress dialog while a background task downloads the package, and then either an install
 * confirmation or a failure notice. The owning activity's showDialog calls are expected to reach
 * onCreateDialog, and every dialog reports back through this object's onClick and onCancel, which
 * tell dialogs apart by comparing against the saved references. The download task runs off the
 * main thread and reaches the UI only through mHandler messages. One shared instance holds the
 * activity, dialogs and task until onDestory clears it.
 */
package com.nornevik.wp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.controller.NornevikClientHttpApi;
import com.nornevik.android.library.legacy.download.DownloadListener;
import com.nornevik.android.library.legacy.download.HttpDownloader;
import com.nornevik.android.library.legacy.entity.UserInfo;
import com.nornevik.android.library.legacy.util.Const;
import com.nornevik.wp.activity.ActivityMonitor;
import com.nornevik.wp.util.Common;

import java.io.File;
import java.io.FileOutputStream;

public class Upgrade implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
	
	/**
	 * Public dialog ids handed to the activity's showDialog and matched in onCreateDialog.
	 */
	public static final int						DIALOG_HAVE_NEW_VERSION			= 30001;
	public static final int						DIALOG_UPGRADE					= 30002;
	public static final int						DIALOG_DOWNLOAD_PACKAGE_OK		= 30003;
	public static final int						DIALOG_UPGRADE_FAIL				= 30004;
	
	/**
	 * Message codes for mHandler: the two results posted by onPostExecute and the progress updates
	 * posted by sendDownloadMessage.
	 */
	private static final int					HANDLER_DOWNLOAD_UPDATE_PACKAGE_OK			= 1;
	private static final int					HANDLER_DOWNLOAD_UPDATE_PACKAGE_FAIL		= 2;
	private static final int					HANDLER_DOWNLOAD_PROGRESS					= 3;
	
	/**
	 * Shared instance; it keeps the first activity it was given until onDestory sets this back to
	 * null.
	 */
	private static Upgrade						mInstance;
	private Activity							mActivity;
	private AlertDialog							dialog_upgrade;
	private AlertDialog							dialog_download_upgrade_confirm;
	private AlertDialog							dialog_have_new_upgrade;
	private AlertDialog							dialog_download_error;
	
	/**
	 * Copied once from the user info in the constructor; the value 2 selects the obliged flow in
	 * both the prompt and cancelUpgradePrompt.
	 */
	private int									upgradeType;

	private UserInfo							mUserInfo;
	
	private View								upgradeView;
	private ProgressBar							progressUpgrade;
	private TextView							tvUpgradeSpeed;

	/**
	 * The current download task, if any; replaced by each upgrade call and cleared by
	 * cancelUpgrade.
	 */
	private DownloadUpgradePackage				mDownloadUpgradePackage		= null;
	private UpgradeDownloadlistener				mDownloadlistener;

	/**
	 * Creates the instance lazily; a later call with a different activity still returns the
	 * instance bound to the first one.
	 */
	public static Upgrade getInstance(Activity act) {
		if (mInstance == null) {
			mInstance = new Upgrade(act);
		}
		return mInstance;
	}
	
	private Upgrade(Activity act) {
		mActivity = act;
		mDownloadlistener = new UpgradeDownloadlistener();
		// User info is read once here, so the upgrade type, note, URL, MD5 and size stay as they
		// were at construction.
		mUserInfo = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo();
		upgradeType = mUserInfo.getUpgradeType();

		// The progress view is inflated once and reused as the content of every DIALOG_UPGRADE
		// dialog; the task and the handler write into its bar and text.
		upgradeView = LayoutInflater.from(act).inflate(R.layout.upgrade, null);
		progressUpgrade = (ProgressBar) upgradeView.findViewById(R.id.upgrade_progress);
		tvUpgradeSpeed = (TextView) upgradeView.findViewById(R.id.upgrade_progress_text);
	}
	
	/**
	 * Stops any running download before dropping the shared instance, so the next getInstance
	 * builds a fresh one with current user info.
	 */
	public void onDestory() {
		cancelUpgrade();
		mInstance = null;
	}
	
	/**
	 * A task still running is asked to stop before a new one is started, since both would write to
	 * the same package file.
	 */
	public void upgrade() {

		if (mDownloadUpgradePackage != null
				&& mDownloadUpgradePackage.getStatus() == AsyncTask.Status.RUNNING) {
			mDownloadUpgradePackage.cancel(true);
			mDownloadUpgradePackage = null;
		}
		mActivity.showDialog(DIALOG_UPGRADE);
		mDownloadUpgradePackage = new DownloadUpgradePackage();
		mDownloadUpgradePackage.execute();
	}
	
	/**
	 * Saves each built dialog in its field so onClick and onCancel can identify which dialog sent
	 * an event; an unknown id yields null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_HAVE_NEW_VERSION:
			dialog = createUpgradePromptDialog();
			break;
		case DIALOG_UPGRADE:
			dialog = dialog_upgrade = new AlertDialog.Builder(mActivity)
					.setTitle(R.string.title_download_package)
					.setView(upgradeView)
					.setOnCancelListener(this).create();
			break;
		case DIALOG_DOWNLOAD_PACKAGE_OK:
			dialog = dialog_download_upgrade_confirm = new AlertDialog.Builder(mActivity)
					.setTitle(R.string.app_name)
					.setMessage(R.string.confirm_update)
					.setPositiveButton(R.string.dialog_btn_ok, this)
					.setNegativeButton(R.string.dialog_btn_cancel, this)
					.setOnCancelListener(this)
					.create();
			break;
		case DIALOG_UPGRADE_FAIL:
			dialog = dialog_download_error = new AlertDialog.Builder(mActivity)
					.setTitle(R.string.app_name)
					.setMessage(R.string.update_fail)
					.setPositiveButton(R.string.dialog_btn_ok, this)
					.setOnCancelListener(this)
					.create();
			break;
		}
		return dialog;
	}

	private Dialog createUpgradePromptDialog() {
		int titleResId = R.string.title_nornevik_prompt;
		int btnOkTextResId = R.string.btn_upgrade;
		int btnCancelTextResId = R.string.btn_cancel;
		String message = null;
		
		// upgrade type 2 is an obliged upgrade
		if (upgradeType == 2) {
			btnCancelTextResId = R.string.btn_exit_app;
			message = upgradeNoteIsNull() ? mActivity.getString(R.string.message_update_obliged) : mUserInfo.getUpgradeNote();
		} else {
			message = upgradeNoteIsNull() ? mActivity.getString(R.string.message_update_general) : mUserInfo.getUpgradeNote();
		}
		
		return dialog_have_new_upgrade = new AlertDialog.Builder(mActivity)
			.setTitle(titleResId)
			.setMessage(message)
			.setPositiveButton(btnOkTextResId, this)
			.setNegativeButton(btnCancelTextResId, this)
			.setOnCancelListener(this)
			.create();
	}
	
	/**
	 * Treats both null and the empty string as no note, so the stock message is used.
	 */
	private boolean upgradeNoteIsNull() {
		String upgradeNote = mUserInfo.getUpgradeNote();
		return (upgradeNote == null || "".equals(upgradeNote)) ? true : false;
	}
	
	/**
	 * The prompt's positive button starts the download only when the SD card is available,
	 * otherwise just a toast is shown; every decline path ends in cancelUpgradePrompt.
	 */
	public void onClick(DialogInterface dialog, int which) {
		if (dialog == dialog_have_new_upgrade) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				if (Common.isSDCardAvailable()) {
					upgrade();
				} else {
					NorneVikApp.getInstance().getNornevikHandler().sendToastMsg(R.string.sdcard_err);
				}
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				cancelUpgradePrompt();
				break;
			}
		} else if (dialog == dialog_download_upgrade_confirm) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				installUpgradePackage();
			} else {				
				cancelUpgradePrompt();
			}
		} else if (dialog == dialog_download_error) {
			cancelUpgradePrompt();
		}
	}
	
	/**
	 * Cancelling the progress dialog also stops the download; cancelling any dialog then applies
	 * the obliged-upgrade exit rule.
	 */
	public void onCancel(DialogInterface dialog) {
		if (dialog == dialog_upgrade) {
			cancelUpgrade();
		}
		cancelUpgradePrompt();
	}
	
	private void cancelUpgradePrompt() {
		// an obliged upgrade that is not installed closes the app
		if (upgradeType == 2) {
			ActivityMonitor.getInstance().finishActivity();
		}
	}

	/**
	 * Acts only on a task in RUNNING state; cancelTask sets the flag that onPostExecute checks, so
	 * no result dialog follows a user cancel.
	 */
	public void cancelUpgrade() {
		if (mDownloadUpgradePackage != null
				&& mDownloadUpgradePackage.getStatus() == AsyncTask.Status.RUNNING) {
			showToast(R.string.message_download_package_fail);
			mDownloadUpgradePackage.cancelTask();
			mDownloadUpgradePackage = null;
		}
	}

	/**
	 * Opens the package at Const.UPDATE_PATH with Common.openFile; a missing file shows the
	 * failure dialog instead.
	 */
	private void installUpgradePackage() {
		if (!Common.isSDCardAvailable()) {
			showToast(R.string.sdcard_err);
			return;
		} else {
			String upgradePath = Const.UPDATE_PATH;
			File installFile = new File(upgradePath);
			if (!installFile.exists()) {
				mActivity.showDialog(DIALOG_UPGRADE_FAIL);
				return;
			} else {
				Common.openFile(upgradePath, mActivity);
				cancelUpgradePrompt();
			}
		}
	}
	
	private void sendDownloadMessage(String downloadHint, int progress) {
		// Drops any queued progress message first so only the newest waits: after quick calls at
		// 10, 20 and 30 percent, only the 30 percent message may still be pending.
		mHandler.removeMessages(HANDLER_DOWNLOAD_PROGRESS);
		Message msg = Message.obtain();
		msg.what = HANDLER_DOWNLOAD_PROGRESS;
		Bundle sdata = new Bundle();
		sdata.putInt("progress", progress);
		sdata.putString("downloadHint", downloadHint);
		msg.setData(sdata);
		mHandler.sendMessage(msg);
	}

	/**
	 * Download upgrade package Task
	 * 
	 */
	class DownloadUpgradePackage extends AsyncTask<String, Integer, String> {

		/**
		 * Set for each attempt so cancelTask can stop the transfer currently in progress.
		 */
		private HttpDownloader		mHttpDownloader;
		/**
		 * Set by cancelTask; checked before each attempt and in onPostExecute.
		 */
		private boolean				mCancel	= false;

		@Override
		protected String doInBackground(String... params) {
			try {

				File file = new File(Const.UPDATE_DIR);
				if (!file.exists()) {
					file.mkdirs();
				}

				File upgradeFile = new File(Const.UPDATE_PATH);
				// An existing file whose MD5 matches the expected value is reused without a new
				// download.
				if (upgradeFile.exists()) { // check file md5
					String md5 = Common.getFileMD5(upgradeFile);
					if (md5 != null && md5.equals(mUserInfo.getUpgradeMd5())) {
						// is not broken file
						mDownloadlistener.downloadProgress(100, 0);
						return "ok";
					} else {
						// delete broken file
						upgradeFile.delete();
					}
				}

				progressUpgrade.setMax(100);
				sendDownloadMessage(mActivity.getResources().getString(R.string.status_connecting), 0);

				// Up to three attempts: each downloads into the same file and keeps it only when
				// its MD5 matches, otherwise deletes it and waits one second; three mismatches
				// return "err".
				for (int i = 0; i < 3; i++) {
					if (mCancel) {
						return "err";
					}
					mHttpDownloader = NornevikClientHttpApi.getInstance().downloadFile(
							mUserInfo.getUpgradeDownloadUrl(), mDownloadlistener);

					FileOutputStream fos = new FileOutputStream(upgradeFile);
					mHttpDownloader.download(fos);

					String md5 = Common.getFileMD5(upgradeFile);
					if (md5 != null && md5.equals(mUserInfo.getUpgradeMd5())) {
						return "ok"; // is not broken file
					} else {
						if (upgradeFile.exists()) {
							upgradeFile.delete(); // delete broken file
						}
					}
					Thread.sleep(1000);
				}
				return "err";
			} catch (Exception err) {
				err.printStackTrace();
				return "err";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (!mCancel) {
				if (result.equals("ok"))
					mHandler.sendEmptyMessage(HANDLER_DOWNLOAD_UPDATE_PACKAGE_OK);
				else
					mHandler.sendEmptyMessage(HANDLER_DOWNLOAD_UPDATE_PACKAGE_FAIL);
			}
		}

		protected void cancelTask() {
			mCancel = true;
			if (mHttpDownloader != null) {
				mHttpDownloader.cancel();
			}
			super.cancel(true);
		}
	}

	/**
	 * Download listener
	 * 
	 */
	class UpgradeDownloadlistener implements DownloadListener {

		long	downloadCount	= 0;

		@Override
		public void downloadStarted(long totalSize) {
			downloadCount = 0;
			sendDownloadMessage(mActivity.getResources().getString(R.string.status_transport), 0);
		}

		@Override
		public void downloadProgress(long size, int rateKBPerSec) {
			downloadCount = size;
			int totalCount = mUserInfo.getUpgradeFileSize() == 0 ? 0 : (int) (100
					* downloadCount / mUserInfo.getUpgradeFileSize());
			StringBuilder sb = new StringBuilder();
			sb.append(totalCount).append("%  ").append(Common.parseFileSize(downloadCount))
					.append("/").append(Common.parseFileSize(mUserInfo.getUpgradeFileSize()));

			sendDownloadMessage(sb.toString(), totalCount);
		}

		@Override
		public void downloadEnded() {
			// Marks the transfer as finished by filling the bar to 100 with the status_mapping
			// text.
			sendDownloadMessage(mActivity.getResources().getString(R.string.status_mapping), 100);
		}
	}
	
	/**
	 * Both result codes dismiss the progress dialog before showing the next one; progress messages
	 * update the shared view's text and bar.
	 */
	protected Handler	mHandler	= new Handler() {
										@Override
										public void handleMessage(Message msg) {
											switch (msg.what) {
											case HANDLER_DOWNLOAD_UPDATE_PACKAGE_OK:
												if (dialog_upgrade != null) {
													dialog_upgrade.dismiss();
												}
												mActivity.showDialog(DIALOG_DOWNLOAD_PACKAGE_OK);
												break;
											case HANDLER_DOWNLOAD_UPDATE_PACKAGE_FAIL:
												if (dialog_upgrade != null) {
													dialog_upgrade.dismiss();
												}
												mActivity.showDialog(DIALOG_UPGRADE_FAIL);
												break;
											case HANDLER_DOWNLOAD_PROGRESS:
												String msgText = msg.getData().getString("downloadHint");
												int msgProgress = msg.getData().getInt("progress");
												tvUpgradeSpeed.setText(msgText);
												progressUpgrade.setProgress(msgProgress);
												break;
											}
										}
									};

	/**
	 * Routes the toast through the application's handler rather than showing it here.
	 */
	private void showToast(int id) {
		Nornevik.getInstance().getNornevikHandler().sendToastMsg(id);
	}

}
