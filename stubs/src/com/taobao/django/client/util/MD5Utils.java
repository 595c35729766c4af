/*
 * Stand-in for the django file client's MD5Utils (not served by any registry): lowercase hex MD5
 * of a whole file, or of its chunk number sequence (1-based, chunkSize bytes each).
 */
package com.taobao.django.client.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    public static String getFileMD5String(File file) throws IOException {
        return md5(file, 0, file.length());
    }

    public static String getFileChunkMD5String(File file, int sequence, long chunkSize) throws IOException {
        long start = (sequence - 1) * chunkSize;
        return md5(file, start, Math.min(chunkSize, file.length() - start));
    }

    private static String md5(File file, long start, long length) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            raf.seek(start);
            byte[] buffer = new byte[64 * 1024];
            long left = length;
            while (left > 0) {
                int n = raf.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (n < 0) {
                    break;
                }
                digest.update(buffer, 0, n);
                left -= n;
            }
        } finally {
            raf.close();
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
