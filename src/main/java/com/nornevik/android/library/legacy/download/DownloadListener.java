package com.nornevik.android.library.legacy.download;

/**
 * This interface gives you possibility to:
 * - track progress of the download (+ get speed indication)
 */
public interface DownloadListener {
    
    /**
     * Called when a download is started.
     * 
     * @param totalLength Length of data that will be downloaded 
     */
    public void downloadStarted(long totalLength);
    
    /**
     * Called as downloading progresses.
     * 
     * @param downloadedLength        Number of bytes downloaded so far
     * @param downloadedRateKBPerSec  Current speed
     */
    public void downloadProgress(long downloadedLength, int downloadedRateKBPerSec);
    
    /**
     * Called when a file is completely downloaded.
     */
    public void downloadEnded();
}
