/*
 * Runs one background worker thread that uploads stored tasks one at a time. startUploadTask
 * counts the waiting rows and queues a command. On the worker, that command loads one waiting task
 * from the content provider, marks it connecting, uploads it through NornevikUpload and writes the
 * result back. If the user has not stopped the queue, it then queues the next command, so uploads
 * run as a chain until none are left or the network is down. The current task, the counters and
 * the flags are shared between caller threads and the worker. Registered listeners follow each
 * phase through UploadTasklistener callbacks, and broadcasts mark the start and end of a chain.
 */
package com.nornevik.android.library.legacy.uploadtask;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.nornevik.android.library.R;
import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.conn.ConnectionListener;
import com.nornevik.android.library.legacy.exception.UploadException;
import com.nornevik.android.library.legacy.message.MessageController;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.legacy.receiver.ConnectionMonitor;
import com.nornevik.android.library.legacy.service.NornevikServiceManager;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.cloud.log.Log;

import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Singleton. run() is the worker body, and ConnectionListener delivers network changes to
 * connectionStateChanged.
 */
public class UploadTask implements Runnable, ConnectionListener {

    private static final String TAG = UploadTask.class.getName();

    /**
     * addTask fills this queue and run() takes from it on the single worker thread, so queued
     * runnables never overlap.
     */
    private final BlockingQueue<Command> mCommands = new LinkedBlockingQueue<Command>();

    /**
     * Built by getInstance and cleared by onDestroy, so the next getInstance call builds a fresh
     * instance with its own thread.
     */
    private static UploadTask mInstance;

    // the state set by user
    private boolean mstopTask = true;

    // the state set by user
    private boolean mdestroy;

    // set when the application exits
    private boolean mApplicationExit;

    // the state set by system, user start the task
    private boolean mStartUpload;

    // the state set by system
    private boolean muploadGoing = false;

    /**
     * True only while run() is executing a command's runnable.
     */
    private boolean mBusy;

    // the flag of upload success
    private boolean mSuccess;

    /**
     * start connection state
     */
    public static final int TASK_START_CONNECTION = 1;

    /**
     * start upload state
     */
    public static final int TASK_START_UPLOAD = 2;

    /**
     * upload progressing state
     */
    public static final int TASK_PROGRESS = 3;

    /**
     * upload end state
     */
    public static final int TASK_END_UPLOAD = 4;

    /**
     * upload commit state
     */
    public static final int TASK_COMMIT = 5;

    /**
     * end connection state
     */
    public static final int TASK_END_CONNECTION = 6;

    /**
     * Sent when the first task of a chain starts connecting, that is, when mStartUpload turns from
     * false to true.
     */
    public static final String ACTION_BROADCAST_UPLOADTASK = "com.nornevik.broadcast.uploadtask";

    /**
     * Sent when a chain finds no more tasks to load, and by onDestroy with EXTRA_STOPPED set.
     */
    public static final String ACTION_BROADCAST_UNUPLOADTASK = "com.nornevik.broadcast.unuploadtask";

    /** Set on the end broadcast of a stopped queue (onDestroy), not on one that ran out of uploads. */
    public static final String EXTRA_STOPPED = "stopped";

    /**
     * The last phase reached, as one of the TASK_ constants; each notifier sets it and
     * endConnecting leaves it at TASK_END_CONNECTION.
     */
    private int mUploadStart;

    /**
     * The task being uploaded, loaded by the worker and cleared by endConnecting or when no task
     * is found; while it is non-null, addTask queues nothing.
     */
    private NornevikContent.Task mcurrTask;

    /**
     * The command run() is executing; it is null between commands.
     */
    private Command mcurrCommand;

    // the command thread
    private Thread mThread;

    /**
     * Concurrent map used as a set so listeners can be added or removed while a notification loop
     * iterates; the stored value is never read.
     */
    private ConcurrentHashMap<UploadTasklistener, Object> mListenersMap = new ConcurrentHashMap<UploadTasklistener, Object>();

    /**
     * A live key view of the map, so the loops see concurrent additions and removals without
     * ConcurrentModificationException.
     */
    private Set<UploadTasklistener> mListeners = mListenersMap.keySet();

    // the total task num
    private int mtotalTask;

    /**
     * Tasks marked connecting and not yet ended: updateTaskDB(0) increments it, and the ending
     * states decrement it but not below zero.
     */
    private int mprogressTask;

    /**
     * The application context, used for the content resolver, broadcasts and strings.
     */
    private Context mContext;

