package com.nornevik.lib.exception;

import com.nornevik.lib.entity.NornevikType;

/**
 * Carries an int type code instead of a subclass per failure; callers switch on
 * getExceptionType().
 */
public class MessagingException extends Exception {

    public static final int UNSPECIFIED_EXCEPTION = 0;
    public static final int IOERROR = 1;
    public static final int GENERAL_SECURITY = 2;
    /**
     * These int codes reuse the names of exception classes; inside this class the bare names mean
     * the ints.
     */
    public static final int NornevikCredentialsException = 3;
    public static final int NornevikParseException = 4;
    public static final int JSONException = 5;
    public static final int NornevikException = 6;
    public static final int ErrorNo = 7;
    public static final int DBERROR = 8;
    public static final int STATE_ERROR = 9;
    public static final int NETERROR = 10;

    /**
     * Indicates that there was no specific exception to report.
     */
    public static final int NO_ERROR = -1;
    /**
     * The type of this exception as defined above.
     */
    protected int mExceptionType;
    private static final long serialVersionUID = 1L;
    protected NornevikType mkanboxType;
    /**
     * Meaningful only when the type is STATE_ERROR, as set through setState.
     */
    protected int mStateNo;

    /**
     * The type defaults to 0, the same as UNSPECIFIED_EXCEPTION, and the NornevikType stays null.
     */
    public MessagingException() {
    }

    public MessagingException(String msg) {
        super(msg);
        mExceptionType = UNSPECIFIED_EXCEPTION;
    }

    public MessagingException(String msg, Throwable throwable) {
        super(msg, throwable);
        mExceptionType = UNSPECIFIED_EXCEPTION;
    }

    public MessagingException(int exceptionType) {
        mExceptionType = exceptionType;
    }

    /**
     * The type is fixed to ErrorNo, and the given NornevikType is kept for getNornevikType().
     */
    public MessagingException(NornevikType kanboxworkerType) {
        mExceptionType = ErrorNo;
        mkanboxType = kanboxworkerType;
    }

    public MessagingException(int exceptionType, String message) {
        super(message);
        mExceptionType = exceptionType;
    }

    /**
     * Overwrites any earlier type with STATE_ERROR and returns this, so it can be chained into a
     * throw.
     */
    public MessagingException setState(int stateNo) {
        mExceptionType = STATE_ERROR;
        mStateNo = stateNo;
        return this;
    }

    /**
     * Retrieve the type of this exception as defined above.
     *
     * @return The exception type.
     */
    public int getExceptionType() {
        return mExceptionType;
    }

    public NornevikType getNornevikType() {
        return mkanboxType;
    }

    public int getStateNo() {
        return mStateNo;
    }
}
