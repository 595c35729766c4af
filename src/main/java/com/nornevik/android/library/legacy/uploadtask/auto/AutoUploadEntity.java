/*
 * Holds, as one shared instance, the auto-upload task in progress with its byte progress and last
 * UploadException. It also keeps running counts and byte sizes of uploaded and pending files,
 * split into image fields for type 1 and video fields for type 2. Callers seed the totals through
 * the setters, name the current task with setCurrentUploadTask, and call upldateUploadProgressSize
 * to move that task's size and count from pending to uploaded. resetProgress clears the current
 * task; onDestory drops the shared instance, so the next getInstance starts from zeroed totals.
 */
package com.nornevik.android.library.legacy.uploadtask.auto;

import com.nornevik.android.library.legacy.exception.UploadException;
import com.nornevik.android.library.legacy.provider.NornevikContent;

public class AutoUploadEntity {
	private NornevikContent.AutoUploadTask	mCurrentUploadTask;
	private long							mCurrentUploadTaskProgress;
	private UploadException					mUploadException;
	private long							mTatolUploadSize;
	private long							mTatolUploadImageSize;
	private long							mTatolUploadVideoSize;
	private int								mTatolUploadNumber;
	private int								mTatolUploadImageNumber;
	private int								mTatolUploadVideoNumber;
	private long							mUnUploadSize;
	private long							mUnUploadImageSize;
	private long							mUnUploadVideoSize;
	private int								mUnUploadNumber;
	private int								mUnUploadImageNumber;
	private int								mUnUploadVideoNumber;
	/**
	 * True from the moment setCurrentUploadTask names a new task until the first
	 * upldateUploadProgressSize that accounts for it.
	 */
	private boolean							mupdateProgress;
	private static AutoUploadEntity			mInstance;

	/**
	 * With no current task, these getters fall back to type 1, a size of 0 or null.
	 */
	public int getMimiType() {
		return mCurrentUploadTask == null ? 1 : mCurrentUploadTask.mMimiType;
	}
	public String getGcid(){
		return 	mCurrentUploadTask == null ? null : mCurrentUploadTask.gcid;
	}
	public String getDjangoId(){
		return 	mCurrentUploadTask == null ? null : mCurrentUploadTask.djangoId;
	}
	public String getFilePath() {
		return mCurrentUploadTask == null ? null : mCurrentUploadTask.mFilePath;
	}

	public long getFileSize() {
		return mCurrentUploadTask == null ? 0 : mCurrentUploadTask.mFileSize;
	}
	public String getFileName(){
		return 	mCurrentUploadTask == null ? null : mCurrentUploadTask.mFileName;
	}
	synchronized public static AutoUploadEntity getInstance() {
		if (mInstance == null) {
			mInstance = new AutoUploadEntity();
		}
		return mInstance;
	}

	private AutoUploadEntity() {
	}

	/**
	 * Only the static reference is cleared: an instance already held elsewhere keeps its values,
	 * while getInstance will build a new one with every count at 0.
	 */
	public void onDestory() {
		mInstance = null;
	}

	/**
	 * Sizes and counts move from pending to uploaded only once per task,
	 * because the flag set by setCurrentUploadTask is cleared here.
	 */
	public synchronized void upldateUploadProgressSize() {
		if (mCurrentUploadTask != null && mupdateProgress) {
			mTatolUploadSize += mCurrentUploadTask.mFileSize;
			mUnUploadSize -= mCurrentUploadTask.mFileSize;
			// Types other than 1 and 2 change only the overall totals, not the image or video
			// fields. For example, a 10 MB type-2 file with 50 MB pending leaves 40 MB pending and
			// adds 10 MB to the video total.
			if (mCurrentUploadTask.mMimiType == 1) {
				mUnUploadImageSize -= mCurrentUploadTask.mFileSize;
				mTatolUploadImageSize += mCurrentUploadTask.mFileSize;
			}
			else if (mCurrentUploadTask.mMimiType == 2) {
				mUnUploadVideoSize -= mCurrentUploadTask.mFileSize;
				mTatolUploadVideoSize += mCurrentUploadTask.mFileSize;
			}
			if (mupdateProgress) {
				mupdateProgress = false;
				mTatolUploadNumber++;
				mUnUploadNumber--;
				if (mCurrentUploadTask.mMimiType == 1) {
					mUnUploadImageNumber--;
					mTatolUploadImageNumber++;
				}
				else if (mCurrentUploadTask.mMimiType == 2) {
					mUnUploadVideoNumber--;
					mTatolUploadVideoNumber++;
				}
			}
		}
	}

