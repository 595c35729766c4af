/*
 * Turns a text and a key into a printable token: the text's UTF-8 bytes are XORed with the key's
 * MD5 digest, then written as Base64 on one line with no line breaks. MD52 gives the hex digest of
 * a text.
 */
package com.yunos.baseservice.cmns_client.utils;

import android.util.Base64;

/**
 * Keyed coding of the push login name and client id: the text XORed with the key (through
 * ZLibUtils.encrypt) and written as Base64; MD52 is the lowercase hex MD5 of a text.
 */
public class Authcode {

    public static String authcodeEncode(String text, String key) {
        try {
            return Base64.encodeToString(ZLibUtils.encrypt(text.getBytes("UTF-8"), key), Base64.NO_WRAP);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String MD52(String text) {
        StringBuilder sb = new StringBuilder();
        for (byte b : ZLibUtils.md5(text)) {
            // %02x keeps leading zeros and prints a negative byte as its unsigned value, so each
            // of the 16 bytes gives two characters and the result is always 32 long.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
