/*
 * Spreads thumbnail downloads over a pool of six DownloadThumbnailTask workers that the
 * constructor creates once. Each request is routed by the first character of its gcid, so an add
 * and a later cancel for the same gcid reach the same worker. This class registers itself as a
 * listener on each worker and relays every thumbnail result to its own listeners. stopDownloadTask
 * stops each worker in the pool.
 */
package com.nornevik.android.library.legacy.downloadthumbnail;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadThumbnailMultithreading implements ThumbnailDownloadListener {

    /**
     * Keyed 0 to MAX_THREAD - 1, filled in the constructor and not changed afterwards.
     */
    private ConcurrentHashMap<Integer, DownloadThumbnailTask> mThumbnailMultithreading;
    private ConcurrentHashMap<ThumbnailDownloadListener, Object> mListenersMap = new ConcurrentHashMap<ThumbnailDownloadListener, Object>();
    private Set<ThumbnailDownloadListener> mListeners = mListenersMap.keySet();
    private static DownloadThumbnailMultithreading mInstance;

    private final static int MAX_THREAD = 6;

    public static synchronized DownloadThumbnailMultithreading getInstance() {
        if (mInstance == null) {
            mInstance = new DownloadThumbnailMultithreading();
        }
        return mInstance;
    }

    private DownloadThumbnailMultithreading() {
        mThumbnailMultithreading = new ConcurrentHashMap<Integer, DownloadThumbnailTask>();
        for (int i = 0; i < MAX_THREAD; i++) {
            DownloadThumbnailTask sTask = new DownloadThumbnailTask();
            sTask.addListener(this);
            mThumbnailMultithreading.put(i, sTask);
        }
    }

    /**
     * Routes by character code modulo MAX_THREAD; for example, a gcid starting with 'A' (65) gives
     * 65 % 6 = 5. Falls back to worker 0 when the index is not below the map size. An empty gcid
     * makes charAt(0) throw.
     */
    private DownloadThumbnailTask getThreadDownload(final String filegcid) {
        if (mThumbnailMultithreading.size() == 0) {
            return null;
        }

        // 按gcid首字符分配到固定的下载线程
        int sThreadNumber = filegcid.charAt(0) % MAX_THREAD;

        if (mThumbnailMultithreading.size() > sThreadNumber) {
            return mThumbnailMultithreading.get(sThreadNumber);
        }


        return mThumbnailMultithreading.get(0);
    }

    public void addDownloadThumbnailTask(final String filegcid, final int thumbnailtype, final String iconloaderkey, final int mHostId, final String servicepath, final String mDjangoid) {
        DownloadThumbnailTask task = getThreadDownload(filegcid);
        if (task != null) {
            task.addDownloadThumbnailTask(filegcid, thumbnailtype, iconloaderkey, mHostId, servicepath, mDjangoid);
        }
    }

    public void cancelDownloadThumbnailTask(final String filegcid, final int thumbnailtype) {
        DownloadThumbnailTask task = getThreadDownload(filegcid);
        if (task != null) {
            task.cancelDownloadThumbnailTask(filegcid, thumbnailtype);
        }
    }


    /**
     * Walks indexes 0 to size - 1, which match the keys the constructor inserted.
     */
    public void stopDownloadTask() {
        DownloadThumbnailTask task;
        int size = mThumbnailMultithreading.size();

        for (int i = 0; i < size; i++) {
            task = mThumbnailMultithreading.get(i);
            if (task != null) {
                task.stopDownloadTask();
            }
        }


    }

    @Override
    public void DownloadThmbnail(final boolean rflag, String iconloaderkey) {

        for (ThumbnailDownloadListener listener : mListeners) {
            listener.DownloadThmbnail(rflag, iconloaderkey);
        }
    }

    /**
     * A listener that is already registered is not added again.
     */
    public void addListener(ThumbnailDownloadListener listener) {
        if (!isActiveListener(listener))
            mListenersMap.put(listener, this);
    }

    public void removeListener(ThumbnailDownloadListener listener) {
        mListenersMap.remove(listener);
    }

    public boolean isActiveListener(ThumbnailDownloadListener listener) {
        return mListenersMap.containsKey(listener);
    }

}
