/*
 * Runs the download queue on one background thread. startDownloadTask counts the waiting download
 * rows and queues a step. Each step, downloadNext, loads one task, marks it ongoing and runs
 * NornevikDownload; endConnecting then writes the final state back, and the step queues its
 * successor. addTask queues a step only when no task is current and none is pending. The callbacks
 * of MyNornevikDownloadListener and connectionStateChanged feed the same fields, and
 * stopDownloadTask, pauseDownloadTask and a lost network all work by cancelling the running
 * download.
 */
package com.nornevik.android.library.legacy.downloadtask;

import android.content.Context;
import android.os.Process;

import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.conn.ConnectionListener;
import com.nornevik.android.library.legacy.exception.DownloadException;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.legacy.receiver.ConnectionMonitor;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.cloud.log.Log;

import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Process-wide download queue, the counterpart of UploadTask: one background thread takes the
 * waiting download rows (ttype 0) of the task table one at a time, downloads each through
 * NornevikDownload and writes its state back, telling the DownloadTasklisteners as it goes.
 */
public class DownloadTask implements Runnable, ConnectionListener {

    private static final String TAG = "DownloadTask";

    /**
     * Phases reported by getDownloadStart, in order: connecting, started, progress, ended (success
     * only), and connection ended.
     */
    public static final int TASK_START_CONNECTION = 1;

    public static final int TASK_START_DOWNLOAD = 2;

    public static final int TASK_PROGRESS = 3;

    public static final int TASK_END_DOWNLOAD = 4;

    public static final int TASK_END_CONNECTION = 5;

    /**
     * Cleared by onDestroy under the class lock, the same lock the static synchronized getInstance
     * takes.
     */
    private static DownloadTask mInstance;

    /**
     * Steps for the worker thread. Only addTask adds to it, and its synchronized check keeps at
     * most one step waiting.
     */
    private final BlockingQueue<Runnable> mCommands = new LinkedBlockingQueue<Runnable>();

    /**
     * Used as a concurrent set: the values are unused and a listener added twice is kept once.
     * Callbacks may add or remove listeners during iteration without a
     * ConcurrentModificationException.
     */
    private final ConcurrentHashMap<DownloadTasklistener, Object> mListenersMap = new ConcurrentHashMap<DownloadTasklistener, Object>();

    private final Set<DownloadTasklistener> mListeners = mListenersMap.keySet();

    private final Context mContext;

    private Thread mThread;

    /**
     * Starts true, so nothing is downloaded until startDownloadTask clears it.
     */
    private volatile boolean mstopTask = true;

    private volatile boolean mdestroy;

    /**
     * True from the first task of a run until the run's end is reported. It pairs each acquiring
     * of the wake and Wi-Fi locks with one release.
     */
    private boolean mStartDownload;

    private boolean mdownloadGoing;

    /**
     * The result of the last ended task only, passed to downloadTaskDone.
     */
    private boolean mSuccess;

    private boolean mconnectionState;

    private NornevikContent.Task mcurrTask;

    private NornevikDownload mNornevikDownload;

    private int mDownloadStart;

    /**
     * A task count, not bytes. startDownloadTask sets it from its count, while mprogressTask
     * counts the tasks taken in this run: with three waiting rows, taking the second task gives 2
     * of 3.
     */
    private int mtotalTask;

    private int mprogressTask;

    /**
     * Bytes of the current task. The value never decreases and is reset to 0 when the task ends.
     */
    private long mProgress;

    public static synchronized DownloadTask getInstance() {
        if (mInstance == null) {
            mInstance = new DownloadTask();
        }
        return mInstance;
    }

    private DownloadTask() {
        // The connection state is read once here; after that, only connectionStateChanged updates
        // it.
        mContext = NorneVikApp.getInstance().getApplicationContext();
        mconnectionState = NornevikAppRuntime.getInstance().getNetworkStatus().isConnected();
        ConnectionMonitor.registerConnectionMonitor(this);
        mThread = new Thread(this, TAG);
        // The worker thread starts at once and blocks on the empty queue.
        mThread.start();
    }

    public void addListener(DownloadTasklistener l) {
        mListenersMap.put(l, this);
    }

    public void removeListener(DownloadTasklistener l) {
        mListenersMap.remove(l);
    }

    /** When the app ends: stops the queue and its thread; the next getInstance makes a new one. */
    public void onDestroy() {
        mdestroy = true;
        stopDownloadTask();
        ConnectionMonitor.unregisterConnectionMonitor(this);
        mtotalTask = 0;
        mprogressTask = 0;
        mThread.interrupt();
        mThread = null;
        synchronized (DownloadTask.class) {
            mInstance = null;
        }
    }

