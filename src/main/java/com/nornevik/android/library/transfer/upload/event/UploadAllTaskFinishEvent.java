/*
 * Declares a marker type that holds no data, so only its type carries meaning.
 */
package com.nornevik.android.library.transfer.upload.event;

public class UploadAllTaskFinishEvent {
    public UploadAllTaskFinishEvent() {
    }
}
