/*
 * Carries a single int, set by the constructor and kept in a public, mutable field.
 */
package com.nornevik.android.library.transfer.upload.event;

public class UploadRefreshEvent {
    public int size;

    public UploadRefreshEvent(int size) {
        this.size = size;
    }
}
