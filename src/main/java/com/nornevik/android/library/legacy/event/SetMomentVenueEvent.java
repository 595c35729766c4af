/*
 * parser ignores the reply object and derives success from the inherited error code.
 */
package com.nornevik.android.library.legacy.event;

/**
 * Result of TimelineController.setMomentVenue; the native reply carries only the error code.
 */
public class SetMomentVenueEvent extends BaseEvent {

    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    @Override
    public SetMomentVenueEvent parser(Object resultObj) {
        // Only errorCode 0 gives success, read at the moment parser is called.
        success = errorCode == 0;
        return this;
    }
}
