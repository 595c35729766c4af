/*
 * Runs one file download at a time on a background thread and reports its stages to registered
 * listeners. Either downloadFile overload stops the running download, resets the stop and exit
 * flags and starts a fresh DownloadThread. That thread loads the task from the database when given
 * an id, then drives NornevikDownload through downloadPre and downloading. NornevikDownload
 * callbacks pass through MyNornevikDownloadListener into the stage methods, which notify listeners
 * and record the stage in mDownloadStart. Because a newer thread may replace an older one while
 * both read the same shared fields, the stage methods do nothing on a replaced thread, and a
 * network loss reported to connectionStateChanged cancels the active download.
 */
package com.nornevik.android.library.legacy.downloadtask.single;

import android.content.Context;

import com.nornevik.android.library.R;
import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.conn.ConnectionListener;
import com.nornevik.android.library.legacy.downloadtask.NornevikDownload;
import com.nornevik.android.library.legacy.downloadtask.NornevikDownloadListener;
import com.nornevik.android.library.legacy.exception.DownloadException;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.legacy.receiver.ConnectionMonitor;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.cloud.log.Log;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements ConnectionListener so ConnectionMonitor can report network changes; the constructor
 * registers it and onDestroy unregisters it.
 */
public class SingleDownloadTask implements ConnectionListener {

    private static final String TAG = "DownloadTask";

    /**
     * Stage codes that the stage methods write to mDownloadStart and that getDownloadStart
     * returns.
     */
    public static final int TASK_START_CONNECTION = 1;
    public static final int TASK_START_DOWNLOAD = 2;
    public static final int TASK_PROGRESS = 3;
    public static final int TASK_END_DOWNLOAD = 4;
    public static final int TASK_END_CONNECTION = 5;

    private static SingleDownloadTask mInstance;

    private NornevikDownload mNornevikDownload;
    private NornevikDownload.DownloadTaskInfo mcurrDownloadTask;

    /**
     * Listeners are kept as keys of a concurrent map, with this task as a placeholder value, so a
     * listener added twice is held once. mListeners is the map's live key view, so the stage loops
     * can iterate while other threads add or remove listeners.
     */
    private ConcurrentHashMap<SingleDownloadTasklistener, Object> mListenersMap = new ConcurrentHashMap<SingleDownloadTasklistener, Object>();
    private Set<SingleDownloadTasklistener> mListeners = mListenersMap.keySet();

    /**
     * Starts true so nothing counts as running before the first downloadFile, which is the only
     * place that sets it false.
     */
    private boolean mstopTask = true;

    private long mCurrDbId;
    private boolean mApplicationExit;
    /**
     * Seeded from the runtime network status in the constructor and updated by
     * connectionStateChanged; while false, iscancel returns true and a new thread ends without
     * downloading.
     */
    private boolean mconnectionState;
    /**
     * True from startConnecting until downloadEnded; connectionStateChanged cancels on disconnect
     * only while this is set.
     */
    private boolean mdownloadGoing = false;
    // 标记下载是否开始
    private boolean mStartDownload;

    private int mDownloadStart;
    private Context mContext;
    private UserInfoPreference mUserInfoPreference;

    /**
     * Volatile because downloadFile reassigns it on the caller's thread while isReplaced reads it
     * on the download thread.
     */
    private volatile Thread mDownloadThread;

    public static synchronized SingleDownloadTask getInstance() {
        if (mInstance == null) {
            mInstance = new SingleDownloadTask();
        }
        return mInstance;
    }

    /**
     * Reachable only through getInstance; reads the initial connectivity before registering, so
     * the flag is valid before the first change event arrives.
     */
    private SingleDownloadTask() {
        mContext = NorneVikApp.getInstance().getApplicationContext();
        mUserInfoPreference = NornevikAppRuntime.getInstance().getUserInfoPreference();
        mconnectionState = NornevikAppRuntime.getInstance().getNetworkStatus().isConnected();
        ConnectionMonitor.registerConnectionMonitor(this);
    }

    public void addListener(SingleDownloadTasklistener listener) {
        mListenersMap.put(listener, this);
    }

    public void removeListener(SingleDownloadTasklistener listener) {
        mListenersMap.remove(listener);
    }

    public boolean isActiveListener(SingleDownloadTasklistener listener) {
        return mListenersMap.containsKey(listener);
    }

