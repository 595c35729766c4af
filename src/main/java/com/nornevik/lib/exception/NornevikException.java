/*
 * Base checked exception; the credentials, parse and error exceptions extend it.
 */
package com.nornevik.lib.exception;

public class NornevikException extends Exception {
    private static final long serialVersionUID = 1L;
    public NornevikException(String message) {
        super(message);
    }
}
