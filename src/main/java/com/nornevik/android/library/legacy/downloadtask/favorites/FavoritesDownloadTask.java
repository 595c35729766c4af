/*
 * A singleton that downloads favorited files one at a time on its own background thread. Work
 * arrives as Command objects on a blocking queue. Each command loads the next pending favorite,
 * runs a NornevikDownload synchronously, records the result, then calls addTask again, which
 * queues the next command once the current task has been cleared. Download callbacks pass through
 * an inner listener into private methods that update the row status and notify registered
 * listeners. ConnectionMonitor calls cancel the running download on disconnect. Wake and Wi-Fi
 * locks are held from the first file of a run until the queue finds nothing more to do.
 */
package com.nornevik.android.library.legacy.downloadtask.favorites;

import android.content.ContentValues;
import android.os.Process;

import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.conn.ConnectionListener;
import com.nornevik.android.library.legacy.downloadtask.NornevikDownload;
import com.nornevik.android.library.legacy.downloadtask.NornevikDownloadListener;
import com.nornevik.android.library.legacy.exception.DownloadException;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.legacy.receiver.ConnectionMonitor;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.cloud.log.Log;

import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class FavoritesDownloadTask implements Runnable, ConnectionListener {

    public static final int TASK_START_DOWNLOAD = 2;
    public static final int TASK_PROGRESS = 3;
    public static final int TASK_END_DOWNLOAD = 4;

    private static final String TAG = FavoritesDownloadTask.class.getSimpleName();

    private static FavoritesDownloadTask mInstance;
    /**
     * Set by stop, destroy and disconnect, and cleared only by startDownloadTask. It is checked
     * before each file starts; a file already in progress is stopped through cancel instead.
     */
    private boolean mstopDownload;
    /**
     * True from just before the download object is created until downloadEnded clears it.
     */
    private boolean mdownloadGoing;
    private boolean mBusy;
    /**
     * Unbounded, so producers never block; a single worker thread consumes it.
     */
    private final BlockingQueue<Command> mCommands = new LinkedBlockingQueue<Command>();
    /**
     * While non-null, addTask refuses to queue another command, which keeps downloads strictly one
     * at a time.
     */
    private NornevikContent.Favorites mcurrTask;
    private Thread mThread;
    private Command mcurrCommand;
    /**
     * Starts from the runtime network status and is then updated only by connectionStateChanged.
     */
    private boolean mconnectionState;
    private NornevikDownload mNornevikDownload;
    /**
     * Highest progress seen for the current file; reset to 0 only on a normal end.
     */
    private long mPrgoress;
    /**
     * Holds one of the TASK_ constants, or 0 before any download has started.
     */
    private int mDownloadStart;
    private UserInfoPreference mUserInfoPre;

    private ConcurrentHashMap<FavoritesDownloadListener, Object> mListenersMap = new ConcurrentHashMap<FavoritesDownloadListener, Object>();
    private Set<FavoritesDownloadListener> mListeners = mListenersMap.keySet();

    private boolean mDestroy = false;
    /**
     * True for the length of a run: set on its first file and cleared when the queue finds no
     * work. It gates acquiring and releasing the locks and the run-level callbacks.
     */
    private boolean mStartDownload;
    private MyNornevikDownloadListener mMyNornevikDownloadListener = new MyNornevikDownloadListener();

    private FavoritesDownloadTask() {
        mUserInfoPre = NornevikAppRuntime.getInstance().getUserInfoPreference();
        mconnectionState = NornevikAppRuntime.getInstance().getNetworkStatus().isConnected();
        // The worker thread starts inside the constructor and at once blocks on the empty queue
        // until addTask supplies work.
        ConnectionMonitor.registerConnectionMonitor(this);
        mThread = new Thread(this);
        mThread.start();
    }

    public static synchronized FavoritesDownloadTask getInstance() {

        if (mInstance == null) {
            mInstance = new FavoritesDownloadTask();
        }
        return mInstance;
    }

    public void addListener(FavoritesDownloadListener listener) {
        if (!isActiveListener(listener)) {
            mListenersMap.put(listener, this);
        }
    }

    public void removeListener(FavoritesDownloadListener listener) {
            mListenersMap.remove(listener);
    }

    public boolean isActiveListener(FavoritesDownloadListener listener) {
        return mListenersMap.containsKey(listener);
    }

    /**
     * The flags are set first so callbacks from the cancelled download are ignored. The interrupt
     * then ends the worker's take loop, and clearing the instance makes the next getInstance build
     * a new thread.
     */
    public void onDestroy() {
        mstopDownload = true;
        mDestroy = true;
        stopDownloadTask();
        ConnectionMonitor.unregisterConnectionMonitor(this);
        mThread.interrupt();
        mThread = null;
        mInstance = null;
    }

    public void startDownloadTask() {

        // Queues work unless a file is running on a busy worker; for example, with a current task,
        // the download going and the worker busy, nothing happens. addTask still refuses when a
        // current task exists.
        if (mcurrTask == null || !mdownloadGoing || !mBusy) {
            mstopDownload = false;
            addTask();
        }
    }

    public void stopDownloadTask() {

        Log.info(TAG, "stopUploadTask");
        // Stops the chain after the current file, and also cancels that file when one is running.
        mstopDownload = true;
        if (mcurrTask != null && mdownloadGoing && mNornevikDownload != null) {
            mNornevikDownload.cancel();
        }
    }

    public void cancelCurrentDownload(String nodeId) {
        // Unlike stopDownloadTask this leaves mstopDownload alone, so after the cancel the worker
        // goes on to the next pending favorite.
        if (mcurrTask != null && mdownloadGoing && mNornevikDownload != null
                && mcurrTask != null && mcurrTask.nodeId.equals(nodeId)) {
            mNornevikDownload.cancel();
        }
    }

    /**
     * Matches dir itself and its subfolders, so a dir of "/a" matches "/a/b" but not "/ab".
     */
    public void cancelCurrentDownloadByDir(String dir) {
        if (mcurrTask != null && mdownloadGoing && mNornevikDownload != null
                && mcurrTask != null && (mcurrTask.parentPath.equals(dir) || mcurrTask.parentPath.startsWith(dir + "/"))) {
            mNornevikDownload.cancel();
        }
    }

    public boolean checkDownload() {
        // True while a run is active, meaning from the first file until the queue empties.
        return mStartDownload;
    }

    class Command {
        public Runnable runnable;

        public NornevikContent.Favorites task;
    }

    /**
     * An interrupt caught in take is restored, so the loop check ends the thread.
     */
    @Override
    public void run() {

        // Background priority keeps the transfers from competing with foreground threads.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        while (!Thread.interrupted()) {
            try {
                mcurrCommand = mCommands.take();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                continue;
            }
            if (mcurrCommand != null && mcurrCommand.runnable != null) {
                // mBusy brackets the runnable, and startDownloadTask reads it to decide whether to
                // queue work.
                mBusy = true;
                mcurrCommand.runnable.run();
                mcurrCommand.runnable = null;
                mcurrCommand = null;
                mBusy = false;
            }
        }
    }

    private void addTask() {
        // The runnable re-enters addTask when it finishes, which chains one command per file until
        // the else branch ends the run.
        if (mcurrTask == null) {

            Runnable sRunnable = new Runnable() {
                @Override
                public void run() {
                    mcurrTask = NornevikContent.Favorites.loadOneRunningTask();
                    // 判断网络状态
                    if (mcurrTask != null && mconnectionState && !mstopDownload) {
                        long debugTimeStart = System.currentTimeMillis();
                        // Rows with no parent path are deleted without any download. mcurrTask is
                        // cleared first so the recursive addTask can queue a fresh command.
                        if (mcurrTask.parentPath == null || mcurrTask.parentPath.length() == 0) {
                            NornevikContent.Favorites.deleteTask(mcurrTask.mId, NorneVikApp.getInstance()
                                    .getApplicationContext());
                            mcurrTask = null;
                            addTask();
                            return;
                        }              
                        NornevikDownload.DownloadTaskInfo sTask = new NornevikDownload.DownloadTaskInfo();
                        sTask.fileName = mcurrTask.fileName;
                        sTask.filePath = mcurrTask.parentPath;
                        sTask.fileLength = mcurrTask.fileSize;
                        sTask.gcid = mcurrTask.gcid;
                        sTask.hostId = mcurrTask.hostId;
                        sTask.lastModifyDate = mcurrTask.dateTime;
                        sTask.serverPath = mcurrTask.parentPath;
                        sTask.djangoId = mcurrTask.djangoid;
                        long filesize = sTask.fileLength;
                        // Only on the first file of a run: the locks are taken, listeners are told
                        // the run began, and every row with status below 5 is rewritten in one
                        // update.
                        if (!mStartDownload) {
                            mStartDownload = true;
                            NornevikAppRuntime.getInstance().acquireWakeLock();
                            NornevikAppRuntime.getInstance().acquireWiFiLock();
                            downloadTaskStarted();
                            
                            ContentValues svalues = new ContentValues();
                            svalues.put("status", Integer.valueOf(2));
                            NorneVikApp.getInstance().getApplicationContext().getContentResolver().update(
                                    NornevikContent.Favorites.CONTENT_URI,
                                    svalues,
                                    "status < 5", null);
                        }
                        // Set before the download object exists, and both must be present for the
                        // cancel paths to act.
                        FavoritesDownloadTask.this.mdownloadGoing = true;
                        FavoritesDownloadTask.this.mNornevikDownload = new NornevikDownload(sTask,
                                mMyNornevikDownloadListener);
                        // downloadEnded is called here only when downloadPre succeeds: with null
                        // when downloading returns true, and with DownloadException(6) when it
                        // returns false.
                        if (FavoritesDownloadTask.this.mNornevikDownload.downloadPre()) {
                            if (FavoritesDownloadTask.this.mNornevikDownload.downloading()) {
                                downloadEnded(null);
                            } else {
                                downloadEnded(new DownloadException(6));
                            }
                        }
                        long sTime = System.currentTimeMillis() - debugTimeStart;
                        Log.info("statistic_time", "download single file (one task) spend time= " + sTime + ", file size = " + filesize);
                        addTask();
                    } else {
                        // Ends the run. Locks are released only if this run acquired them, and
                        // downloadTaskDone fires even when no file was downloaded.
                        mcurrTask = null;
                        if (mStartDownload) {
                            NornevikAppRuntime.getInstance().releaseWakeLock();
                            NornevikAppRuntime.getInstance().releaseWiFiLock();
                        }
                        downloadTaskDone();
                        mStartDownload = false;
                    }
                }
            };
            // The queue is unbounded, so add throws only at Integer.MAX_VALUE entries; that
            // exception is dropped and no command is queued.
            try {
                Command sCommand = new Command();
                sCommand.runnable = sRunnable;
                sCommand.task = mcurrTask;
                mCommands.add(sCommand);
            } catch (IllegalStateException e) {
            }
        }
    }

    /**
     * @return the mcurrTask
     */
    public NornevikContent.Favorites getCurrentTask() {
        return mcurrTask;
    }

    /**
     * @return the mPrgoress
     */
    public long getProgress() {
        return mPrgoress;
    }

    /**
     * @return the mDownloadStart
     */
    public int getUploadStart() {
        return mDownloadStart;
    }

    private void downloadStarted(long totalSize) {
        if (mcurrTask != null && !mDestroy) {
            mdownloadGoing = true;
            Log.info(TAG, "downloadStarted totalSize=" + totalSize);
            // The row is marked ongoing only once the download reports its total size, not when
            // the command is taken.
            NornevikContent.Favorites.updateFavoritesStatus(mcurrTask.mId, NornevikContent.Favorites.STATE_ONGOING);
            for (FavoritesDownloadListener listener : mListeners) {
                listener.downloadStarted(mcurrTask, totalSize);
            }
            mDownloadStart = TASK_START_DOWNLOAD;
        }
    }

    private void downloadProgress(long size) {
        if (mcurrTask != null && !mDestroy) {
            Log.info(TAG, "downloadProgress mPrgoress=" + mPrgoress + " size=" + size);
            // Progress never goes backwards: with 500 recorded and 300 reported, listeners still
            // receive 500.
            if (mPrgoress < size) {
                mPrgoress = size;
            }
            for (FavoritesDownloadListener listener : mListeners) {
                listener.downloadProgress(mcurrTask, mPrgoress);
            }
            mDownloadStart = TASK_PROGRESS;
        }
    }

    private void downloadProgress(long size, int rate) {
        if (mcurrTask != null && !mDestroy) {
            Log.info(TAG, "downloadProgress mPrgoress=" + mPrgoress + " size=" + size);
            if (mPrgoress < size) {
                mPrgoress = size;
            }
            for (FavoritesDownloadListener listener : mListeners) {
                listener.downloadProgress(mcurrTask, mPrgoress, rate);
            }
            mDownloadStart = TASK_PROGRESS;
        }
    }

    private void downloadEnded(DownloadException result) {
        // After destroy no status is written and no listener is told, but the task is cleared and
        // any locks this run holds are released.
        if (mcurrTask != null && mDestroy) {
            // Destroyed mid-download: no callbacks, but the task is cleared and the locks released.
            mdownloadGoing = false;
            mNornevikDownload = null;
            mcurrTask = null;
            if (mStartDownload) {
                NornevikAppRuntime.getInstance().releaseWakeLock();
                NornevikAppRuntime.getInstance().releaseWiFiLock();
                mStartDownload = false;
            }
        }
        if (mcurrTask != null && !mDestroy) {
            Log.info(TAG, "downloadEnded");
            boolean success = result == null;
            // A null result marks the row STATE_FINISH; any exception marks it STATE_CANCEL.
            NornevikContent.Favorites.updateFavoritesStatus(mcurrTask.mId,
                    success ? NornevikContent.Favorites.STATE_FINISH : NornevikContent.Favorites.STATE_CANCEL);
            for (FavoritesDownloadListener listener : mListeners) {
                listener.downloadEnded(mcurrTask, result);
            }
            mdownloadGoing = false;
            mNornevikDownload = null;
            mcurrTask = null;
            mPrgoress = 0;
            mDownloadStart = TASK_END_DOWNLOAD;
        }
    }

    private void downloadTaskDone() {
        if (!mDestroy) {
            Log.info(TAG, "downloadTaskDone");
            for (FavoritesDownloadListener listener : mListeners) {
                listener.downloadTaskDone();
            }
        }
    }

    private void downloadTaskStarted() {
        if (!mDestroy) {
            Log.info(TAG, "downloadTaskStarted");
            for (FavoritesDownloadListener listener : mListeners) {
                listener.downloadTaskStarted();
            }
        }
    }

    class MyNornevikDownloadListener implements NornevikDownloadListener {

        @Override
        public void nornevikDownloadStart(long totalSize) {
            downloadStarted(totalSize);

        }

        @Override
        public void nornevikDownloadProgress(long progressSize) {
            downloadProgress(progressSize);
        }

        @Override
        public void nornevikDownloadProgress(long progressSize, int rate) {
            downloadProgress(progressSize, rate);
        }

        @Override
        public void nornevikDownloadEnd(DownloadException result) {
            // Only failures are forwarded; success is reported by the worker once downloading
            // returns. If a failure is then reported again at the DownloadException(6) call,
            // mcurrTask is already null, so the second call does nothing.
            if (result != null) {
                downloadEnded(result);
            }
        }
    }

    @Override
    public void connectionStateChanged(int state) {
        // Any state other than -1 counts as connected. On disconnect the stop flag is set, so
        // reconnecting resumes nothing until startDownloadTask is called.
        mconnectionState = state != -1;
        if (!mconnectionState) {
            mstopDownload = true;
            if (mdownloadGoing && mNornevikDownload != null) {
                mNornevikDownload.cancel();
            }
        }
    }

}
