package com.nornevik.android.library.legacy.downloadtask.favorites;

import com.nornevik.android.library.legacy.exception.DownloadException;
import com.nornevik.android.library.legacy.provider.NornevikContent.Favorites;

/** 收藏文件的下载的接口 */
public interface FavoritesManagerListener {
    /**
     * 下载任务开始
     */
    void downloadTaskStarted();

    /**
     * 当收藏的文件开始下载。
     *
     * @param task 下载中的文件。
     * @param totalSize 下载的大小。
     */
    void downloadStarted(Favorites task, long totalSize);

    /**
     * 当收藏的文件的进度发生改变。
     *
     * @param task 下载中的文件。
     * @param position 下载的进度。
     */
    @Deprecated
    void downloadProgress(Favorites task, long position);

    /**
     * 当收藏的文件的进度发生改变。
     *
     * @param task 下载中的文件。
     * @param position 下载的进度。
     * @param sDenominator 下载偏移量
     */
    void downloadProgress(Favorites task, long position, int sDenominator);

    /**
     * 当收藏的文件下载结束。
     *
     * @param task 下载中的文件。
     * @param e 结束的异常，成功时为null。
     */
    void downloadEnded(Favorites task, DownloadException e);

    /**
     * 下载收藏的文件结束。
     */
    void downloadTaskDone();

    /**
     * 当开始检查收藏文件的版本时通知。
     */
    void startCheckFavoritesFileVersion();

    /**
     * 当结束检查收藏文件的版本时,通知UI。
     */
    void endCheckFavoritesFileVersion();
}
