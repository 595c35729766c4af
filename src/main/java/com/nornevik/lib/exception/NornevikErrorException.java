package com.nornevik.lib.exception;

/**
 * Thrown for error results that fall under no more specific subclass of NornevikException.
 */
public class NornevikErrorException extends NornevikException {
    private static final long serialVersionUID = 1L;

    public NornevikErrorException(String message) {
        super(message);
    }
}
