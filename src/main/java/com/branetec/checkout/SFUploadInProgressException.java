/*
 * Subclass of SFSDKRuntimeException that adds no state of its own. Each constructor passes its
 * message and cause straight to the matching superclass constructor, and the no-argument one sets
 * neither.
 */
package com.branetec.checkout;

import com.branetec.internal.exception.SFSDKRuntimeException;

public class SFUploadInProgressException extends SFSDKRuntimeException {

    private static final long serialVersionUID = 8211680285655836593L;

    public SFUploadInProgressException() {
    }

    public SFUploadInProgressException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public SFUploadInProgressException(String detailMessage) {
        super(detailMessage);
    }

    public SFUploadInProgressException(Throwable throwable) {
        super(throwable);
    }

}
