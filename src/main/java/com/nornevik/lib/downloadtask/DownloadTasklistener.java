/*
 * Declares callbacks that report a download task's lifecycle: connection start and end, with a
 * possible DownloadException, start with total size, progress, end, UI refresh and final
 * completion by id. Note that downloadProgress takes totalIndex before currentIndex, unlike the
 * other methods.
 */
package com.nornevik.lib.downloadtask;

import com.nornevik.lib.exception.DownloadException;
import com.nornevik.lib.provider.NornevikContent;

public interface DownloadTasklistener {

    void downloadStarted(NornevikContent.Task sTask, int currentIndex, int totalIndex,
            long totalsize);

    void startConnecting(NornevikContent.Task sTask, int currentIndex, int totalIndex);

    void endConnecting(NornevikContent.Task sTask, int currentIndex, int totalIndex, DownloadException e);

    void downloadProgress(NornevikContent.Task sTask, int totalIndex, int currentIndex,
            long currentSize);

    void downloadEnded(NornevikContent.Task sTask, int currentIndex, int totalIndex);
    
    void refreshUI();
    
    void downloadTaskDone(int id, int index, boolean result);

}