    /**
     * Stopping first cancels the old download before its fields are overwritten; a non-zero dbid
     * makes the new thread reload mcurrDownloadTask from the database.
     */
    public void downloadFile(long dbid) {
        stopDownloadTask();
        mCurrDbId = dbid;
        mstopTask = false;
        mApplicationExit = false;
        startDownload();
    }

    /**
     * mCurrDbId is cleared here, so the thread uses this task instead of reloading one from the
     * database.
     */
    public void downloadFile(NornevikDownload.DownloadTaskInfo task) {
        stopDownloadTask();
        mCurrDbId = 0;
        mcurrDownloadTask = task;
        mstopTask = false;
        mApplicationExit = false;
        startDownload();
    }

    /**
     * Sets the exit flag through applicationExit before unregistering, so any stage callback
     * arriving afterwards returns early.
     */
    public void onDestroy() {
        applicationExit();
        ConnectionMonitor.unregisterConnectionMonitor(this);
    }

    public void applicationExit() {
        stopDownloadTask();
        mApplicationExit = true;
    }

    /**
     * The download is cancelled before the thread is interrupted. The thread reference is dropped
     * only while the thread is alive, so once downloadFile starts a new thread, isReplaced becomes
     * true for the old one.
     */
    public void stopDownloadTask() {
        mstopTask = true;
        if (mNornevikDownload != null) {
            mNornevikDownload.cancel();
        }
        if (mDownloadThread != null && mDownloadThread.isAlive()) {
            mDownloadThread.interrupt();
            mDownloadThread = null;
        }

    }

    /**
     * Reports no task, application exit or lost network; the explicit stop request is reported
     * separately by isStop.
     */
    public boolean iscancel() {
        if (mcurrDownloadTask == null || mApplicationExit || !mconnectionState)
            return true;
        return false;
    }

    public boolean isStop() {
        return mstopTask;

    }

    /**
     * The field is assigned before start, so inside run isReplaced sees this thread as current
     * rather than a previous or null value.
     */
    private void startDownload() {
        mDownloadThread = new DownloadThread();
        mDownloadThread.start();
    }

    /**
     * True on a download thread that a later downloadFile has replaced; such a thread leaves the
     * shared task, download and stage callbacks to the new one.
     */
    private boolean isReplaced() {
        // Read once into a local so the null check and the comparison see the same value while
        // another thread reassigns the field.
        Thread current = mDownloadThread;
        return current != null && current != Thread.currentThread();
    }

    /**
     * 根据dbId从数据库中读取出DownloadTaskInfo对应字段值
     */
    private NornevikDownload.DownloadTaskInfo loadDownloadTaskInfo(long sDownloadId) {
        // Returns null when no file row exists for the id; serverPath is filled from the same
        // filePath column as filePath.
        NornevikContent.File sFile = NornevikContent.File.loadFile(mContext, sDownloadId);
        NornevikDownload.DownloadTaskInfo sDownloadTaskInfo = null;
        if (sFile != null) {
            sDownloadTaskInfo = new NornevikDownload.DownloadTaskInfo();
            sDownloadTaskInfo.fileLength = sFile.fileLength;
            sDownloadTaskInfo.fileName = sFile.fileName;
            sDownloadTaskInfo.filePath = sFile.filePath;
            sDownloadTaskInfo.gcid = sFile.gcid;
            sDownloadTaskInfo.hostId = sFile.hostId;
            sDownloadTaskInfo.lastModifyDate = sFile.lastModifyDate;
            sDownloadTaskInfo.serverPath = sFile.filePath;
            sDownloadTaskInfo.shareId = sFile.shareId;
            sDownloadTaskInfo.djangoId = sFile.djangoId;
        }
        return sDownloadTaskInfo;
    }

    public int getDownloadStart() {
        return mDownloadStart;
    }

