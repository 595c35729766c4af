/*
 * Shuts down the app's background work on exit: automatic upload, favorites download, and the
 * upload and download tasks, then the shared controller. stopRunningTask runs these steps in a
 * fixed order. It ends by rewriting unfinished rows in the task table to a paused state.
 */
package com.nornevik.wp.util;

import android.content.ContentValues;
import android.content.Context;

import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.controller.NornevikController;
import com.nornevik.android.library.legacy.downloadtask.DownloadTask;
import com.nornevik.android.library.legacy.downloadtask.favorites.FavoritesManager;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.legacy.uploadtask.UploadTask;
import com.nornevik.android.library.legacy.uploadtask.auto.AutoUploadManager;
import com.nornevik.wp.notification.NornevikNotificationManager;

public class ExitAppUtil {

	private static ExitAppUtil mInstance;

	/**
	 * Created on the first call and reused on every later call.
	 */
	public static ExitAppUtil getInstance() {
		if (mInstance == null) {
			mInstance = new ExitAppUtil();
		}
		return mInstance;
	}

	private ExitAppUtil() {
	}

	public void stopRunningTask() {
		stopAutoUpload();
		stopFavorites();
		stopTransferTask();
		NornevikController.getInstance().onDestroy();
	}

	private void stopAutoUpload() {
		AutoUploadManager.getInstance().stopUpload();
		AutoUploadManager.getInstance().onDestroy();
		// The auto-upload notification is cancelled by its id once the upload manager has been
		// stopped and destroyed.
		NornevikNotificationManager.getInstance().cancel(11);// 隐藏自动上传通知
	}

	private void stopFavorites() {
		FavoritesManager.getInstance().stopDownload();
		FavoritesManager.getInstance().onDestroy();
	}

	private void stopTransferTask() {
		UploadTask.getInstance().onDestroy();
		DownloadTask.getInstance().onDestroy();

		Context sContext = NorneVikApp.getInstance().getApplicationContext();
		// 把正在传文件的状态设置为等待
		ContentValues svalue = new ContentValues();
		// Every row whose tstate is below 3 is set to 3, so a row at 1 becomes 3 while rows at 3
		// or above stay unchanged; this update runs only after both tasks are destroyed.
		final int STATUS_PAUSE = 3;
		svalue.put("tstate", STATUS_PAUSE);
		String where = "tstate" + "<?";
		String[] sarray = new String[] { String.valueOf(STATUS_PAUSE) };
		sContext.getContentResolver().update(NornevikContent.Task.CONTENT_URI,
				svalue, where, sarray);
		
	}

}
