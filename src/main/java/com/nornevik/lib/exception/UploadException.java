/*
 * IOException subclass for upload failures that carries an int code taken from the CODE_ constants
 * and an optional HTTP status. Because it is an IOException, code that catches IOException also
 * catches it.
 */
package com.nornevik.lib.exception;

import java.io.IOException;

public class UploadException extends IOException {

    private static final long serialVersionUID = 1L;

    //未知错误
    public static final int CODE_UNKNOWN = 0;
    //cancelled call
    public static final int CODE_CANCELLED = 1;
    //get userinfo error
    public static final int CODE_USERINFO = 2;
    //upload exception
    public static final int CODE_IO = 3;
    //http exception
    public static final int CODE_HTTP = 4;
    //network error
    public static final int CODE_NETWORK_ERROR = 5;
    //文件不存在
    public static final int CODE_UPLOADFILE = 6;
    //SDCARE不可用
    public static final int CODE_SDCARDAVAILABLE = 7;
    //上传失败
    public static final int CODE_UPNLOAD_FAILURE = 8;
    //存储空间不足
    public static final int CODE_STORAGE_SPACE = 9;

    /**
     * Stays 0 unless the (code, httpCode) constructor is used.
     */
    protected int mHttpCode;
    /**
     * Stays 0, the same as CODE_UNKNOWN, when the String-only constructor is used.
     */
    private int code;

    /**
     * Chains to the String constructor, so every code-based instance gets the same fixed message.
     */
    public UploadException(int code) {
        this("cloudbox upload Error");
        this.code = code;
    }

    public UploadException(String s) {
        super(s);
    }

    /**
     * For example, (CODE_HTTP, 500) gives getCode() 4 and getHttpCode() 500.
     */
    public UploadException(int code, int httpCode) {
        this(code);
        mHttpCode = httpCode;
    }

    public int getHttpCode() {
        return mHttpCode;
    }

    public int getCode() {
        return code;
    }
}
