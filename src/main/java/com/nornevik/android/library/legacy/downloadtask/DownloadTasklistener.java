/*
 * Callback contract for download-task events; each method passes along the totalTask and
 * progressTask counts, and endConnecting also carries a DownloadException.
 */
package com.nornevik.android.library.legacy.downloadtask;

import com.nornevik.android.library.legacy.exception.DownloadException;
import com.nornevik.android.library.legacy.provider.NornevikContent;

public interface DownloadTasklistener {
    void downloadTaskDone(int totalTask, int progressTask, boolean status);
	void downloadStarted(NornevikContent.Task task, int totalTask, int progressTask, long lastIndex);
	void startConnecting(NornevikContent.Task task, int totalTask, int progressTask);
	void endConnecting(NornevikContent.Task localContent, int totalTask, int progressTask, DownloadException e);
	/**
	 * Reports a task's progress as a downloadIndex position.
	 */
	void downloadProgress(NornevikContent.Task task, int totalTask, int progressTask, long downloadIndex);
	void downloadEnded(NornevikContent.Task task, int totalTask, int progressTask);
	void refreshUI();
}
