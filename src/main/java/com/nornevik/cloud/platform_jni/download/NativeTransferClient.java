/*
 * Bridges Java calls to the native transfer engine. Every method forwards its arguments to a
 * native method inherited from NornevikTransferNativeAPI, passing the inherited
 * m_nativeNornevikTransferAPIJni handle first so the native side acts on this client's engine.
 * Instances come only from the static create factory, because the constructor is protected.
 * Task-level calls take an int task id, while the All calls take an int transfer type instead.
 */
package com.nornevik.cloud.platform_jni.download;

import android.content.Context;

import com.nornevik.sdk.NornevikTransferAPIDelegate;
import com.nornevik.sdk.NornevikTransferNativeAPI;

public class NativeTransferClient extends NornevikTransferNativeAPI {

	public static NativeTransferClient create(Context context) {
		return new NativeTransferClient(context);
	}

	protected NativeTransferClient(Context context) {
		super(context);
	}

	/**
	 * Returns the long produced by the native add call, with offset and totalSize passed through
	 * unchanged.
	 */
	public long addDownlaodTask(String cloudPath, String localPath, long offset, long totalSize, NornevikTransferAPIDelegate delegate) {
		return nativeAddDownloadTask(m_nativeNornevikTransferAPIJni, cloudPath, localPath, offset, totalSize, delegate);
	}

	public long addUploadTask(String cloudPath, String localPath, NornevikTransferAPIDelegate delegate) {
		return nativeAddUploadTask(m_nativeNornevikTransferAPIJni, cloudPath, localPath, delegate);
	}
	
	public void cancelAll(int type){
		nativeCancelAll(m_nativeNornevikTransferAPIJni, type);
	}
	public void cancelTask(int taskId){
		nativeCancelTask(m_nativeNornevikTransferAPIJni, taskId);
	}
	
	public void pauseAll(int type){
		nativePauseAll(m_nativeNornevikTransferAPIJni, type);
	}
	
	public void pauseTask(int taskId){
		nativePauseTask(m_nativeNornevikTransferAPIJni, taskId);
	}
	
	public void resumeAll(int type){
		nativeResumeAll(m_nativeNornevikTransferAPIJni, type);
	}
	
	public void resumeTask(int taskId){
		nativeResumeTask(m_nativeNornevikTransferAPIJni, taskId);
	}
	
	public Object[] getNativeDoenloadTasks(){
		return nativeReadDownloadTaskFromDB(m_nativeNornevikTransferAPIJni);
	}
	
	public String getResultPath(String cloudPath){
		return nativeGetFilePath(m_nativeNornevikTransferAPIJni, cloudPath);
	}
}