    /**
     * The highest byte count reported for the current file, reset to 0 by endConnecting.
     */
    private long mPrgoress;

    /**
     * A new upload is made for each task, and the stop, pause and network paths cancel it.
     */
    private NornevikUpload mNornevikUpload;

    /**
     * One adapter shared by every NornevikUpload, routing its callbacks into this class's
     * notifiers.
     */
    private MyNornevikUploadListener mMyNornevikUploadListener = new MyNornevikUploadListener();

    // connection state
    private boolean mconnectionState;

    /**
     * The last network state code, used to detect leaving state 1.
     */
    private int mNetworkState;

    /**
     * get the upload task instance
     */
    public static synchronized UploadTask getInstance() {
        // The first call also starts the worker thread and registers for connectivity changes,
        // because the constructor does both.
        if (mInstance == null)
            mInstance = new UploadTask();
        return mInstance;
    }

    private UploadTask() {
        // Takes a snapshot of connectivity, because the worker only starts an upload when
        // mconnectionState is true.
        mContext = NorneVikApp.getInstance().getApplicationContext();
        // the connection state
        mconnectionState = NornevikAppRuntime.getInstance().getNetworkStatus()
                .isConnected();
        mNetworkState = NornevikAppRuntime.getInstance().getNetworkStatus()
                .getNetWorkState();
        ConnectionMonitor.registerConnectionMonitor(this);
        // The worker blocks in take() until the first command arrives.
        mThread = new Thread(this);
        mThread.start();
    }

    /**
     * add a listener
     */
    public void addListener(UploadTasklistener l) {
        // put on an existing key replaces its entry, so a listener added twice is notified once.
        mListenersMap.put(l, UploadTask.this);
    }

    /**
     * remove a listener
     */
    public void removeListener(UploadTasklistener l) {
        mListenersMap.remove(l);
    }

    public boolean isActiveListener(UploadTasklistener l) {
        return mListenersMap.containsKey(l);
    }

    // when the app is destroy, call this method
    public void onDestroy() {
        // mdestroy is set before the interrupt below, so the InterruptedException that wakes
        // take() leads to the loop test failing and the thread ending.
        mdestroy = true;
        mContext.sendBroadcast(new Intent(ACTION_BROADCAST_UNUPLOADTASK).putExtra(EXTRA_STOPPED, true));
        // Stops the chain, cancels the upload and mutes the listener notifiers.
        applicationExit();
        // stop monitoring the connection state
        ConnectionMonitor.unregisterConnectionMonitor(this);
        resetTask();
        // Wakes the worker if it is blocked in take(); a runnable already executing is not stopped
        // by this.
        mThread.interrupt();
        mThread = null;
        mInstance = null;
    }

    /**
     * when the application exit, call this method
     */
    public void applicationExit() {
        // mstopTask is set before mApplicationExit, so the running command will not queue another,
        // and the notifiers then return early.
        stopUploadTask();
        mApplicationExit = true;
        // Cancels again only when the current task is in state 0 with an upload in progress.
        if (mcurrTask != null && mcurrTask.state == 0
                && muploadGoing && mNornevikUpload != null) {
            mNornevikUpload.cancel();
        }
    }

    /**
     * user set the state: stop upload list task
     */
    public void stopUploadTask() {
        // The worker reads this flag after each upload, so the chain ends once the current upload
        // returns.
        mstopTask = true;
        // Cancels the running upload; the reference is kept, so later cancel calls reach the same
        // object.
        if (mNornevikUpload != null) {
            mNornevikUpload.cancel();
        }
    }

    /**
     * user set the state: start upload list task
     */
    public void startUploadTask() {
        // State 3 is the one pauseUploadTask sets; endConnecting with TASK_PROGRESS (3) leaves
        // state 3 and mprogressTask unchanged, writes the row where tstate is 0, and clears
        // mcurrTask so addTask can queue.
        if (mcurrTask != null) {
            if (mcurrTask.state == 3) {
                endConnecting(new UploadException(1),
                        TASK_PROGRESS);
            }
        }
        // init the total task list
        StringBuffer sb = new StringBuffer();
        // Counts rows with tstate below 3 and ttype equal to 1.
        sb.append("tstate").append(" < ?");
        // upload
        sb.append(" and ").append("ttype").append(" = ?");
        String[] whereArgs = new String[2];
        whereArgs[0] = String.valueOf(3);
        whereArgs[1] = String.valueOf(1);
        mtotalTask = NornevikContent.count(mContext, NornevikContent.Task.CONTENT_URI,
                sb.toString(), whereArgs);
        // For example, a count of 4 with mprogressTask 1 gives 5, and a current task then lowers
        // it to 4; the decrement is skipped at 0.
        if (mprogressTask > 0) {
            mtotalTask += mprogressTask;
        }
        if (mcurrTask != null) {
            if (mtotalTask > 0) {
                mtotalTask--;
            }
        }
        // add one new task
        mstopTask = false;
        mApplicationExit = false;
        addTask();
        refreshUI();
    }

