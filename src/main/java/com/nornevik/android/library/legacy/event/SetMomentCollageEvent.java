/*
 * parser ignores the reply object and derives success from errorCode alone.
 */
package com.nornevik.android.library.legacy.event;

/**
 * Result of TimelineController.setMomentCollage; the native reply carries only the error code.
 */
public class SetMomentCollageEvent extends BaseEvent {

    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    @Override
    public SetMomentCollageEvent parser(Object resultObj) {
        // Only 0 counts as success, and the flag is computed once here.
        success = errorCode == 0;
        return this;
    }
}
