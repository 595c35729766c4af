/*
 * Checked exception that carries an integer category in mExceptionType, plus an optional
 * NornevikType payload and a state number. Each constructor picks the category. The message-only
 * forms use UNSPECIFIED_EXCEPTION, the NornevikType form uses ErrorNo, and the int forms store
 * whatever code they are given. setState is called after construction and overwrites the category
 * with STATE_ERROR.
 */
package com.nornevik.android.library.legacy.exception;

import com.nornevik.android.library.legacy.entity.NornevikType;

public class MessagingException extends Exception {

    private static final long serialVersionUID = 1L;
    /**
     * Category codes kept in mExceptionType. The int constructors do not validate, so a value
     * outside this list passes through unchanged.
     */
    public static final int UNSPECIFIED_EXCEPTION = 0;
    public static final int IOERROR = 1;
    public static final int GENERAL_SECURITY = 2;
    public static final int NornevikCredentialsException = 3;
    public static final int NornevikParseException = 4;
    public static final int JSONException = 5;
    public static final int NornevikException = 6;
    public static final int ErrorNo = 7;
    public static final int DBERROR = 8;
    public static final int STATE_ERROR = 9;
    public static final int NETERROR = 10;
    public static final int NO_ERROR = -1;
    protected int mExceptionType;
    protected NornevikType mkanboxType = null;
    /**
     * Stays 0 unless setState is called, so read it only when getExceptionType() returns
     * STATE_ERROR.
     */
    protected int mStateNo;

    /**
     * Leaves mExceptionType at its int default of 0, which equals UNSPECIFIED_EXCEPTION.
     */
    public MessagingException() {
    }

    public MessagingException(String message) {
        super(message);
        mExceptionType = UNSPECIFIED_EXCEPTION;
    }

    public MessagingException(String message, Throwable cause) {
        super(message, cause);
        mExceptionType = UNSPECIFIED_EXCEPTION;
    }

    public MessagingException(int exceptiontype) {
        mExceptionType = exceptiontype;
    }

    /**
     * An error carried as a NornevikType is always tagged ErrorNo.
     */
    public MessagingException(NornevikType kType) {
        mExceptionType = ErrorNo;
        mkanboxType = kType;
    }

    public MessagingException(int exceptiontype, String message) {
        super(message);
        mExceptionType = exceptiontype;
    }

    /**
     * Returns this so it can be chained. For example, new MessagingException(IOERROR).setState(3)
     * ends with type 9 and state 3, and the IOERROR code is lost.
     */
    public MessagingException setState(int stateno) {
        mExceptionType = STATE_ERROR;
        mStateNo = stateno;
        return this;
    }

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
