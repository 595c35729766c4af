/*
 * Maps the inherited error code to a success flag when parser runs; the reply object is unused.
 */
package com.nornevik.android.library.legacy.event;

/**
 * Result of TimelineController.setPhotoHidden; the native reply carries only the error code.
 */
public class SetPhotoHiddenEvent extends BaseEvent {

    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    @Override
    public SetPhotoHiddenEvent parser(Object resultObj) {
        // Success means errorCode 0, and it is computed once, at the moment parser is called.
        success = errorCode == 0;
        return this;
    }
}
