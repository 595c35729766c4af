/*
 * Carries one UploadTaskModel reference, stored as given in a public, mutable field, so readers
 * see the caller's object itself.
 */
package com.nornevik.android.library.transfer.upload.event;

import com.nornevik.android.library.transfer.upload.UploadTaskModel;

public class UploadStateChangeEvent {
    public UploadTaskModel task;

    public UploadStateChangeEvent(UploadTaskModel task) {
        this.task = task;
    }
}
