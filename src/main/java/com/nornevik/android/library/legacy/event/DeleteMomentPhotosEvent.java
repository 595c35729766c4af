/*
 * Turns the inherited error code into a success flag when parser runs; the reply object itself is
 * ignored.
 */
package com.nornevik.android.library.legacy.event;

/**
 * Result of TimelineController.deleteMomentPhotos; the native reply carries only the error code.
 */
public class DeleteMomentPhotosEvent extends BaseEvent {

    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    @Override
    public DeleteMomentPhotosEvent parser(Object resultObj) {
        // Success is fixed at this moment, so a later change to errorCode does not update it.
        success = errorCode == 0;
        return this;
    }
}
