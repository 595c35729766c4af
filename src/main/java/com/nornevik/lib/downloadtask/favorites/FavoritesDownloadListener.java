/*
 * Callback contract through which FavoritesDownloadTask reports a run of favorite downloads. It
 * covers run start and finish, and per-file start, progress with or without a rate, and end, with
 * a null exception on success.
 */
package com.nornevik.lib.downloadtask.favorites;

import com.nornevik.lib.exception.DownloadException;
import com.nornevik.lib.provider.NornevikContent;

public interface FavoritesDownloadListener {
    public void downloadStarted(NornevikContent.Favorites file, long totalSize);

    @Deprecated
    public void downloadProgress(NornevikContent.Favorites file, long progressSize);

    public void downloadProgress(NornevikContent.Favorites file, long progressSize, int rate);

    public void downloadEnded(NornevikContent.Favorites file, DownloadException e);

    public void downloadTaskDone();

    public void downloadTaskStarted();
}
