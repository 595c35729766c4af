/*
 * Runs the download of favorited files as a singleton and relays its progress to registered
 * FavoritesManagerListener objects. Favorites rows live in the content provider. A start request
 * first runs the CheckFavoritesFileVersion check. When the check ends, rows with status 4 are set
 * to 2 and, if a running task exists, FavoritesDownloadTask starts. The two inner listeners turn
 * check and download callbacks into the shared flags mChecking, mDownload and mDownloadStatus,
 * then fan the event out. Network changes, stopFavoritesDownload/startFavoritesTask and onDestroy
 * use the flags mcancel and mDownloadFlag to halt work or keep new work from starting.
 */
package com.nornevik.android.library.legacy.downloadtask.favorites;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;

import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.conn.ConnectionListener;
import com.nornevik.android.library.legacy.exception.DownloadException;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.legacy.provider.NornevikContent.Favorites;
import com.nornevik.android.library.legacy.receiver.ConnectionMonitor;
import com.nornevik.android.library.legacy.service.NornevikServiceManager;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.cloud.log.Log;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** 收藏文件下载管理类 */
public class FavoritesManager implements ConnectionListener {

    /** TAG */
    private static final String TAG = FavoritesManager.class.getSimpleName();
    /** 最大收藏的文件个数 */
    public static final int FAVORITES_MAX_COUNT = 1000;
    /**
     * Values stored in mDownloadStatus by the inner listeners. STATUS_SDCARD_SPACE_FULL is kept
     * even after downloadTaskDone, so getDownloadStatus still reports it.
     */
    public static final int STATUS_CHECKING = 1;
    public static final int STATUS_DOWNLOAD = 2;
    public static final int STATUS_SDCARD_SPACE_FULL = 3;
    public static final int STATUS_CHECKING_DONE = 4;
    public static final int STATUS_DOWNLOAD_DONE = 5;
    /** Instance */
    private static FavoritesManager mInstance;
    /** 是否已被销毁 */
    private boolean mDestroy = false;
    /** 本地监听者 */
    private ConcurrentHashMap<FavoritesManagerListener, Object> mListenersMap = new ConcurrentHashMap<FavoritesManagerListener, Object>();
    /** 本地监听者 */
    private Set<FavoritesManagerListener> mListeners = mListenersMap.keySet();
    /** 是否在屏蔽下载任务 */
    private boolean mDownloadFlag = false;
    /** 是否下载 */
    private boolean mDownload;
    /** 是否检查收藏任务 */
    private boolean mChecking;
    /** 是否手动下载 */
    private boolean mManualDownload;
    /** 上下文 */
    private Context mContext = NorneVikApp.getInstance().getApplicationContext();
    /** 下载任务执行监听者 */
    private MyFavoritesDownloadListener mMyFavoritesDownloadListener = new MyFavoritesDownloadListener();
    /** 文件检查监听者 */
    private MyCheckFavoritesFileVersionListener mMyCheckFavoritesFileVersionListener = new MyCheckFavoritesFileVersionListener();
    /** 取消文件检查 */
    private boolean mcancel;
    /** 链接状态 */
    private int mNetworkStatus;
    /** 下载状态 */
    private int mDownloadStatus;

    /** Constructor */
    private FavoritesManager() {
        // Caches the state so a check that ends before any connection callback can still decide
        // whether to download. Registering lets connectionStateChanged receive later changes.
        mNetworkStatus = NornevikAppRuntime.getInstance().getNetworkStatus().getNetWorkState();
        ConnectionMonitor.registerConnectionMonitor(this);
    }

    /** 获得实例 */
    public static synchronized FavoritesManager getInstance() {
        // Built lazily under the class lock. After onDestroy nulls mInstance, the next call builds
        // a new manager and registers it with the monitor again.
        if (mInstance == null) {
            mInstance = new FavoritesManager();
        }
        return mInstance;
    }

