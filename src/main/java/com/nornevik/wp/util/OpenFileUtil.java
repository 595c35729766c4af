/*
 * Opens a user's cloud file on the device, downloading it first through the shared single-download
 * task when no verified local copy exists. One shared instance serves either an activity or a
 * Callback as its target, chosen by setDownloadParameter or setDownloadCallback, which also
 * register the download listener. Listener events are turned into messages for MyHandler, which
 * shows, updates and dismisses the progress dialog in handleMessage. When a download ends, the
 * file is opened unless a save-as is pending, and a failure shows a toast chosen by error code. If
 * no installed app can open a file, a recommended app looked up by file extension is offered in a
 * dialog.
 */
package com.nornevik.wp.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.nornevik.android.library.legacy.downloadtask.NornevikDownload;
import com.nornevik.android.library.legacy.downloadtask.favorites.FavoritesManager;
import com.nornevik.android.library.legacy.downloadtask.single.SingleDownloadTask;
import com.nornevik.android.library.legacy.downloadtask.single.SingleDownloadTasklistener;
import com.nornevik.android.library.legacy.exception.DownloadException;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.legacy.util.Const;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.cloud.log.Log;
import com.nornevik.wp.Nornevik;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.ActivityFragmentBase;
import com.nornevik.wp.activity.fragment.dialog.DialogFragmentBase;
import com.nornevik.wp.activity.fragment.dialog.DownloadProgressDialog;
import com.nornevik.wp.view.dialog.NornevikAlertDialogBuilder;

import java.io.File;

/**
 * A single lazily created instance is shared by every caller of getInstance, so its target and
 * flags are shared too.
 */
public class OpenFileUtil {
	private static OpenFileUtil mInstance;
	private ActivityFragmentBase mActivity;
	/**
	 * One listener object is created per instance, so every registration and removal passes this
	 * same object.
	 */
	private MyDownloadListener mDownloadListener = new MyDownloadListener();
	private UserInfoPreference mUserInfoPref = NornevikAppRuntime.getInstance()
	    .getUserInfoPreference();

	/**
	 * Set when the start message is handled and cleared by the cancel message, so update messages
	 * arriving while no dialog is shown are ignored.
	 */
	private DownloadProgressDialog mDownloadProgress;

	/**
	 * Handler's no-argument constructor binds to the looper of the thread that creates this
	 * instance, and handleMessage runs on that thread.
	 */
	private MyHandler mHandler = new MyHandler();
	private String mAppDownloadUrl;
	/**
	 * When true, a successful downloadEnded skips opening the file and resets the flag instead.
	 */
	private boolean mIsSaveAs;
	private Callback mCallback;

	/**
	 * Receives a task whose file already exists locally during saveAs, so the target can copy it
	 * instead of downloading it again.
	 */
	public interface Callback {
		public void copyFile(NornevikDownload.DownloadTaskInfo task);
	}

	public static OpenFileUtil getInstance() {
		if (mInstance == null) {
			mInstance = new OpenFileUtil();
		}
		return mInstance;
	}

	private OpenFileUtil() {

	}

	/**
	 * Targets an activity: the callback is cleared, and getCallback then falls back to casting
	 * this activity to Callback.
	 */
	public synchronized void setDownloadParameter(ActivityFragmentBase activity) {
		mActivity = activity;
		mCallback = null;
		SingleDownloadTask.getInstance().addListener(mDownloadListener);
	}

	/**
	 * With the activity cleared, openLocalFile returns false and no dialogs are shown for this
	 * target.
	 */
	public synchronized void setDownloadCallback(Callback pCallback) {
		mActivity = null;
		mCallback = pCallback;
		SingleDownloadTask.getInstance().addListener(mDownloadListener);
	}

	/**
	 * Both targets are cleared but the listener stays registered, so download events still reach
	 * the handler.
	 */
	public synchronized void clearDownloadParameter() {
		mCallback = null;
		mActivity = null;
	}

	/**
	 * After the listener is removed, download events stop reaching this instance until one of the
	 * setDownload methods registers it again.
	 */
	public void onDestory() {
		mActivity = null;

		SingleDownloadTask.getInstance().removeListener(mDownloadListener);
	}

