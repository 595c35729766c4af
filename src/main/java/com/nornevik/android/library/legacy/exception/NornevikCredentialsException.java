package com.nornevik.android.library.legacy.exception;

/**
 * Thrown for credential failures; callers catching NornevikException receive it too.
 */
public class NornevikCredentialsException extends NornevikException {
    
    private static final long serialVersionUID = 1L;

    public NornevikCredentialsException(String exceptionMessage) {
        super(exceptionMessage);
    }

}
