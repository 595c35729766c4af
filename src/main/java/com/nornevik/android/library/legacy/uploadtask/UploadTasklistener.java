/*
 * Callbacks that UploadTask sends to each registered listener, in phase order, each with the
 * current task, the total task count and the count of tasks in progress, as they were when it was
 * sent.
 */
package com.nornevik.android.library.legacy.uploadtask;

import com.nornevik.android.library.legacy.exception.UploadException;
import com.nornevik.android.library.legacy.provider.NornevikContent;

/**
 * the listener for the upload task
 */
public interface UploadTasklistener {
    public void startConnecting(NornevikContent.Task currTask, int totalTask, int progressTask);

    /**
     * totalSize comes from the upload's start callback.
     */
    public void uploadStarted(NornevikContent.Task currTask, int totalTask, int progressTask,
                                                      long totalSize);

    public void uploadProgress(NornevikContent.Task currTask, int totalTask, int progressTask,
                                                       long downSize);

    public void uploadEnded(NornevikContent.Task currTask, int totalTask, int progressTask);

    public void uploadCommit(NornevikContent.Task currTask, int totalTask, int progressTask);

    public void endConnecting(NornevikContent.Task currTask, int totalTask, int progressTask,
                                                      UploadException e);

    /**
     * success is the result of the last endConnecting before the chain ran out of tasks.
     */
    public void uploadTaskDone(int totalTask, int progressTask,
                                                       boolean success);

    public void refreshUI();
}
