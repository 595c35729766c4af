/*
 * Checked authorization-failure exception holding only a message; catching NornevikException also
 * catches it.
 */
package com.nornevik.lib.exception;

/**
 * NornevikCredentialsException的用途：授权失败
 */
public class NornevikCredentialsException extends NornevikException {
    private static final long serialVersionUID = 1L;

    public NornevikCredentialsException(String message) {
        super(message);
    }
}
