/*
 * Wraps one MessageDigest: callers feed bytes through engineUpdate and finish with engineDigest,
 * which returns the 16-byte hash and resets the digest for reuse; the constructor throws when no
 * provider offers MD2.
 */
package com.nornevik.android.library.legacy.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD2 digest (RFC 1319) with the engineUpdate/engineDigest calls Common uses, over the
 * platform's "MD2" MessageDigest.
 */
public class MD2 {

    private final MessageDigest mDigest;

    public MD2() throws NoSuchAlgorithmException {
        mDigest = MessageDigest.getInstance("MD2");
    }

    public void engineUpdate(byte[] input, int offset, int len) {
        mDigest.update(input, offset, len);
    }

    public byte[] engineDigest() {
        return mDigest.digest();
    }
}
