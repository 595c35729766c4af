/*
 * parser ignores the reply object and returns itself, so only the inherited error code carries the
 * outcome.
 */
package com.nornevik.android.library.legacy.event;

/**
 * Result of TimelineController.requestVerifyCode; subscribers read only the error code.
 */
public class RequestVerifyCodeEvent extends BaseEvent {
    @Override
    public RequestVerifyCodeEvent parser(Object resultObj) {
        return this;
    }
}