    /** 销毁 */
    public void onDestroy() {
        // Set first, so every fan-out method stops notifying listeners while teardown runs. The
        // download task is destroyed only if a download is active, but the checker is always
        // destroyed.
        mDestroy = true;
        if (mDownload) {
            FavoritesDownloadTask.getInstance().onDestroy();
        }
        ConnectionMonitor.unregisterConnectionMonitor(this);
        // mListeners is the key-set view of mListenersMap, so this clear already empties the map;
        // the next clear finds nothing.
        mListeners.clear();
        mListenersMap.clear();
        CheckFavoritesFileVersion.getInstance().onDestroy();
        // With mInstance null, the inner listeners stop forwarding events, because each one checks
        // mInstance first.
        mInstance = null;
    }

    /**
     * The map works as a concurrent set; the value is only a marker. Adding a listener that is
     * already present changes nothing.
     */
    public void addListener(FavoritesManagerListener listener) {
        if (!isActiveListener(listener)) {
            mListenersMap.put(listener, this);
        }
    }

    public void removeListener(FavoritesManagerListener listener) {
        if (isActiveListener(listener)) {
            mListenersMap.remove(listener);
        }
    }

    public boolean isActiveListener(FavoritesManagerListener listener) {
        return mListenersMap.containsKey(listener);
    }

    @Override
    public void connectionStateChanged(int state) {
        Log.info(TAG, "connectionStateChanged state=" + state);
        mNetworkStatus = state;
        // Any state other than 1 sets mcancel, so a check that is still running will not start a
        // download when it ends. It also stops any check or download in progress.
        if (mNetworkStatus != 1) {
            // 取消文件检查
            mcancel = true;
            stopDownload();
        }
    }

    public int getDownloadStatus() {
        return mDownloadStatus;
    }

    /** 检查收藏文件个数 */
    public boolean checkFavoritesCount() {
        // A null selection counts every favorites row. The result is true only below the limit,
        // e.g. 999 gives true and 1000 gives false.
        final long sCount = NornevikContent.count(mContext, NornevikContent.Favorites.CONTENT_URI, null, null);
        return (sCount < FAVORITES_MAX_COUNT);
    }

    /** 批量删除文件操作 */
    public boolean deleteFavoritesFile(ArrayList<Favorites> favoritesList) {
        // One delete per entry is applied as a single batch. Each node's current download is
        // cancelled before its row goes. Any exception, including a null list, logs and returns
        // false, and cancellations already issued stay in effect.
        try {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            int sSize = favoritesList.size();
            for (int i = 0; i < sSize; i++) {
                FavoritesDownloadTask.getInstance().cancelCurrentDownload(favoritesList.get(i).nodeId);
                StringBuffer swhere = new StringBuffer();
                swhere.append("nodeid");
                swhere.append(" = ?");
                String[] sDeleteSelectionArgs = new String[] {
                    favoritesList.get(i).nodeId
                };
                ops.add(ContentProviderOperation.newDelete(Favorites.CONTENT_URI).withSelection(swhere.toString(), sDeleteSelectionArgs).build());
            }
            // Sent to the provider authority named by this string; the whole list is handled in
            // one applyBatch call.
            mContext.getContentResolver().applyBatch("com.nornevik.wp.provider", ops);
            return true;
        } catch (Exception e) {
            Log.error(TAG, "delete favorites list db error", e);
            return false;
        }

    }

    /** 批量添加文件操作 */
    public boolean insertFavoritesFile(ArrayList<Favorites> favoritesList) {
        // Inserts all rows in one batch and then asks the service, if it exists, to start the
        // favorites download with false. The method returns true even when no service is
        // available.
        try {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            int sSize = favoritesList.size();
            for (int i = 0; i < sSize; i++) {
                ops.add(ContentProviderOperation.newInsert(Favorites.CONTENT_URI).withValues(favoritesList.get(i).toContentValues()).build());
            }
            mContext.getContentResolver().applyBatch("com.nornevik.wp.provider", ops);
            // 开启收藏文件下载服务
            if (NornevikServiceManager.getInstance().getNornevikService() != null) {
                NornevikServiceManager.getInstance().getNornevikService().startFavoritesDownload(false);
            }
            return true;
        } catch (Exception e) {
            Log.error(TAG, "insert favorites list db error", e);
            return false;
        }
    }

