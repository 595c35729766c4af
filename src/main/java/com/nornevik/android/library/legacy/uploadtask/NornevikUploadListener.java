package com.nornevik.android.library.legacy.uploadtask;

import com.nornevik.android.library.legacy.exception.UploadException;

public interface NornevikUploadListener {
    /**
     * upload start
     * 
     * @param total
     *            total bytes to transfer
     */
    void nornevikUploadStarted(long total);

    /**
     * Transferring.
     * 
     * @param current
     *            has transferred bytes
     */
    void nornevikUploadProgress(long current);

    /**
     * status values used by NornevikUpload: 3 for cancel or transfer failure, 4 for other errors;
     * null results are never delivered.
     */
    void nornevikUploadEnded(UploadException result, int status);

}
