/*
 * Stand-in for the django file client's DjangoClientException (not served by any registry): a
 * call that could not reach the server or read its answer.
 */
package com.taobao.django.client.exception;

public class DjangoClientException extends RuntimeException {
    public DjangoClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