    /** 添加单个文件操作 */
    public boolean insertFavoritesFile(String djangoId, String gcid, String fileName, String parentPath, long time,
                                       long fileSize, String nodeId, int hostId) {
        // Builds one row in STATE_WAIT and hands it to the list overload, so the download service
        // is also started.
        Favorites sfavorites = new Favorites();
        sfavorites.gcid = gcid;
        sfavorites.fileName = fileName;
        sfavorites.parentPath = parentPath;
        sfavorites.hostId = hostId;
        sfavorites.nodeId = nodeId;
        sfavorites.dateTime = time;
        sfavorites.fileSize = fileSize;
        sfavorites.status = Favorites.STATE_WAIT;
        sfavorites.djangoid = djangoId;
        ArrayList<Favorites> sList = new ArrayList<Favorites>();
        sList.add(sfavorites);
        return insertFavoritesFile(sList);
    }

    /** 单个删除文件操作 */
    public void deleteFavoritesFile(String nodeId) {
        // 如果正在下载 停止下载任务
        FavoritesDownloadTask.getInstance().cancelCurrentDownload(nodeId);
        // The current download is cancelled before the row is deleted, so no running transfer is
        // left for a removed favorite.
        Favorites.deleteFavoritesFile(nodeId);
    }

    /** 单个删除目录操作 */
    public void deleteFavoritesDir(String dir) {
        // 如果正在下载 停止下载任务
        FavoritesDownloadTask.getInstance().cancelCurrentDownloadByDir(dir);
        // Same order as the single-file delete: downloads under the directory are cancelled before
        // its rows are removed.
        NornevikContent.Favorites.deleteFileDir(dir);
    }

    /** 检查收藏文件开始 */
    private void startCheckFavoritesFileVersion() {
        // Each fan-out method skips notifying when the manager is destroyed. It iterates the
        // concurrent key-set view, so listeners added or removed during a callback do not cause
        // ConcurrentModificationException.
        if (!mDestroy) {
            Log.info(TAG, "startCheckFavoritesFileVersion");
            Set<FavoritesManagerListener> sListeners = mListeners;
            for (FavoritesManagerListener listener : sListeners) {
                listener.startCheckFavoritesFileVersion();
            }
        }
    }

    /** 检查收藏文件结束 */
    private void endCheckFavoritesFileVersion() {
        if (!mDestroy) {
            Log.info(TAG, "endCheckFavoritesFileVersion");
            Set<FavoritesManagerListener> sListeners = mListeners;
            for (FavoritesManagerListener listener : sListeners) {
                listener.endCheckFavoritesFileVersion();
            }
        }
    }

    /**
     * 下载收藏的文件开始。
     */
    private void downloadTaskStarted() {
        if (!mDestroy) {
            Log.info(TAG, "downloadTaskStarted");
            Set<FavoritesManagerListener> sListeners = mListeners;
            for (FavoritesManagerListener listener : sListeners) {
                listener.downloadTaskStarted();
            }
        }
    }

    /**
     * 收藏的文件开始下载。
     *
     * @param task 正在下载的文件
     * @param totalSize 下载文件的总大小
     */
    private void downloadStarted(Favorites task, long totalSize) {
        if (!mDestroy) {
            Log.info(TAG, "downloadStarted");
            Set<FavoritesManagerListener> sListeners = mListeners;
            for (FavoritesManagerListener listener : sListeners) {
                listener.downloadStarted(task, totalSize);
            }
        }
    }

    /**
     * 下载收藏的文件进度发生改变。
     *
     * @param task 正在下载的文件
     * @param position 下载的进度
     * @param deviationPosition 下载偏移量
     */
    private void downloadProgress(Favorites task, long position, int deviationPosition) {
        if (!mDestroy) {
            Set<FavoritesManagerListener> sListeners = mListeners;
            for (FavoritesManagerListener listener : sListeners) {
                // Every progress event goes to both overloads, so a listener that implements both
                // gets two calls per update.
                listener.downloadProgress(task, position);
                listener.downloadProgress(task, position, deviationPosition);

            }
        }
    }