	public synchronized void resetProgress() {
		mUploadException = null;
		// After this, setCurrentUploadTask treats any non-null task as new, including one with the
		// same id.
		mCurrentUploadTask = null;
		mCurrentUploadTaskProgress = 0;
	}

	public synchronized void setUploadException(UploadException result) {
		mUploadException = result;
	}

	public synchronized void setCurrentUploadTask(NornevikContent.AutoUploadTask task) {
		// A null task is ignored, and a task whose mId matches the current one keeps the existing
		// object and flag. Setting task 7 twice arms counting once; setting task 8 afterwards arms
		// it again.
		if (task != null && (mCurrentUploadTask == null || mCurrentUploadTask.mId != task.mId)) {
			mCurrentUploadTask = task;
			mupdateProgress = true;
		}
	}

	public synchronized void setCurrentUploadTaskProgress(long progress) {
		mCurrentUploadTaskProgress = progress;
	}

	public UploadException getUploadException() {
		return mUploadException;
	}

	public NornevikContent.AutoUploadTask getCurrentUploadTask() {
		return mCurrentUploadTask;
	}

	public long getCurrentUploadTaskProgress() {
		return mCurrentUploadTaskProgress;
	}

	/**
	 * The total and pending setters overwrite the counters outright; they seed the values that
	 * upldateUploadProgressSize later adjusts.
	 */
	public synchronized void setTatolUploadNumber(int number) {
		mTatolUploadNumber = number;
	}
	public synchronized void setTatolUploadImageNumber(int number) {
		mTatolUploadImageNumber = number;
	}
	public synchronized void setTatolUploadVideoNumber(int number) {
		mTatolUploadVideoNumber = number;
	}
	public synchronized void setTatolUploadSize(long size) {
		mTatolUploadSize = size;
	}
	public synchronized void setTatolUploadImageSize(long size) {
		mTatolUploadImageSize = size;
	}
	public synchronized void setTatolUploadVideoSize(long size) {
		mTatolUploadVideoSize = size;
	}

	public int getTatolUploadNumber() {
		return mTatolUploadNumber ;
	}
	public int getTatolUploadImageNumber() {
		return mTatolUploadImageNumber ;
	}
	public int getTatolUploadVideoNumber() {
		return mTatolUploadVideoNumber ;
	}
	public long getTatolUploadSize() {
		return mTatolUploadSize ;
	}
	public long getTatolUploadImageSize() {
		return mTatolUploadImageSize ;
	}
	public long getTatolUploadVideoSize() {
		return mTatolUploadVideoSize ;
	}
	//setUnUpload
	public synchronized void setUnUploadNumber(int number) {
		mUnUploadNumber = number;
	}
	public synchronized void setUnUploadImageNumber(int number) {
		mUnUploadImageNumber = number;
	}
	public synchronized void setUnUploadVideoNumber(int number) {
		mUnUploadVideoNumber = number;
	}
	public synchronized void setUnUploadSize(long size) {
		mUnUploadSize = size;
	}
	public synchronized void setUnUploadImageSize(long size) {
		mUnUploadImageSize = size;
	}
	public synchronized void setUnUploadVideoSize(long size) {
		mUnUploadVideoSize = size;
	}
	//getUnUpload
	public int getUnUploadNumber() {
		return mUnUploadNumber;
	}
	public int getUnUploadImageNumber() {
		return mUnUploadImageNumber;
	}
	public int getUnUploadVideoNumber() {
		return mUnUploadVideoNumber;
	}
	public long getUnUploadSize() {
		return mUnUploadSize;
	}
	public long getUnUploadImageSize() {
		return mUnUploadImageSize;
	}
	public long getUnUploadVideoSize() {
		return mUnUploadVideoSize;
	}
}
