/*
 * Base type for controller completion events. It holds one success flag, set once in the
 * constructor, that subclasses reuse in their string forms.
 */
package com.nornevik.android.library.controller.common;

public abstract class CommonEvent {

    /** 各个Controller保证在抛出事件时，这个字段有效.*/
    public boolean success;

    public CommonEvent(boolean pSuccess) {
        success = pSuccess;
    }

    @Override
    public String toString() {
        return "CommonEvent{" +
                "success=" + success +
                '}';
    }
}
