/*
 * Base for response events: each subclass's parser reads fields from a result object and stores
 * them, returning this so construction, setErrorCode and parser can be chained.
 */
package com.nornevik.android.library.legacy.event;

public abstract class BaseEvent {

    /**
     * Protected so subclass parsers can test it directly, e.g. errorCode == 0 before reading a
     * result.
     */
    protected int errorCode = ERROR_CODE_DEFAULT;

    public static final int ERROR_CODE_DEFAULT = -99999;

    public static final String KEY_DATA = "DATA";

    public BaseEvent() {
        this(ERROR_CODE_DEFAULT);
    }

    public BaseEvent(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public BaseEvent setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public abstract BaseEvent parser(Object resultObj);

    static void logD(String msg) {
    }


    
    static void logTime(String msg) {

    }
}
