/*
 * Forwards every call unchanged to android.util.Base64 under the app's own class name; the flag
 * constants are the platform's own values, so they can be combined with | and passed to either
 * class.
 */
package com.nornevik.android.library.legacy.util;

/**
 * The app's Base64: android.util.Base64 with the same flags, plus a one-argument decode that
 * uses the default flags.
 */
public class Base64 {

    public static final int DEFAULT = android.util.Base64.DEFAULT;
    public static final int NO_PADDING = android.util.Base64.NO_PADDING;
    public static final int NO_WRAP = android.util.Base64.NO_WRAP;
    public static final int CRLF = android.util.Base64.CRLF;
    public static final int URL_SAFE = android.util.Base64.URL_SAFE;
    public static final int NO_CLOSE = android.util.Base64.NO_CLOSE;

    /**
     * Uses DEFAULT, which reads the standard alphabet with padding and skips line breaks;
     * malformed input makes the platform throw IllegalArgumentException.
     */
    public static byte[] decode(String str) {
        return android.util.Base64.decode(str, DEFAULT);
    }

    public static byte[] decode(String str, int flags) {
        return android.util.Base64.decode(str, flags);
    }

    public static byte[] decode(byte[] input, int flags) {
        return android.util.Base64.decode(input, flags);
    }

    public static byte[] encode(byte[] input, int flags) {
        return android.util.Base64.encode(input, flags);
    }

    public static String encodeToString(byte[] input, int flags) {
        return android.util.Base64.encodeToString(input, flags);
    }
}