    /**
     * 下载收藏的文件发生改变
     *
     * @param task 收藏的文件
     * @param e 如果正常结束返回null。发生异常，返回异常信息
     */
    private void downloadEnded(Favorites task, DownloadException e) {
        // Logged even after destroy; only the listener notification is skipped.
        Log.info(TAG, "downloadEnded");
        if (!mDestroy) {
            Set<FavoritesManagerListener> sListeners = mListeners;
            for (FavoritesManagerListener listener : sListeners) {
                listener.downloadEnded(task, e);
            }
        }
    }

    /**
     * 下载收藏的文件完成
     */
    private void downloadTaskDone() {
        if (!mDestroy) {
            Log.info(TAG, "downloadTaskDone mDownloadStatus=" + getDownloadStatus());
            Set<FavoritesManagerListener> sListeners = mListeners;
            for (FavoritesManagerListener listener : sListeners) {
                listener.downloadTaskDone();
            }
        }
    }

    /** 停止收藏下载操作 */
    public void stopDownload() {
        // mcancel is set before stopping, so a check end that is already on its way will not start
        // a download. Checking stops by destroying the checker and clearing mChecking here.
        // mDownload is left set until downloadTaskDone arrives.
        mcancel = true;
        if (mChecking) {
            // 正在检查
            CheckFavoritesFileVersion.getInstance().onDestroy();
            mChecking = false;
        }
        if (mDownload) {
            // 正在下载
            FavoritesDownloadTask.getInstance().stopDownloadTask();
        }
    }

    /**
     * 搜索文件过程中，停止收藏文件的下载
     **/
    public synchronized void stopFavoritesDownload() {
        // mDownloadFlag is set only when something was running, so startFavoritesTask resumes only
        // work that was cut off. While the flag is set, both start methods and
        // startCheckingFileVersion do nothing.
        if (mChecking || mDownload) {
            mDownloadFlag = true;
            stopDownload();
        }
    }

    /** 搜索下载完成后，重新开始收藏文件的下载 */
    public synchronized void startFavoritesTask() {
        // Clears the suspension and resumes through the service rather than calling
        // startFavoritesDownload directly.
        if (mDownloadFlag) {
            mDownloadFlag = false;
            if (NornevikServiceManager.getInstance().getNornevikService() != null) {
                NornevikServiceManager.getInstance().getNornevikService().startFavoritesDownload(false);
            }
        }
    }

    /** 手动开启下载操作 */
    public void startManualFavoritesDownload() {
        // mManualDownload lets the end of the check start a download even when the network state
        // is not 1. The flag is reset after each check ends.
        if (!mDownloadFlag) {
            mManualDownload = true;
            startCheckingFileVersion();
        }
    }

    /** 下载收藏的文件 */
    public void startFavoritesDownload() {
        if (!mDownloadFlag) {
            startCheckingFileVersion();
        }
    }

    /** 更新文件状态操作 */
    private void startCheckingFileVersion() {
        // Starts only when not suspended, not checking and not downloading. mcancel is reset for
        // the new run, and the listener is added before checking() so the start and end callbacks
        // reach this manager.
        if (!mDownloadFlag && !mChecking && !mDownload) {
            mcancel = false;
            CheckFavoritesFileVersion.getInstance().addListener(mMyCheckFavoritesFileVersionListener);
            CheckFavoritesFileVersion.getInstance().checking();
        }

    }

    /** 文件下载的内部类 */
    class MyFavoritesDownloadListener implements FavoritesDownloadListener {

        @Override
        public void downloadStarted(Favorites task, long totalSize) {
            // mDownload becomes true on the first file start, not when startDownloadTask is
            // called. It is cleared only in downloadTaskDone.
            mDownload = true;
            mDownloadStatus = STATUS_DOWNLOAD;
            if (mInstance != null) {
                mInstance.downloadStarted(task, totalSize);
            }
        }

       

