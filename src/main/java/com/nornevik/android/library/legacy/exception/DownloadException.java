/*
 * An IOException that records a numeric CODE_* reason, the number of bytes written before the
 * failure and, optionally, an HTTP status. Each constructor fills only some of these and leaves
 * the rest at 0, so a reader must not take a 0 partial length or HTTP status as a measured value.
 */
package com.nornevik.android.library.legacy.exception;

import java.io.IOException;

/**
 * Extends IOException, so IOException handlers also catch download failures. Carries a code
 * (see CODE_*), the bytes already written (so a download can resume from there) and, for
 * CODE_HTTP, the HTTP status.
 */
public class DownloadException extends IOException {
    private static final long serialVersionUID = 1L;

    public static final int CODE_UNKNOWN = 0;
    public static final int CODE_CANCELLED = 1;
    public static final int CODE_USERINFO = 2;
    public static final int CODE_SDCARDAVAILABLE = 3;
    public static final int CODE_STORAGE_SPACE = 4;
    public static final int CODE_FILEPATH = 5;
    public static final int CODE_DOWNLOAD_FAILURE = 6;
    public static final int CODE_TASK = 7;
    public static final int CODE_HTTP = 8;
    public static final int CODE_SERVER = 9;

    private int code;

    private long partialLength;

    private int mHttpCode;

    /**
     * Leaves partialLength and the HTTP status at 0 and uses a fixed default message.
     */
    public DownloadException(int code) {
        this(code, "nornevik download Error");
    }

    public DownloadException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    /**
     * The code falls back to CODE_UNKNOWN (0).
     */
    public DownloadException(String msg, long partialLength) {
        this(msg, partialLength, CODE_UNKNOWN);
    }

    public DownloadException(String msg, long partialLength, int code) {
        super(msg);
        this.partialLength = partialLength;
        this.code = code;
    }

    /**
     * Only this constructor sets the HTTP status; with every other constructor getHttpCode returns
     * 0.
     */
    public DownloadException(String msg, long partialLength, int code, int httpCode) {
        this(msg, partialLength, code);
        mHttpCode = httpCode;
    }

    public int getCode() {
        return code;
    }

    public long getPartialLength() {
        return partialLength;
    }

    public int getHttpCode() {
        return mHttpCode;
    }
}