    /**
     * stop current task
     *
     * @param task
     * @param state
     */
    private boolean stopCurrentTask(NornevikContent.Task task, int state) {
        // Acts only when the given task has the current task's id and the current task is in state
        // 0; otherwise it returns false and changes nothing.
        if (mcurrTask != null && task != null) {
            // if the task if is the current task, just stop it
            if (mcurrTask.state == 0
                    && task.mId == mcurrTask.mId
                    && mcurrTask.state == 0) {
                // reset current task
                mcurrTask.state = state;
                // stop current TASK
                if (mprogressTask > 0) {
                    mprogressTask--;
                }
                mtotalTask--;
                if (muploadGoing && mNornevikUpload != null) {
                    mNornevikUpload.cancel();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * State 3 marks the task paused; a later startUploadTask closes it out through endConnecting.
     */
    public boolean pauseUploadTask(NornevikContent.Task task) {
        return stopCurrentTask(task, 3);
    }

    /**
     * the state
     */
    public boolean isStop() {
        return mstopTask;
    }

    /**
     * Called on destroy and when a chain runs out of tasks, after uploadTaskDone has reported the
     * final counts.
     */
    private void resetTask() {
        mtotalTask = 0;
        mprogressTask = 0;
    }

    public void run() {
        // Background priority keeps uploads from competing with the UI thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        while (!mdestroy) {
            try {
                // Blocks until a command is queued; the interrupt from onDestroy surfaces here.
                mcurrCommand = mCommands.take();
            } catch (InterruptedException e) {
                Log.error(TAG, "Take task encountered exception:"
                        + e.getMessage());
                // continue goes back to the mdestroy test, so an interrupt without destroy just
                // resumes waiting.
                continue;
            }
            if (mcurrCommand != null && mcurrCommand.runnable != null) {
                // Runs the command inline on the worker, then drops the references so the finished
                // runnable and its task can be collected.
                mBusy = true;
                mcurrCommand.runnable.run();
                mcurrCommand.runnable = null;
                mcurrCommand = null;
                mBusy = false;
            }
        }
    }

    /**
     * task records mcurrTask at enqueue time, and run() reads only runnable.
     */
    class Command {
        public NornevikContent.Task task;

        public Runnable runnable;
    }

    private void addTask() {
        // A task in flight blocks queueing, so a second startUploadTask does not start a parallel
        // upload.
        if (mcurrTask != null) {
            return;
        }
        // one new Runnable is add to mCommands
        Runnable sRunnable = new Runnable() {
            @Override
            public void run() {
                // load one waiting task from db
                mcurrTask = NornevikContent.Task.loadOneRunningTask(mContext,
                        1);
                // Needs both a task and a connection; otherwise the else branch ends the chain.
                if (mcurrTask != null && mconnectionState) {
                    long debugTimeStart = System.currentTimeMillis();
                    // update task start connection
                    updateTaskDB(0);
                    // update db
                    if (mcurrTask != null) {
                        // updateTaskDB(0) just set state 0 and raised mprogressTask; this write
                        // has no where clause, so the row takes state 0 whatever it held.
                        mContext.getContentResolver().update(mcurrTask.getUri(),
                                mcurrTask.toContentValues(), null, null);
                    }
                    // if the task has never started, set flag is true
                    if (!mStartUpload) {
                        // Only the first task of a chain takes the wake and Wi-Fi locks and sends
                        // the start broadcast; mStartUpload stays true until the chain ends, so
                        // the locks are not taken twice.
                        mStartUpload = true;
                        // task manager: add wake lock, when upload data, cpu
                        // will run
                        NornevikAppRuntime.getInstance().acquireWakeLock();
                        // task manager: add wifi lock, when upload data, wifi
                        // will run in high perform
                        NornevikAppRuntime.getInstance().acquireWiFiLock();
                        mContext.sendBroadcast(new Intent(
                                ACTION_BROADCAST_UPLOADTASK));
                    }
                    // Sets muploadGoing, which the cancel paths test.
                    startConnecting();
                    // Copies the stored task into the upload's own info, with uploadType 0.
                    NornevikUpload.UploadTaskInfo sTask = new NornevikUpload.UploadTaskInfo();
                    sTask.fileName = mcurrTask.fileName;
                    sTask.filePath = mcurrTask.filePath;
                    sTask.fileLength = mcurrTask.fileLength;
                    sTask.serverPath = mcurrTask.serverPath;
                    sTask.createTime = mcurrTask.mCreateTime;
                    sTask.djangoId = mcurrTask.mFileId;
                    sTask.uploadType = 0;
                    sTask.albumId = mcurrTask.mAlbumId;
                    mNornevikUpload = new NornevikUpload(sTask,
                            mMyNornevikUploadListener);
                    // The steps below run only when uploadPre returns true.
                    if (mNornevikUpload.uploadPre()) {
                        long uploadStartTime = System.currentTimeMillis();
                        // On success the server ids are copied back and endConnecting(null,
                        // TASK_COMMIT) sets state 5 without touching mprogressTask; on failure,
                        // code 8 with TASK_PROGRESS turns state 0 into 1 and lowers mprogressTask
                        // by one.
                        if (mNornevikUpload.uploading()) {
                            // mcurrTask may already be null if the adapter's ended callback
                            // reached endConnecting with an error.
                            if (mcurrTask != null) {
                                mcurrTask.mFileId = mNornevikUpload
                                        .getUploadTaskInfo().djangoId;
                                mcurrTask.gcid = mNornevikUpload
                                        .getUploadTaskInfo().fileGcid;
                                mcurrTask.mPhotoId = mNornevikUpload
                                        .getUploadTaskInfo().photoId;
                            }
                            Log.info(
                                    "statistic_time",
                                    "upload single file to server success, spend time= "
                                            + (System.currentTimeMillis() - uploadStartTime));
                            endConnecting(null, TASK_COMMIT);
                        } else {
                            endConnecting(new UploadException(8),
                                    TASK_PROGRESS);
                            Log.info(
                                    "statistic_time",
                                    "upload single file to server failed, spend time= "
                                            + (System.currentTimeMillis() - uploadStartTime));
                        }
                    }
                    Log.info(
                            "statistic_time",
                            "upload single file (one task), spend time= "
                                    + (System.currentTimeMillis() - debugTimeStart));
                    // The next command runs only after this one returns, because the worker is
                    // single-threaded; a stopped chain releases the locks here but sends no end
                    // broadcast and no uploadTaskDone.
                    if (!mstopTask) {
                        addTask();
                    } else if (mStartUpload) {
                        mStartUpload = false;
                        // the chain ends here: remove the wake lock and the wifi lock
                        NornevikAppRuntime.getInstance().releaseWakeLock();
                        NornevikAppRuntime.getInstance().releaseWiFiLock();
                    }
                } else {
                    // A chain that was running reports uploadTaskDone before resetTask, so
                    // listeners get the final counts before they are zeroed.
                    mcurrTask = null;
                    if (mStartUpload) {
                        mStartUpload = false;
                        uploadTaskDone();
                        resetTask();
                        mContext.sendBroadcast(new Intent(
                                ACTION_BROADCAST_UNUPLOADTASK));
                        // when the task is done
                        // task manager: remove the wake lock
                        NornevikAppRuntime.getInstance().releaseWakeLock();
                        // task manager: remove the wifi lock
                        NornevikAppRuntime.getInstance().releaseWiFiLock();
                    }
                }
            }
        };
        try {
            Command sCommand = new Command();
            sCommand.runnable = sRunnable;
            sCommand.task = mcurrTask;
            // LinkedBlockingQueue without a capacity accepts every add.
            mCommands.add(sCommand);
        } catch (IllegalStateException ie) {
            Log.error(TAG, "addTask() encountered exception !", ie);
            // it's a unbounded queue, so impossible!
        }
    }

    /**
     * Changes only the in-memory task and mprogressTask; callers persist the row. Cases 1, 2 and 4
     * set the state and decrement with a floor of 0, case 5 only sets the state, and other values
     * do nothing.
     */
    private void updateTaskDB(int stateType) {
        if (mcurrTask != null) {
            switch (stateType) {
                case 0:
                    mcurrTask.state = stateType;
                    mprogressTask++;
                    break;
                case 1:
                    mcurrTask.state = stateType;
                    if (mprogressTask > 0) {
                        mprogressTask--;
                    }
                    break;
                case 2:
                    mcurrTask.state = stateType;
                    if (mprogressTask > 0) {
                        mprogressTask--;
                    }
                    break;
                case 3:
                    // For example, state 0 becomes 1 and the counter drops by one, while a task
                    // already in state 3 keeps both the state and the count.
                    if (mcurrTask.state == 0) {
                        mcurrTask.state = 1;
                    }
                    if (mcurrTask.state != 3) {
                        if (mprogressTask > 0) {
                            mprogressTask--;
                        }
                    }
                    break;
                case 4:
                    mcurrTask.state = stateType;
                    if (mprogressTask > 0) {
                        mprogressTask--;
                    }
                    break;
                case 5:
                    mcurrTask.state = stateType;
                    break;
                default:
                    break;
            }
            if (mcurrTask == null) {
            }
        }
    }

    /**
     * get the current task
     */
    public NornevikContent.Task getCurrentTask() {
        return mcurrTask;
    }

    /**
     * get the total task num
     */
    public int getTotalSize() {
        return mtotalTask;
    }

    /**
     * Bytes reported so far for the current file, or 0 between files.
     */
    public long getProgress() {
        return mPrgoress;
    }

    public int getProgressTask() {
        return mprogressTask;
    }

    public int getUploadStart() {
        return mUploadStart;
    }

    private void startConnecting() {
        // Each notifier returns early without a task or after applicationExit, so listeners hear
        // nothing once the app exits.
        if (mcurrTask == null || mApplicationExit) {
            return;
        }
        // Cleared again by endConnecting; cancel calls elsewhere test it.
        muploadGoing = true;
        Log.info(TAG,
                "startConnecting" + " mprogressTask=" + mprogressTask
                        + " mcurrTask=" + mcurrTask.fileName + " mtotalTask="
                        + mtotalTask);
        for (UploadTasklistener listener : mListeners) {
            listener.startConnecting(mcurrTask, mtotalTask, mprogressTask);
        }
        mUploadStart = TASK_START_CONNECTION;
    }

    private void uploadStarted(long totalSize) {
        if (mcurrTask == null || mApplicationExit) {
            return;
        }
        Log.info(TAG, "uploadStarted" + " totalSize=" + totalSize);
        for (UploadTasklistener listener : mListeners) {
            listener.uploadStarted(mcurrTask, mtotalTask, mprogressTask,
                    totalSize);
        }
        mUploadStart = TASK_START_UPLOAD;
    }

    private void uploadProgress(long downSize) {
        if (mcurrTask == null || mApplicationExit) {
            return;
        }
        Log.info(TAG, "uploadProgress" + " size=" + downSize + " currtime="
                + System.currentTimeMillis());
        // Keeps the maximum: reports of 500 and then 300 leave listeners seeing 500.
        if (mPrgoress < downSize) {
            mPrgoress = downSize;
        }
        for (UploadTasklistener listener : mListeners) {
            listener.uploadProgress(mcurrTask, mtotalTask, mprogressTask,
                    mPrgoress);
        }
        mUploadStart = TASK_PROGRESS;
    }

    private void uploadEnded() {
        if (mcurrTask == null || mApplicationExit) {
            return;
        }
        Log.info(TAG, "uploadEnded");
        for (UploadTasklistener listener : mListeners) {
            listener.uploadEnded(mcurrTask, mtotalTask, mprogressTask);
        }
        mUploadStart = TASK_END_UPLOAD;
    }

    private void uploadCommit() {
        if (mcurrTask == null || mApplicationExit) {
            return;
        }
        Log.info(TAG, "uploadCommit");
        for (UploadTasklistener listener : mListeners) {
            listener.uploadCommit(mcurrTask, mtotalTask, mprogressTask);
        }
        mUploadStart = TASK_COMMIT;
    }

    private void endConnecting(UploadException e, int stateType) {
        // Without a task or after exit, nothing happens, not even the database write or the
        // counter change.
        if (mcurrTask == null || mApplicationExit) {
            return;
        }
        muploadGoing = false;
        // uploadTaskDone reads this at the end of the chain.
        mSuccess = (e == null);
        Log.info(TAG, "endConnecting" + "  result=" + (e == null));
        updateTaskDB(stateType);
        if (mcurrTask != null) {
            if (mContext == null) {
                mContext = NorneVikApp.getInstance().getApplicationContext();
            }
            // The where clause writes only if the stored row is still in state 0, so a row changed
            // elsewhere is not overwritten.
            mContext.getContentResolver().update(
                    mcurrTask.getUri(),
                    mcurrTask.toContentValues(),
                    "tstate=?",
                    new String[] {
                        String.valueOf(0)
                    });
        }
        // Listeners get the task before mcurrTask is cleared below.
        for (UploadTasklistener listener : mListeners) {
            listener.endConnecting(mcurrTask, mtotalTask, mprogressTask, e);
        }
        if (!mSuccess) {
            // e is non-null here because mSuccess is false. Codes 2 and 7 stop the queue and pause
            // the service's tasks, and 9 also shows a toast; with other codes the chain continues
            // unless it was stopped.
            switch (e.getCode()) {
                case 2:
                case 7:
                    stopUploadTask();
                    // pause download task, when network error occured
                    if (NornevikServiceManager.getInstance().getNornevikService() != null) {
                        NornevikServiceManager.getInstance().getNornevikService()
                                .pauseAllTask();
                    }
                    break;
                case 9:
                    NorneVikApp
                            .getInstance()
                            .getNornevikHandler()
                            .sendToastMsg(R.string.message_server_no_more_space);
                    // pause upload task and download task
                    stopUploadTask();
                    if (NornevikServiceManager.getInstance().getNornevikService() != null) {
                        NornevikServiceManager.getInstance().getNornevikService()
                                .pauseAllTask();
                    }
                    break;
            }
        }
        // Clearing the task lets the next addTask queue, and the progress restarts at 0 for the
        // next file.
        mcurrTask = null;
        mPrgoress = 0;
        mUploadStart = TASK_END_CONNECTION;
        if (e != null) {
            Log.error(TAG, "endConnecting", e);
        }
    }

    private void refreshUI() {
        // Listeners are muted after applicationExit until startUploadTask clears it.
        if (mApplicationExit) {
            return;
        }
        Log.info(TAG, "refreshUI");
        for (UploadTasklistener listener : mListeners) {
            listener.refreshUI();
        }
    }

    private void uploadTaskDone() {
        if (mApplicationExit) {
            return;
        }
        Log.info(TAG, "uploadTaskDone" + "  totalSize=" + mtotalTask
                + " mprogressTask=" + mprogressTask);
        // Reports the counters and the outcome of the last endConnecting.
        for (UploadTasklistener listener : mListeners) {
            listener.uploadTaskDone(mtotalTask, mprogressTask, mSuccess);
        }
    }

    /**
     * A null exception means the transfer finished and only uploadEnded runs; an error goes
     * straight to endConnecting with the upload's type as the state type.
     */
    class MyNornevikUploadListener implements NornevikUploadListener {
        public void nornevikUploadStarted(long totalSize) {
            uploadStarted(totalSize);
        }

        public void nornevikUploadProgress(long downSize) {
            uploadProgress(downSize);
        }

        public void nornevikUploadEnded(UploadException e, int type) {
            if (e == null) {
                uploadEnded();
            } else {
                endConnecting(e, type);
            }
        }
    }

    @Override
    public void connectionStateChanged(int netWorkState) {
        // Only a move away from state 1 while the current task is connecting cancels the upload,
        // pauses the service's tasks and queues a confirm hint.
        boolean sflag = (netWorkState == 1);
        // leaving the state 1 network while a task is connecting
        if (!sflag && mNetworkState == 1) {
            // Recorded before the cancel, and recorded again below for every change.
            mNetworkState = netWorkState;
            if (mcurrTask != null
                    && mcurrTask.state == 0) {
                if (muploadGoing && mNornevikUpload != null) {
                    mNornevikUpload.cancel();
                }
                // pause download task, when network error occured
                if (NornevikServiceManager.getInstance().getNornevikService() != null) {
                    NornevikServiceManager.getInstance().getNornevikService()
                            .pauseAllTask();
                }
                MessageController.getInstance().insertConfirmHint(
                        mContext.getString(R.string.kb_uploadtask_messagebox_title),
                                mContext.getString(
                                        R.string.kb_uploadtask_messagebox_twotitle),
                                "messagebox_uploadtask");
            }
        }
        // -1 counts as disconnected, and any other value as connected, for the worker's next task
        // check.
        mconnectionState = (netWorkState == -1 ? false : true);
        mNetworkState = netWorkState;
    }
}
