package com.nornevik.lib.exception;

/**
 * Checked and separate from NornevikException, so catching NornevikException never catches it.
 */
public class ResumeException extends Exception {
    private static final long serialVersionUID = 1L;
    public ResumeException(String msg) {
        super(msg);
    }
}
