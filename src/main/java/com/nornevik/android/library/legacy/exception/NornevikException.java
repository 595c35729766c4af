package com.nornevik.android.library.legacy.exception;

/**
 * Checked base for the Nornevik exceptions; it carries only a message.
 */
public class NornevikException extends Exception {

    private static final long serialVersionUID = 1L;

    public NornevikException(String exceptionMessage) {
        super(exceptionMessage);
    }
}
