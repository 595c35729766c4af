package com.nornevik.android.library.legacy.exception;

/**
 * Unrelated to NornevikException, so Nornevik handlers do not catch it.
 */
public class ResumeException extends Exception {

    private static final long serialVersionUID = 1L;

    public ResumeException(String msg) {
        super(msg);
    }

}
