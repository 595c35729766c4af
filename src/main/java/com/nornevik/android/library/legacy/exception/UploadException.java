/*
 * IOException subtype that carries an upload failure code and an optional HTTP status. The int
 * constructors chain to the String constructor with a fixed message, then set the fields.
 */
package com.nornevik.android.library.legacy.exception;

import java.io.IOException;

public class UploadException extends IOException {
    private static final long serialVersionUID = 1L;

    public UploadException(int code) {
        this("nornevik upload Error");
        this.code = code;
    }

    /**
     * Only this constructor leaves code at 0 (CODE_UNKNOWN) and mHttpCode at 0.
     */
    public UploadException(String msg) {
        super(msg);
    }

    /**
     * Runs this(code) first, which sets the fixed message and code, and then records the HTTP
     * status.
     */
    public UploadException(int code, int httpcode) {
        this(code);
        mHttpCode = httpcode;
    }

    private int code;
    public static final int CODE_UNKNOWN = 0;

    public static final int CODE_CANCELLED = 1;
    public static final int CODE_USERINFO = 2;
    public static final int CODE_IO = 3;
    public static final int CODE_HTTP = 4;
    public static final int CODE_NETWORK_ERROR = 5;
    public static final int CODE_UPLOADFILE = 6;
    public static final int CODE_SDCARDAVAILABLE = 7;
    public static final int CODE_UPNLOAD_FAILURE = 8;
    public static final int CODE_STORAGE_SPACE = 9;
    protected int mHttpCode;

    public int getHttpCode() {
        return mHttpCode;
    }

    public int getCode() {
        return code;
    }
}
