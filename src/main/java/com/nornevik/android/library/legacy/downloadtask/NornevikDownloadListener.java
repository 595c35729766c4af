package com.nornevik.android.library.legacy.downloadtask;

import com.nornevik.android.library.legacy.exception.DownloadException;

/**
 * 单个文件下载的回调函数
 */
public interface NornevikDownloadListener {

	/**
	 * When the downloading stop
	 * 
	 */
	public void nornevikDownloadEnd(DownloadException taskResult);

	/**
	 * When stop downloading a file,call it
	 * 
	 * @param byteOffset
	 *            the byte offset that already downloaded
	 */
	@Deprecated
	public void nornevikDownloadProgress(long byteOffset);

	/**
	 * 
	 * @param byteOffset
	 *            the byte offset that already downloaded, range from resume
	 *            position to byteOffset
	 * @param rate
	 *            current rate of downloading
	 */
	public void nornevikDownloadProgress(long byteOffset, int rate);

	/**
	 * 获取下载的文件的大小
	 * 
	 * @param size
	 *            所要下载的文件的大小
	 */
	public void nornevikDownloadStart(long size);

}