	/**
	 * The request is posted through the handler, so the dialog is dismissed on the handler's
	 * thread.
	 */
	public synchronized void cancelDownload(boolean dismiss, boolean stopDownload) {
		if (mHandler != null) {
			mHandler.cancelCurrentDownload(dismiss, stopDownload);
		}
	}

	class MyHandler extends Handler {
		private final static int HANDLER_START_DOWNLOAD = 1;
		private final static int HANDLER_UPDATE_DOWNLOAD = 2;
		private final static int HANDLER_CANCEL_DOWNLOAD = 3;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_START_DOWNLOAD:
				// The dialog is shown only to a resumed activity; screen rotation stays locked
				// until the cancel message unlocks it.
				if (mActivity != null && mActivity.checkResumed()) {
					mActivity.setEnabledScreenRotation(false);
					mDownloadProgress = DownloadProgressDialog.newInstance(null,
					    msg.getData().getString("fileName"), null);
					mDownloadProgress.show(mActivity.getSupportFragmentManager(),
					    "downloadProgress");
				}

				break;
			case HANDLER_UPDATE_DOWNLOAD:
				if (mDownloadProgress != null) {
					long totalSize = msg.getData().getLong("totalSize");
					long progressSize = msg.getData().getLong("progressSize");
					int state = msg.getData().getInt("state");
					mDownloadProgress.refreshProgress(totalSize, progressSize, state);
				}
				break;
			case HANDLER_CANCEL_DOWNLOAD:
				// The dialog reference is dropped even when it is not dismissed, so later update
				// messages are ignored.
				if (msg.getData().getBoolean("dismiss") && mDownloadProgress != null) {
					mDownloadProgress.dismiss();
				}
				mDownloadProgress = null;
				if (mActivity != null)
					mActivity.setEnabledScreenRotation(true);
				// downloadEnded passes false here, because the task has already ended; only an
				// outside cancelDownload call can stop it.
				if (msg.getData().getBoolean("stopDownload")) {
					SingleDownloadTask.getInstance().stopDownloadTask();
				}
				break;
			}
		}

		public void showDownloadProgress(String fileName) {
			// Each sender removes its own pending message first, so only the newest request of
			// each kind is queued; three progress updates posted before the handler runs collapse
			// to the last one.
			removeMessages(HANDLER_START_DOWNLOAD);
			Message sMessage = obtainMessage(HANDLER_START_DOWNLOAD);
			sMessage.getData().putString("fileName", fileName);
			sendMessage(sMessage);
		}

		public void updateDownloadProgress(long totalSize, long progressSize, int state) {
			removeMessages(HANDLER_UPDATE_DOWNLOAD);
			Message sMessage = obtainMessage(HANDLER_UPDATE_DOWNLOAD);
			sMessage.getData().putLong("totalSize", totalSize);
			sMessage.getData().putLong("progressSize", progressSize);
			sMessage.getData().putInt("state", state);
			sendMessage(sMessage);
		}

		public synchronized void cancelCurrentDownload(boolean dismiss, boolean stopDownload) {
			removeMessages(HANDLER_CANCEL_DOWNLOAD);
			Message sMessage = obtainMessage(HANDLER_CANCEL_DOWNLOAD);
			sMessage.getData().putBoolean("dismiss", dismiss);
			sMessage.getData().putBoolean("stopDownload", stopDownload);
			sendMessage(sMessage);
		}
	}

	class MyDownloadListener implements SingleDownloadTasklistener {

		@Override
		public void startConnecting(NornevikDownload.DownloadTaskInfo task) {
			Log.info("statistic_time", "SingleDownloadFile startConnecting= "
			    + System.currentTimeMillis());
			// Favorites downloading is paused while the single download runs and restarted in
			// downloadEnded.
			mHandler.showDownloadProgress(task.fileName);
			FavoritesManager.getInstance().stopFavoritesDownload();
		}

		@Override
		public void downloadStarted(NornevikDownload.DownloadTaskInfo task) {
			Log.info("statistic_time", "SingleDownloadFile downloadStarted= "
			    + System.currentTimeMillis());
		}

		@Override
		public void downloadProgress(NornevikDownload.DownloadTaskInfo task, long size) {
			// Every update reports task.fileLength as the total and the fixed state value 2.
			mHandler.updateDownloadProgress(task.fileLength, size, 2);
		}

		@Override
		public void downloadEnded(NornevikDownload.DownloadTaskInfo task, DownloadException result) {
			Log.info("statistic_time", "SingleDownloadFile downloadEnded = "
			    + System.currentTimeMillis());
			// The dialog is dismissed without stopping the task, which has already finished.
			mHandler.cancelCurrentDownload(true, false);
			FavoritesManager.getInstance().startFavoritesTask();
			if (result == null) {
				// The downloaded file goes through the same length and gcid check as openFile
				// before it is opened.
				if (!mIsSaveAs)
					openLocalFile(task.serverPath, task.fileLength, task.gcid);
				else {
					mIsSaveAs = false;
				}
			} else {
				// Codes 3 and 4 map to the out-of-space message, code 1 to the cancel message, and
				// any other code to the generic failure message.
				int shint = R.string.progress_download_fail;
				if (result.getCode() == 4
				    || result.getCode() == 3) {
					shint = R.string.downloadfile_sdcard_no_more_space;
				} else if (result.getCode() == 1) {
					shint = R.string.progress_download_cancle;
				}
				showToast(shint);
			}
		}

	}

	public void saveAs(NornevikDownload.DownloadTaskInfo task, boolean isSaveAs, String destFilePath) {
		if (task != null) {
			mIsSaveAs = isSaveAs;
			// Only existence is checked here, not length or gcid. With a copy present, the flag is
			// reset at once because no download follows; otherwise it stays set until
			// downloadEnded.
			if (fileIsExist(task.fileName)) {
				Callback callback = getCallback();
				if (callback != null) {
					callback.copyFile(task);
				}
				mIsSaveAs = false;
			} else {
				downloadFile(task);
			}
		}
	}

	private Callback getCallback() {
		// The explicit callback wins; otherwise the activity must implement Callback, or the cast
		// throws ClassCastException.
		return mCallback != null ? mCallback : mActivity != null ? (Callback) mActivity : null;
	}

	/**
	 * When no verified local copy opens, the file is downloaded and downloadEnded opens it
	 * afterwards.
	 */
	public void openFile(NornevikDownload.DownloadTaskInfo task) {
		if (task != null) {
			boolean open = openLocalFile(task.serverPath, task.fileLength, task.gcid);
			if (!open) {
				downloadFile(task);
			}
		}
	}

	public boolean fileIsExist(String fileName) {
		String localStorePath = Const.PATH_DIR_ROOT + "/" + mUserInfoPref.getUserInfo().getUserDir();
		String sFileLocalPath = Common.getFileFullPath(localStorePath, fileName);
		File localFile = new File(sFileLocalPath);
		return localFile.exists();
	}

	/**
	 * The existence check and the opened path are both built from Const.PATH_DIR_ROOT.
	 */
	private boolean openLocalFile(String serverPath, long fileLength, String gcid) {
		// Returns true even when no app can open the file, since downloadApp then takes over;
		// returns false when no activity is set.
		if (fileIsExist(serverPath, fileLength, gcid)) {
			String localStorePath = Const.PATH_DIR_ROOT + "/" + mUserInfoPref.getUserInfo().getUserDir();
			String sFileLocalPath = Common.getFileFullPath(localStorePath, serverPath);
			if(mActivity != null) {
				if (Common.canOpenFile(sFileLocalPath, mActivity)) {
					Common.openFile(sFileLocalPath, mActivity);
				} else {
					downloadApp(sFileLocalPath);
				}
				return true;
			}
		}
		return false;
	}

	public boolean openFileImmediate(String filePath) {
		File sFile = new File(filePath);
		// Unlike openLocalFile, no length or gcid check is made; only an empty or missing file is
		// rejected.
		if (sFile.exists() && sFile.length() > 0 && mActivity != null) {
			if (Common.canOpenFile(filePath, mActivity)) {
				return Common.openFile(filePath, mActivity);
			} else {
				downloadApp(filePath);
			}
		}
		return false;
	}

	// No app can open the file: offer a recommended app for its extension, if any
	private void downloadApp(String path) {
		// Lookup chain: file extension to mapping, the mapping's hostId to a recommended app; a
		// miss at either step shows the open-error toast.
		String type = FileType.getFileExt(path);
		NornevikContent.RecommandMapping sMappingInfo = NornevikContent.RecommandMapping.checkRecommandMappingInfo(mActivity, type);
		if (sMappingInfo == null) {
			showToast(R.string.open_file_err);
		} else {
			int hostId = sMappingInfo.hostId;
			NornevikContent.RecommandApp sAppInfo = NornevikContent.RecommandApp.checkRecommandAppInfo(mActivity, hostId);
			if (sAppInfo == null) {
				showToast(R.string.open_file_err);
			} else {
				mAppDownloadUrl = sAppInfo.downUrl;
				showRecommandDialog(sAppInfo);
			}
		}
	}

	public void downloadFile(NornevikDownload.DownloadTaskInfo taskInfo) {
		SingleDownloadTask.getInstance().downloadFile(taskInfo);
	}

	private boolean fileIsExist(String serverPath, long fileLength, String gcid) {
		boolean isExist = false;
		String localStorePath = Const.PATH_DIR_ROOT + "/" + mUserInfoPref.getUserInfo().getUserDir();
		String sFileLocalPath = Common.getFileFullPath(localStorePath, serverPath);
		File sFile = new File(sFileLocalPath);
		try {
			// A copy counts only if its length equals the expected length and Common.getFileMCID
			// matches gcid ignoring case; a 1000-byte file where 1024 bytes are expected fails,
			// and openFile downloads it again. Any exception also counts as missing.
			if (sFile.exists() && sFile.length() == fileLength) {
				String currGcid = Common.getFileMCID(sFile);
				if (gcid != null && currGcid != null
						&& gcid.toLowerCase().equals(currGcid.toLowerCase())) {
					isExist = true;
				}
			}
		} catch (Exception e) {
		}
		return isExist;
	}

	/**
	 * Toasts go through the app-wide handler rather than the current activity.
	 */
	private void showToast(int stringId) {
		Nornevik.getInstance().getNornevikHandler().sendToastMsg(stringId);
	}

	/**
	 * Shows a recommended app's name and, on confirmation, opens its download URL; arguments are
	 * kept in a field so they survive recreation.
	 */
	public static class RecommandAppInfoDialog extends DialogFragmentBase
			implements
				DialogInterface.OnClickListener {

		private Bundle args;

		public static RecommandAppInfoDialog newInstance(String appName, String appInfo,
		    String downloadUrl) {
			RecommandAppInfoDialog dialog = new RecommandAppInfoDialog();
			Bundle sBundle = new Bundle();
			sBundle.putString("appName", appName);
			sBundle.putString("appInfo", appInfo);
			sBundle.putString("downloadUrl", downloadUrl);
			dialog.setArguments(sBundle);
			return dialog;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			// After recreation the arguments come from the saved state, which onSaveInstanceState
			// filled with the same bundle.
			if (savedInstanceState == null) {
				args = getArguments();
			} else {
				args = savedInstanceState;
			}
			super.onCreate(savedInstanceState);
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			outState.putAll(args);
			super.onSaveInstanceState(outState);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			NornevikAlertDialogBuilder sBuilder = new NornevikAlertDialogBuilder(getActivity());
			sBuilder.setTitle(R.string.title_dialog_download);
			sBuilder.setMessage(args.getString("appName"));
			sBuilder.setPositiveButton(R.string.btn_download, this);
			sBuilder.setNegativeButton(R.string.btn_cancel, this);

			return sBuilder.create();
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only the positive button opens the URL; the negative button does nothing beyond the
			// dialog's own dismissal.
			if (which == DialogInterface.BUTTON_POSITIVE) {
				Common.openUrl(getActivity(), args.getString("downloadUrl"));
			}
		}

	}

	/**
	 * Nothing is shown unless an activity is set and resumed.
	 */
	void showRecommandDialog(NornevikContent.RecommandApp sAppInfo) {
		if (mActivity != null && mActivity.checkResumed()) {
			RecommandAppInfoDialog sDialog = RecommandAppInfoDialog.newInstance(sAppInfo.appName,
					sAppInfo.appInfo, sAppInfo.downUrl);
			sDialog.show(mActivity.getSupportFragmentManager(), null);
		}
	}

}
