package com.nornevik.android.library.legacy.downloadthumbnail;

/**
 * 缩略图下载结果的监听接口
 */
public interface ThumbnailDownloadListener {

	/**
	 * 缩略图下载结束后，通过此方法回调
	 * @param success      返回状态
	 * @param iconloaderkey 加载缩略图返回的key
	 */
	public void DownloadThmbnail(boolean success, String iconloaderkey);
	
}