    /** Counts the waiting downloads and starts taking them one by one. */
    public void startDownloadTask() {
        // Counts rows whose state is below STATE_PAUSE. Each start replaces the total rather than
        // adding to it.
        mtotalTask = NornevikContent.count(mContext, NornevikContent.Task.CONTENT_URI,
                "tstate < ? and ttype = ?", new String[] {
                        String.valueOf(NornevikContent.Task.STATE_PAUSE),
                        String.valueOf(NornevikContent.Task.TYPE_DOWNLOAD)
                });
        mstopTask = false;
        addTask();
        for (DownloadTasklistener listener : mListeners) {
            listener.refreshUI();
        }
    }

    /** Stops the queue; the running download is cancelled and stays waiting in the table. */
    public void stopDownloadTask() {
        mstopTask = true;
        // After the cancel, the next step finds mstopTask set, loads nothing and reports the run
        // as done.
        if (mNornevikDownload != null) {
            mNornevikDownload.cancel();
        }
    }

    /** Pauses the task if it is the one downloading now; returns whether it was. */
    public boolean pauseDownloadTask(NornevikContent.Task task) {
        // Read once, so all the checks and the change act on the same task object.
        NornevikContent.Task current = mcurrTask;
        if (current != null && task != null && current.mId == task.mId
                && current.state == NornevikContent.Task.STATE_ONGOING) {
            // Only the in-memory task changes here. endConnecting sees STATE_PAUSE, keeps it and
            // writes it to the row. True is returned even when no download is running to cancel.
            current.state = NornevikContent.Task.STATE_PAUSE;
            if (mdownloadGoing && mNornevikDownload != null) {
                mNornevikDownload.cancel();
            }
            return true;
        }
        return false;
    }

    public NornevikContent.Task getCurrentTask() {
        return mcurrTask;
    }

    public int getDownloadStart() {
        return mDownloadStart;
    }

    public long getProgress() {
        return mProgress;
    }

    public int getProgressTask() {
        return mprogressTask;
    }

    /**
     * Returns the number of tasks counted at start, not a byte size.
     */
    public int getTotalSize() {
        return mtotalTask;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        while (!mdestroy) {
            Runnable command;
            try {
                command = mCommands.take();
            } catch (InterruptedException e) {
                // An interrupt, like the one onDestroy sends, wakes take so the loop checks
                // mdestroy again.
                continue;
            }
            command.run();
        }
        // Steps still queued at destroy time run once more. A downloadNext among them finds
        // mstopTask set and only reports the end.
        Runnable rest;
        while ((rest = mCommands.poll()) != null) {
            rest.run();
        }
    }

    /** Queues one step: load the next waiting download and run it; each step queues the next. */
    private synchronized void addTask() {
        // A current task or a pending step will queue the next step itself, so queuing here would
        // only add a duplicate.
        if (mcurrTask != null || !mCommands.isEmpty()) {
            return;
        }
        mCommands.add(new Runnable() {
            @Override
            public void run() {
                downloadNext();
            }
        });
    }

    private void downloadNext() {
        // Once stopped, no row is loaded, so the run ends in the branch below.
        NornevikContent.Task task = mstopTask ? null
                : NornevikContent.Task.loadOneRunningTask(mContext, NornevikContent.Task.TYPE_DOWNLOAD);
        // Without a task or a network the queue goes idle with nothing queued. Only
        // startDownloadTask wakes it again; the network coming back does not.
        if (task == null || !mconnectionState) {
            if (mStartDownload) {
                mStartDownload = false;
                for (DownloadTasklistener listener : mListeners) {
                    listener.downloadTaskDone(mtotalTask, mprogressTask, mSuccess);
                }
                mtotalTask = 0;
                mprogressTask = 0;
                NornevikAppRuntime.getInstance().releaseWakeLock();
                NornevikAppRuntime.getInstance().releaseWiFiLock();
            }
            return;
        }
        mcurrTask = task;
        mcurrTask.state = NornevikContent.Task.STATE_ONGOING;
        // Writes the ongoing state at once and without a condition, unlike the guarded update in
        // endConnecting.
        mContext.getContentResolver().update(mcurrTask.getUri(), mcurrTask.toContentValues(), null, null);
        mprogressTask++;
        // The locks are taken once per run, at its first task.
        if (!mStartDownload) {
            mStartDownload = true;
            NornevikAppRuntime.getInstance().acquireWakeLock();
            NornevikAppRuntime.getInstance().acquireWiFiLock();
        }
        mdownloadGoing = true;
        mDownloadStart = TASK_START_CONNECTION;
        for (DownloadTasklistener listener : mListeners) {
            listener.startConnecting(mcurrTask, mtotalTask, mprogressTask);
        }
        NornevikDownload.DownloadTaskInfo info = new NornevikDownload.DownloadTaskInfo();
        info.gcid = mcurrTask.gcid;
        info.fileLength = mcurrTask.fileLength;
        info.fileName = mcurrTask.fileName;
        info.hostId = mcurrTask.hostId;
        info.filePath = mcurrTask.filePath;
        info.lastModifyDate = mcurrTask.lastModifyDate;
        info.djangoId = mcurrTask.mFileId;
        info.shareId = String.valueOf(mcurrTask.shareId);
        info.serverPath = mcurrTask.serverPath;
        mNornevikDownload = new NornevikDownload(info, new MyNornevikDownloadListener());
        // downloadPre and downloading report their failures through nornevikDownloadEnd.
        if (mNornevikDownload.downloadPre()) {
            // True means success and ends the task here; the listener never ends a successful
            // task.
            if (mNornevikDownload.downloading()) {
                endConnecting(null);
            } else if (mcurrTask != null) {
                endConnecting(new DownloadException(DownloadException.CODE_DOWNLOAD_FAILURE));
            }
        }
        // Cleared before the next step is queued, so a cancel from stop, pause or a lost network
        // never reaches a finished download.
        mNornevikDownload = null;
        addTask();
    }

