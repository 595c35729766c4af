/*
 * Wraps a FileModel with display state: a directory kind, a folder flag and download progress
 * copied from a download task. fromFileModel classifies the model once. mergeData then fills or
 * resets the progress fields, which isDownloading and isDownloaded read through mStatus.
 * LOCAL_DATA_PATH is built once when the class loads, so the app runtime and the user info must be
 * ready before first use.
 */
package com.nornevik.android.library.file.model;

import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.transfer.download.DownloadTaskModel;

public class FilePrestModel {

	public static FilePrestModel fromFileModel(FileModel pFileModel) {
		FilePrestModel fpm = new FilePrestModel();
		if (pFileModel != null) {
			// For a null model none of these branches runs, so dirType stays 0 (DIR_TYPE_FOLDER)
			// while isFolder stays false.
			if (FileModel.FILE == pFileModel.fileType) {
				fpm.dirType = DIR_TYPE_INVALID;
			} else if (pFileModel .shareId != null && !pFileModel.shareId.equals("0")) {
				fpm.dirType = DIR_TYPE_SHARED;
				fpm.isFolder = true;
			} else {
				fpm.dirType = DIR_TYPE_FOLDER;
				fpm.isFolder = true;
			}
		}
		fpm.fileModel = pFileModel;
		return fpm;
	}
	
	public void mergeData(DownloadTaskModel pTask){
		if (pTask != null && pTask.isSameTask(fileModel) && pTask.isRunning()) {
			mProgress = pTask.mProgress;
			mSpeed = pTask.mSpeed;
			mStatus = pTask.mStatus;
			// Size comes from progress times length; for example, progress 0.25 on a 4000-byte
			// file gives 1000.
			downloadedSize = (long)(mProgress * fileModel.fileLength);
		} else {
			// A missing, different or non-running task resets the status to -1, the field's
			// default.
			mStatus = -1;
		}
	}
	
	public boolean isDownloading(){
		// The range is half-open: STATUS_NEW is included and STATUS_COMPLETED is not.
		return (mStatus >= DownloadTaskModel.STATUS_NEW && mStatus < DownloadTaskModel.STATUS_COMPLETED);
	}
	
	public boolean isDownloaded(){
		// The local flag lets a file count as downloaded even when no completed task was merged.
		return mStatus == DownloadTaskModel.STATUS_COMPLETED || isDownloaded;
	}

	public static final String LOCAL_DATA_PATH;

	static {
		// Runs once at class load and joins the runtime cache dir and the user's dir with "/".
		UserInfoPreference userInfoPreference = NornevikAppRuntime.getInstance().getUserInfoPreference();
		LOCAL_DATA_PATH = NornevikAppRuntime.getInstance().localCacheDir + "/" + userInfoPreference.getUserInfo().getUserDir();
	}

	public static final int DIR_TYPE_INVALID = -1;
	public static final int DIR_TYPE_FOLDER = 0;
	public static final int DIR_TYPE_SHARED = 1;
	public static final int DIR_TYPE_BACKUP = 2;
	
	public int dirType;
	public boolean isFolder;
	public boolean isDownloaded = false;
	
	/*download params*/
	public String storePath;
	public long downloadedSize;
	public double mProgress;
	public int mSpeed;
	public int mStatus = -1;
	
	public FileModel fileModel;
	
	@Override
	public String toString() {
		return "FilePrestModel{" +
				"dirType=" + dirType +
				", isFolder=" + isFolder +
				", isDownloaded=" + isDownloaded +
				", fileModel=" + fileModel +
				'}';
	}
	
}
