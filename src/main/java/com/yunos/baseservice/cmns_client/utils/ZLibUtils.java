/*
 * Holds two independent byte transforms. compress and decompress wrap Deflater and Inflater,
 * draining their output through a 1024-byte buffer. encrypt and decrypt XOR each byte with the
 * repeating 16-byte MD5 digest of the key. md5 is package-visible so that Authcode shares it.
 */
package com.yunos.baseservice.cmns_client.utils;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Payload coding of push messages: zlib compression, and a keyed XOR (the session's secret key,
 * through MD5) for the payloads the client marks as encrypted. Both are their own reverse pairs.
 */
public class ZLibUtils {

    public static byte[] compress(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
        byte[] buffer = new byte[1024];
        // Each deflate call fills at most 1024 bytes, and the loop drains until everything given
        // before finish() is flushed, so input of any size works.
        while (!deflater.finished()) {
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        // Releases the native zlib memory at once instead of waiting for garbage collection.
        deflater.end();
        return out.toByteArray();
    }

    public static byte[] decompress(byte[] data) throws DataFormatException {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2);
        byte[] buffer = new byte[1024];
        while (!inflater.finished()) {
            int n = inflater.inflate(buffer);
            // A zero-byte inflate that needs more input or a dictionary means the data ended
            // before the zlib stream did. Without this check, the loop would spin forever.
            if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                throw new DataFormatException("truncated zlib data");
            }
            out.write(buffer, 0, n);
        }
        inflater.end();
        return out.toByteArray();
    }

    public static byte[] encrypt(byte[] data, String key) {
        // A null key is treated the same as an empty one, so it never throws.
        byte[] k = md5(key == null ? "" : key);
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // The 16-byte digest repeats: byte 16 is XORed with k[0] again, and byte 17 with k[1].
            out[i] = (byte) (data[i] ^ k[i % k.length]);
        }
        return out;
    }

    public static byte[] decrypt(byte[] data, String key) {
        // XORing twice with the same bytes restores the data, so decryption is the same call.
        return encrypt(data, key);
    }

    static byte[] md5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
