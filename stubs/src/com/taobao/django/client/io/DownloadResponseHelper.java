/*
 * Stand-in for the django file client's DownloadResponseHelper (not served by any registry):
 * copies a download body into a stream, or into a file from a byte offset on (resume).
 */
package com.taobao.django.client.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class DownloadResponseHelper {
    private static final int BUFFER_SIZE = 64 * 1024;

    public void writeSingleFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        out.flush();
    }

    /** Writes from offset on, keeping the bytes before it; the listener gets the bytes written here. */
    public void writeSingleFile(InputStream in, File file, long offset, TransferredListener listener)
            throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        try {
            raf.setLength(offset);
            raf.seek(offset);
            byte[] buffer = new byte[BUFFER_SIZE];
            long written = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                raf.write(buffer, 0, n);
                written += n;
                if (listener != null) {
                    listener.onTransferred(written);
                }
            }
        } finally {
            raf.close();
        }
    }
}
