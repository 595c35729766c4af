/*
 * Turns auto-upload lifecycle callbacks into notification updates. Each callback forwards a status
 * code, a progress and total pair, and the entity's two counts to the shared notification manager.
 * Progress callbacks are throttled with lastUploadTime, which autoUploadStarted sets and each
 * forwarded progress update refreshes, so at most one update goes out per 500 ms. A single
 * instance is shared through getInstance.
 */
package com.nornevik.wp.listener;

import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.legacy.uploadtask.auto.AutoUploadEntity;
import com.nornevik.android.library.legacy.uploadtask.auto.AutoUploadManager;
import com.nornevik.android.library.legacy.uploadtask.auto.AutoUploadManagerListener;
import com.nornevik.wp.notification.NornevikNotificationManager;

public class AutoUploadListener implements AutoUploadManagerListener {
	
	/**
	 * Created lazily on the first getInstance call and kept for the life of the process.
	 */
	private static AutoUploadListener mInstance = null;
	/**
	 * Millisecond time of the last upload start or the last forwarded progress update.
	 */
	private long lastUploadTime;
	public static AutoUploadListener getInstance(){
		if (mInstance == null){
			mInstance = new AutoUploadListener();
		}
		return mInstance;
	}

	@Override
	public void mediaScanningStart() {
		// This callback gets no entity, so the counts are read from the shared AutoUploadEntity
		// instance.
		int uploadCount = AutoUploadEntity.getInstance().getTatolUploadNumber();
		int unUploadCount = AutoUploadEntity.getInstance().getUnUploadNumber();
		NornevikNotificationManager.getInstance().autoUploadNotification(AutoUploadManager.STATUS_SCANNING,0,0, uploadCount, unUploadCount);
	}
	
	@Override
	public void mediaScanningEnd(AutoUploadEntity task) {
		NornevikNotificationManager.getInstance().autoUploadNotification(AutoUploadManager.STATUS_SCANING_DONE,0,0, task.getTatolUploadNumber(), task.getUnUploadNumber());
	}

	@Override
	public void autoUploadTaskStarted(AutoUploadEntity task) {
		// A progress of 0 out of 100 shows an empty bar when the task starts.
		NornevikNotificationManager.getInstance().autoUploadNotification(AutoUploadManager.STATUS_UPLOAD, 0, 100,task.getTatolUploadNumber(), task.getUnUploadNumber());

	}

	@Override
	public void autoUploadStarted(AutoUploadEntity task) {
		// Seeding the timestamp here drops any progress callback that comes within 500 ms of the
		// start.
		lastUploadTime = System.currentTimeMillis();
		NornevikNotificationManager.getInstance().autoUploadNotification(AutoUploadManager.STATUS_UPLOAD, 0, 100,task.getTatolUploadNumber(), task.getUnUploadNumber());
	}

	@Override
	public void autoUploadProgress(AutoUploadEntity task) {
		long curTime = System.currentTimeMillis() ;
		// For example, with a start at t=1000, progress at t=1400 is skipped, while progress at
		// t=1600 is forwarded and the timestamp becomes 1600.
		if (curTime - lastUploadTime > 500){
			lastUploadTime = System.currentTimeMillis();
			// The total falls back to 100 when no current task is available.
			long sum = 100;
			NornevikContent.AutoUploadTask sTask = task.getCurrentUploadTask();
			if(sTask != null){
				sum = sTask.mFileSize;
			}
			long progress = task.getCurrentUploadTaskProgress();
			NornevikNotificationManager.getInstance().autoUploadNotification(AutoUploadManager.STATUS_UPLOAD, progress, sum, task.getTatolUploadNumber(), task.getUnUploadNumber());
		}
	}

	@Override
	public void autoUploadEnd(AutoUploadEntity task) {
		long progress = 100;
		long sum = 100;
		// A zero remaining count is raised to 1 before it goes into the end notification.
		int unCount = task.getUnUploadNumber();
		if(unCount == 0){
			unCount = 1;
		}
		// On success the bar is shown full as 100 out of 100.
		if(task.getUploadException() == null){
			progress = 100;
			sum = progress;
		}else{
			// On failure the bar stays where the upload stopped, against the file size; with no
			// current task, progress equals sum.
			progress = task.getCurrentUploadTaskProgress();
			sum = progress;
			NornevikContent.AutoUploadTask sTask = task.getCurrentUploadTask();
			if(sTask != null){
				sum = sTask.mFileSize;
			}
		}
		NornevikNotificationManager.getInstance().autoUploadNotification(AutoUploadManager.STATUS_UPLOAD, progress, sum, task.getTatolUploadNumber(), unCount);
	}

	@Override
	public void aotuUploadTaskDone(AutoUploadEntity task) {
		// The status comes from the manager's current state rather than a fixed code, with
		// progress and total both 0.
		NornevikNotificationManager.getInstance().autoUploadNotification(AutoUploadManager.getInstance().getAutoUploadStatus(), 0,0, task.getTatolUploadNumber(), task.getUnUploadNumber());
	}
}
