/*
 * Callbacks a download reports to: start with length, progress, then end.
 */
package com.nornevik.lib.download;

public interface DownloadListener {
    public void downloadStarted(long filelength);

    public void downloadProgress(long progress, int rate);

    public void downloadEnded();
}