    /**
     * Ends the current task: finished, paused (kept paused), or failed (back to waiting, so a
     * later start retries it), then tells the listeners.
     */
    private void endConnecting(DownloadException e) {
        // Null when the task was already ended, for example when the listener reported a failure
        // before downloading returned.
        NornevikContent.Task task = mcurrTask;
        if (task == null) {
            return;
        }
        mdownloadGoing = false;
        mSuccess = (e == null);
        if (e == null) {
            task.state = NornevikContent.Task.STATE_FINISH;
            mDownloadStart = TASK_END_DOWNLOAD;
            for (DownloadTasklistener listener : mListeners) {
                listener.downloadEnded(task, mtotalTask, mprogressTask);
            }
        } else if (task.state != NornevikContent.Task.STATE_PAUSE) {
            task.state = NornevikContent.Task.STATE_WAIT;
        }
        // Only while the row is still marked downloading, so a pause or removal that the service
        // wrote meanwhile is not overwritten.
        mContext.getContentResolver().update(task.getUri(), task.toContentValues(), "tstate=?",
                new String[] {String.valueOf(NornevikContent.Task.STATE_ONGOING)});
        for (DownloadTasklistener listener : mListeners) {
            listener.endConnecting(task, mtotalTask, mprogressTask, e);
        }
        if (e != null) {
            // Cancelled (1) is the user's pause or stop; the others stop the queue until the next
            // start, as no further download would get through either.
            if (e.getCode() != DownloadException.CODE_CANCELLED) {
                Log.error(TAG, "endConnecting", e);
                // With the queue stopped, the next step reports the run done with mSuccess false.
                mstopTask = true;
            }
        }
        // Cleared only after the listeners have run, so that addTask can then queue the next step.
        mcurrTask = null;
        mProgress = 0;
        mDownloadStart = TASK_END_CONNECTION;
    }

    /**
     * Relays NornevikDownload's callbacks to the DownloadTasklisteners. It sets the phase and
     * progress fields first, so getters called from those callbacks see the current values.
     */
    class MyNornevikDownloadListener implements NornevikDownloadListener {

        @Override
        public void nornevikDownloadStart(long size) {
            mDownloadStart = TASK_START_DOWNLOAD;
            for (DownloadTasklistener listener : mListeners) {
                listener.downloadStarted(mcurrTask, mtotalTask, mprogressTask, size);
            }
        }

        @Override
        public void nornevikDownloadProgress(long byteOffset) {
            // Passes a rate of 0; the two-argument form does not use the rate anyway.
            nornevikDownloadProgress(byteOffset, 0);
        }

        @Override
        public void nornevikDownloadProgress(long byteOffset, int rate) {
            // Keeps the largest offset so the reported value never goes back: offsets 500 then 300
            // report 500 both times.
            if (mProgress < byteOffset) {
                mProgress = byteOffset;
            }
            mDownloadStart = TASK_PROGRESS;
            for (DownloadTasklistener listener : mListeners) {
                listener.downloadProgress(mcurrTask, mtotalTask, mprogressTask, mProgress);
            }
        }

        /** Only failures end the task here; a success is ended after downloading() returns. */
        @Override
        public void nornevikDownloadEnd(DownloadException taskResult) {
            if (taskResult != null) {
                endConnecting(taskResult);
            }
        }
    }

    /** Losing the network ends the running download; it is taken again at the next start. */
    @Override
    public void connectionStateChanged(int type) {
        // Any type but CONN_NONE counts as connected, CONN_UNKNOWN included.
        mconnectionState = (type != ConnectionListener.CONN_NONE);
        // endConnecting puts the cancelled task back to waiting. The next step, seeing no network,
        // then ends the run.
        if (!mconnectionState && mdownloadGoing && mNornevikDownload != null) {
            mNornevikDownload.cancel();
        }
    }
}
