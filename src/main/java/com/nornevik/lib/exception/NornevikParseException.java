/*
 * NornevikException subclass for parse failures; it adds nothing beyond the message.
 */
package com.nornevik.lib.exception;

/**
 * NornevikParseException的用途：Parse解析错误时抛出的异常
 */
public class NornevikParseException extends NornevikException {
    private static final long serialVersionUID = 1L;

    public NornevikParseException(String message) {
        super(message);
    }

}
