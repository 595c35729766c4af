/*
 * Wraps an Android Context and declares download operations keyed by cloud path and local path,
 * with the transfer type fixed to DOWNLOAD. create builds a second DownloadManager around the
 * given context, stores it on this object and also replaces this object's context. getInstance
 * returns whatever create last stored, or null before create has run.
 */
package com.nornevik.cloud.platform_jni.download;

import android.content.Context;

import com.nornevik.sdk.NornevikTransferAPIDelegate;
import com.nornevik.sdk.NornevikTransferNativeAPI;

public class DownloadManager {

	public static final NornevikTransferNativeAPI.TransferType TRANSFER_TYPE = NornevikTransferNativeAPI.TransferType.DOWNLOAD;

	private DownloadManager sInstance;
	private Context mAppContext;

	public DownloadManager(Context context) {
		mAppContext = context;
	}

	public synchronized DownloadManager getInstance() {
		return sInstance;
	}

	public void create(Context appContext) {
		sInstance = new DownloadManager(appContext);
		mAppContext = appContext;
	}

	public void addDownloadTask(String cloudPath, String localPath, long totalBytes, NornevikTransferAPIDelegate delegate) {

	}

	public void saveDownliadingTasks() {

	}

	public void retoreDownloadingTask() {

	}

	public void pauseTask(String cloudPath, String localPath) {

	}

	public void resumeTask(String cloudPath, String localPath) {

	}

	public void cancelTask(String cloudPath, String localPath) {

	}

	public void pauseAll() {

	}
	
	public void resumeAll() {

	}
	
	public void cancelAll() {

	}

}
