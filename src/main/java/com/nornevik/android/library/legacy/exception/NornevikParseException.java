package com.nornevik.android.library.legacy.exception;

/**
 * Signals a parse failure; NornevikException handlers also catch it.
 */
public class NornevikParseException extends NornevikException {

    private static final long serialVersionUID = 1L;

    public NornevikParseException(String exceptionMessage) {
        super(exceptionMessage);
    }

}
