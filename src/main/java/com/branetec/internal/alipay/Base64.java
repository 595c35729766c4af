/*
 * Wraps android.util.Base64: decode accepts text with or without line breaks, and encode always
 * emits a single unbroken line.
 */
package com.branetec.internal.alipay;

/**
 * Base64 text of the keys and signatures SFAlipayUtils handles, without line breaks.
 */
final class Base64 {

    private Base64() {
    }

    static byte[] decode(String s) {
        return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
    }

    static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
