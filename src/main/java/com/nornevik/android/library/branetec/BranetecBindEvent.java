/*
 * Carries the bind result code to EventBus subscribers after a bind attempt.
 */
package com.nornevik.android.library.branetec;

public class BranetecBindEvent {
    public int mResultCode;

    public BranetecBindEvent(int resultCode) {
        mResultCode = resultCode;
    }
}