        @Override
        public void downloadProgress(Favorites task, long deviationPosition) {
            // The older single-value progress is passed on as the position, with a deviation of 0.
            if (mInstance != null) {
                mInstance.downloadProgress(task, deviationPosition, 0);
            }

        }

        @Override
        public void downloadProgress(Favorites task, long position, int deviationPosition) {
            if (mInstance != null) {
                mInstance.downloadProgress(task, position, deviationPosition);
            }
        }

        @Override
        public void downloadEnded(Favorites task, DownloadException e) {
            // A null exception means success. Codes 3 and 4 set the SD-full status and suspend
            // through stopFavoritesDownload. Because mDownload is still true here, mDownloadFlag
            // gets set, and a later startFavoritesTask resumes. Other codes are only forwarded.
            boolean sSuccess = true;
            if (e != null) {
                sSuccess = false;
            }
            if (!sSuccess) {
                switch (e.getCode()) {
                    case 3:
                    case 4: {
                        // sd卡空间不足
                        mDownloadStatus = STATUS_SDCARD_SPACE_FULL;
                        stopFavoritesDownload();
                    }
                        break;
                }
            }
            if (mInstance != null) {
                mInstance.downloadEnded(task, e);
            }
        }

        @Override
        public void downloadTaskStarted() {
            if (mInstance != null) {
                mInstance.downloadTaskStarted();
            }
        }

        @Override
        public void downloadTaskDone() {
            // The SD-full status survives task completion; any other status becomes
            // STATUS_DOWNLOAD_DONE.
            mDownload = false;
            if (mDownloadStatus != STATUS_SDCARD_SPACE_FULL) {
                mDownloadStatus = STATUS_DOWNLOAD_DONE;
            }
            if (mInstance != null) {
                mInstance.downloadTaskDone();
            }
        }
    }

    /** 检查文件版本的内部类 */
    class MyCheckFavoritesFileVersionListener implements CheckFavoritesFileVersionListener {

        @Override
        public void startCheckFavoritesFileVersion() {
            // Marks the check as running, which blocks startCheckingFileVersion from starting a
            // second check.
            mChecking = true;
            mDownloadStatus = STATUS_CHECKING;
            if (mInstance != null) {
                mInstance.startCheckFavoritesFileVersion();
            }
        }

        @Override
        public void endCheckFavoritesFileVersion() {
            // mChecking is cleared before the test below, so its mChecking term is false at that
            // point.
            mDownloadStatus = STATUS_CHECKING_DONE;
            mChecking = false;
            if (mInstance != null) {
                // 检查文件是否被取消 2.当0 且不是wifi状态或者 1.取消 3.正在下载 直接通知UI更新
                if (mChecking || mDownload || mcancel || ((mNetworkStatus != 1) && !mManualDownload)) {
                    mInstance.endCheckFavoritesFileVersion();
                } else {
                        // 将检测中的文件状态重置
                        ContentValues svalues = new ContentValues();
                        // Rows left with status 4 are set to status 2 before a task is looked for.
                        svalues.put("status", 2);
                        mContext.getContentResolver().update(Favorites.CONTENT_URI, svalues, "status" + "=?", new String[] {
                            String.valueOf(4)
                        });
                    // If a running task exists, the download listener is attached and the task
                    // starts. Listeners then get download events instead of an end-of-check
                    // notice. Otherwise only the end-of-check notice is sent.
                    if (NornevikContent.Favorites.loadOneRunningTask() != null) {
                                FavoritesDownloadTask.getInstance().addListener(mMyFavoritesDownloadListener);
                                FavoritesDownloadTask.getInstance().startDownloadTask();
                    } else {
                        mInstance.endCheckFavoritesFileVersion();
                    }
                }
                // Cleared on every path, so a manual start overrides the network check for one
                // check only.
                mManualDownload = false;
            }
        }
    }
}
