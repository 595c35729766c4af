/*
 * Callbacks from the favorites downloader: start, progress and end for each file, plus one pair
 * marking when a queue run begins and finishes. A null result on end means success.
 */
package com.nornevik.android.library.legacy.downloadtask.favorites;

import com.nornevik.android.library.legacy.exception.DownloadException;
import com.nornevik.android.library.legacy.provider.NornevikContent;

public interface FavoritesDownloadListener {

    public void downloadStarted(NornevikContent.Favorites task, long totalSize);

    @Deprecated
    public void downloadProgress(NornevikContent.Favorites task, long progressSize);

    /**
     * Also passes a rate alongside the progress.
     */
    public void downloadProgress(NornevikContent.Favorites task, long progressSize, int rate);

    public void downloadEnded(NornevikContent.Favorites task, DownloadException result);

    public void downloadTaskStarted();

    public void downloadTaskDone();

}