    class DownloadThread extends Thread {
        @Override
        public void run() {

            // Without network only a toast is shown; listeners get no end event on this path.
            if (!Common.checkNetWorkState()) {
                NorneVikApp.getInstance().getNornevikHandler().sendToastMsg(R.string.kb_net_error);
            } else {

                long debugTimeStart = System.currentTimeMillis();


                // A replaced thread skips the reload so it cannot overwrite the task that a newer
                // thread is using.
                if (mCurrDbId != 0 && !isReplaced())
                    mcurrDownloadTask = loadDownloadTaskInfo(mCurrDbId);
                // Reporting the end here lets listeners leave any waiting state when there is
                // nothing to download or it was stopped first; downloadEnded itself still does
                // nothing if the task is null or this thread was replaced.
                if (mcurrDownloadTask == null || !mconnectionState || mstopTask || isReplaced()) {
                    mStartDownload = false;
                    downloadEnded(null);
                } else {
                    if (!mStartDownload) {
                        mStartDownload = true;
                    }
                    // Listeners hear the connecting stage before the download object is built and
                    // prepared.
                    startConnecting();
                    mNornevikDownload = new NornevikDownload(mcurrDownloadTask, new MyNornevikDownloadListener());
                    // If downloadPre fails, no end event is sent from here; only a non-null result
                    // passed to nornevikDownloadEnd reaches listeners.
                    if (mNornevikDownload.downloadPre()) {
                        // downloading() returning true ends with a null result; false ends with
                        // DownloadException(6).
                        if (mNornevikDownload.downloading()) {
                            downloadEnded(null);
                        } else {
                            downloadEnded(new DownloadException(6));
                        }
                    }
                }

                // Logged whenever the network check passed, on both the download and the skip
                // path.
                Log.info("statistic_time", "download single task spend time = " + (System.currentTimeMillis() - debugTimeStart));

            }

        }

    }

    /**
     * Sets mdownloadGoing, which lets a later disconnect cancel this download.
     */
    private void startConnecting() {
        if (mcurrDownloadTask == null || mApplicationExit || isReplaced()) {
            return;
        }
        mdownloadGoing = true;
        Log.info(TAG, "startConnecting");
        for (SingleDownloadTasklistener listener : mListeners) {
            listener.startConnecting(mcurrDownloadTask);
        }
        mDownloadStart = TASK_START_CONNECTION;
    }

    private void downloadStarted(long totalSize) {
        if (mcurrDownloadTask == null || mApplicationExit || isReplaced()) {
            return;
        }
        Log.info(TAG, "downloadStarted totalSize=" + totalSize);
        for (SingleDownloadTasklistener listener : mListeners) {
            listener.downloadStarted(mcurrDownloadTask);
        }
        mDownloadStart = TASK_START_DOWNLOAD;
    }

    private void downloadProgress(long progress) {
        if (mcurrDownloadTask == null || mApplicationExit || isReplaced()) {
            return;
        }
        for (SingleDownloadTasklistener listener : mListeners) {
            listener.downloadProgress(mcurrDownloadTask, progress);
        }
        mDownloadStart = TASK_PROGRESS;
    }

    /**
     * Clears mdownloadGoing so a later disconnect no longer cancels. Listeners get the result as
     * passed, with null on the path where downloading() returned true.
     */
    private void downloadEnded(DownloadException result) {
        if (mcurrDownloadTask == null || mApplicationExit || isReplaced()) {
            return;
        }
        mdownloadGoing = false;
        Log.info(TAG, "downloadEnded");
        for (SingleDownloadTasklistener listener : mListeners) {
            listener.downloadEnded(mcurrDownloadTask, result);
        }
        mDownloadStart = TASK_END_DOWNLOAD;
        // Only non-null results whose code is not 1 are logged as errors.
        if (result != null && result.getCode() != 1) {
            Log.error(TAG, "downloadEnded", result);
        }
    }

    /**
     * Adapts NornevikDownload callbacks to the stage methods; both progress overloads end in
     * downloadProgress, and the rate is dropped.
     */
    class MyNornevikDownloadListener implements NornevikDownloadListener {

        @Override
        public void nornevikDownloadStart(long totalSize) {
            downloadStarted(totalSize);
        }

        @Override
        public void nornevikDownloadProgress(long progress, int rate) {
            downloadProgress(progress);
        }

        @Override
        public void nornevikDownloadProgress(long progress) {
            downloadProgress(progress);
        }

        @Override
        public void nornevikDownloadEnd(DownloadException result) {
            // A null end is skipped because DownloadThread reports the end itself once downloading
            // returns.
            if (result != null) {
                downloadEnded(result);
            }
        }
    }

    @Override
    public void connectionStateChanged(int newState) {
        // Any state other than -1 counts as connected.
        mconnectionState = (newState == -1) ? false : true;
        if (!mconnectionState) {// 网络断开时取消正在进行的下载
            // Cancels only while a download sits between startConnecting and downloadEnded.
            if (mcurrDownloadTask != null && mdownloadGoing) {
                if (mNornevikDownload != null) {
                    mNornevikDownload.cancel();
                }
            }
        }
    }
}
