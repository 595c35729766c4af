/*
 * Callbacks for an auto-upload run: one task's start, byte progress and end, the start and end of
 * its connection with any UploadException, and the change between having uploads and having none.
 */
package com.nornevik.android.library.legacy.uploadtask.auto;

import com.nornevik.android.library.legacy.exception.UploadException;
import com.nornevik.android.library.legacy.provider.NornevikContent;

public interface AutoUploadListener {
	public void uploadStarted(NornevikContent.AutoUploadTask task);

	public void uploadProgress(NornevikContent.AutoUploadTask task, long uploadedBytes);

	public void uploadEnded(NornevikContent.AutoUploadTask task); 

	public void uploadTaskStarted(); // 系统探测到从无图片上传到有图片上传时
	public void uploadTaskDone(); // 系统探测到从有图片上传到无图片上传时

	public void startConnecting(NornevikContent.AutoUploadTask task);

	public void endConnecting(NornevikContent.AutoUploadTask task, UploadException exception);
}
