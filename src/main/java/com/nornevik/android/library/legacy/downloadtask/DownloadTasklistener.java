package com.nornevik.android.library.legacy.downloadtask;

import com.nornevik.android.library.legacy.exception.DownloadException;
import com.nornevik.android.library.legacy.provider.NornevikContent;

public interface DownloadTasklistener {
    void downloadTaskDone(int i, int j, boolean status);
	void downloadStarted(NornevikContent.Task task, int threadIndex, int connectionIndex, long lastIndex);
	void startConnecting(NornevikContent.Task task, int threadIndex, int connectionIndex);
	void endConnecting(NornevikContent.Task localContent, int threadIndex, int connectionIndex, DownloadException e);
	void downloadProgress(NornevikContent.Task task, int threadIndex, int connectionIndex, long downloadIndex);
	void downloadEnded(NornevikContent.Task task, int threadIndex, int i);
	void refreshUI();
}
