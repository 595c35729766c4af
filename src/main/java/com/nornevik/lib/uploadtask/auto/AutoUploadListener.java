/*
 * Callbacks for an auto-upload run: start and end of the whole run, connection start and end per
 * AutoUploadTask with its UploadException, and per-file start, byte progress and end.
 */
package com.nornevik.lib.uploadtask.auto;

import com.nornevik.lib.exception.UploadException;
import com.nornevik.lib.provider.NornevikContent;

public interface AutoUploadListener {
    public void uploadTaskStarted();
    public void uploadTaskDone();
    public void startConnecting(NornevikContent.AutoUploadTask task);
    public void endConnecting(NornevikContent.AutoUploadTask task, UploadException result);

    public void uploadStarted(NornevikContent.AutoUploadTask task);

    public void uploadEnded(NornevikContent.AutoUploadTask task);

    public void uploadProgress(NornevikContent.AutoUploadTask task, long progress);
}
