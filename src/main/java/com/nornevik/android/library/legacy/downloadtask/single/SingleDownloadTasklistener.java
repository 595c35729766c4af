/*
 * Callbacks that SingleDownloadTask invokes as its current download connects, starts, progresses
 * and ends; downloadEnded receives the DownloadException, or null when none was reported.
 */
package com.nornevik.android.library.legacy.downloadtask.single;

import com.nornevik.android.library.legacy.downloadtask.NornevikDownload;
import com.nornevik.android.library.legacy.exception.DownloadException;

public interface SingleDownloadTasklistener {

    public void startConnecting(NornevikDownload.DownloadTaskInfo task);

    public void downloadStarted(NornevikDownload.DownloadTaskInfo task);

    public void downloadProgress(NornevikDownload.DownloadTaskInfo task, long progress);

    public void downloadEnded(NornevikDownload.DownloadTaskInfo task, DownloadException e);

}
