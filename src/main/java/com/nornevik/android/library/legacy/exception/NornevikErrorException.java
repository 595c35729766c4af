package com.nornevik.android.library.legacy.exception;

/**
 * Subtype of NornevikException so one catch block covers it with the other Nornevik errors.
 */
public class NornevikErrorException extends NornevikException {
    
    private static final long serialVersionUID = 1L;

    public NornevikErrorException(String exceptionMessage) {
        super(exceptionMessage);
    }

}
