/*
 * Runs queued automatic uploads one at a time on a single background worker thread owned by a
 * process-wide singleton. addTask() puts a command on a blocking queue. The worker takes it, loads
 * one pending task from the content provider, checks its local file, uploads it through
 * NornevikUpload and then calls addTask() again. Tasks therefore form a chain that ends when none
 * is left, the connection drops or a stop is requested. Upload callbacks come back through the
 * inner listener and are forwarded to every registered AutoUploadListener, while the wake and
 * Wi-Fi locks are held from a chain's first upload until the chain or the worker ends.
 */
package com.nornevik.android.library.legacy.uploadtask.auto;

import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.conn.ConnectionListener;
import com.nornevik.android.library.legacy.exception.UploadException;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.legacy.receiver.ConnectionMonitor;
import com.nornevik.android.library.legacy.uploadtask.NornevikUpload;
import com.nornevik.android.library.legacy.uploadtask.NornevikUploadListener;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.cloud.log.Log;

import java.io.File;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Also listens to ConnectionMonitor so a lost connection cancels the running upload; it registers
 * itself in the constructor and unregisters in onDestroy().
 */
public class AutoUploadTask implements Runnable, ConnectionListener {

    private static final String TAG = AutoUploadTask.class.getName();

    /**
     * Cleared by onDestroy(), so the next getInstance() builds a new instance with a fresh worker
     * thread and connection registration.
     */
    private static AutoUploadTask mInstance;

    private Thread mThread;

    /**
     * Unbounded queue feeding the worker; commands run strictly in insertion order, one at a time.
     */
    private final BlockingQueue<Command> mCommands =
            new LinkedBlockingQueue<AutoUploadTask.Command>();

    /**
     * True from startConnecting() until endConnecting(); together with mBusy and mcurrTask it
     * decides whether startUploadTask() starts a chain and whether a stop cancels anything.
     */
    private boolean muploadGoing = false;

    /**
     * Values are only presence markers. The key set below is a live view, and its weakly
     * consistent iterator lets listeners be added or removed during a notification loop without a
     * ConcurrentModificationException.
     */
    private ConcurrentHashMap<AutoUploadListener, Object> mListenersMap =
            new ConcurrentHashMap<AutoUploadListener, Object>();

    private Set<AutoUploadListener> mListeners = mListenersMap.keySet();

    /**
     * Checked only when a load step starts, so setting it alone lets the current upload finish;
     * startUploadTask() is the only place that clears it.
     */
    private boolean mstopUpload;

    /**
     * Task being handled by the worker; null between tasks, and addTask() enqueues a new step only
     * while it is null.
     */
    private NornevikContent.AutoUploadTask mcurrTask;

    private NornevikUpload.UploadTaskInfo mUploadTaskInfo;

    /**
     * True only while the worker is running a command.
     */
    private boolean mBusy;

    /**
     * Highest progress reported for the current task; endConnecting() resets it to 0.
     */
    private long mPrgoress;

    private NornevikUpload mNornevikUpload;

    private boolean mDestroy = false;

    private MyNornevikUploadListener mMyNornevikUploadListener;

    /**
     * True while this chain holds the wake and Wi-Fi locks; it guards every acquire and release so
     * each happens once per chain.
     */
    private boolean mStartUpload;

    private Command mcurrCommand;

    /**
     * Seeded from the runtime network status at construction, then false only after
     * connectionStateChanged() reports -1.
     */
    private boolean mconnectionState;

    /**
     * Last lifecycle stage reached, as one of the TASK_ constants at the end of the class; 0
     * before any task.
     */
    private int mUploadStart;

    /**
     * Queue entry for the worker; the worker drops runnable after running it.
     */
    class Command {
        public Runnable runnable;

        public NornevikContent.AutoUploadTask task;
    }

    /**
     * Synchronized so concurrent first calls create only one instance and therefore only one
     * worker thread.
     */
    public synchronized static AutoUploadTask getInstance() {

        if (mInstance == null) {

            mInstance = new AutoUploadTask();
        }

        return mInstance;
    }

    /**
     * Creating the instance starts the worker at once; it blocks on the empty queue until
     * startUploadTask() adds a command.
     */
    private AutoUploadTask() {
        
        mMyNornevikUploadListener = new MyNornevikUploadListener();

        mconnectionState = NornevikAppRuntime.getInstance().getNetworkStatus().isConnected();

        ConnectionMonitor.registerConnectionMonitor(this);

        mThread = new Thread(this);
        mThread.start();
    }

    /**
     * Adding a listener that is already present changes nothing, so each listener is notified once
     * per event.
     */
    public void addListener(AutoUploadListener listener) {

        if (!isActiveListener(listener)) {

            mListenersMap.put(listener, this);
        }
    }

    public void removeListener(AutoUploadListener listener) {

        mListenersMap.remove(listener);
    }

    public boolean isActiveListener(AutoUploadListener listener) {

        return mListenersMap.containsKey(listener);
    }

    /**
     * Sets mDestroy before cancelling, so every notification helper returns early and listeners
     * hear nothing more, even from the upload being cancelled.
     */
    public void onDestroy() {

        mstopUpload = true;

        mDestroy = true;

        stopUploadTask();

        ConnectionMonitor.unregisterConnectionMonitor(this);

        // Interrupting wakes the worker from take() and the catch ends the loop; an interrupt
        // outside take() ends it at the next loop check.
        mThread.interrupt();
        mThread = null;

        mInstance = null;
    }

    /**
     * Starts a chain unless a task is loaded with both muploadGoing and mBusy true; even then
     * addTask() enqueues nothing while mcurrTask is set.
     */
    public void startUploadTask() {

        if (mcurrTask == null || !muploadGoing || !mBusy) {

            mstopUpload = false;

            addTask();
        }
    }

    /**
     * The chain ends at its next load step; only an upload already in progress is cancelled right
     * away.
     */
    public void stopUploadTask() {
        
        Log.info(TAG, "stopUploadTask");

        mstopUpload = true;

        if (mcurrTask != null && muploadGoing && null != mNornevikUpload) {

            mNornevikUpload.cancel();
        }
    }

    /**
     * True while a chain holds its locks, from its first upload until it ends.
     */
    public boolean checkAutuUpload() {

        return mStartUpload;
    }

    @Override
    public void run() {

        // Background priority keeps uploads from competing with foreground work at equal priority.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        // Thread.interrupted() also clears the flag. A command that enqueues the next step
        // finishes before that step is taken.
        while (!Thread.interrupted()) {

            Command sCommand = null;

            try {

                sCommand = mCommands.take();

                mcurrCommand = sCommand;
            } catch (InterruptedException exception) {

                break;
            }

            if (null != sCommand) {

                if (null != sCommand.runnable) {

                    // mBusy and mcurrCommand describe the running command only for its duration.
                    mBusy = true;

                    sCommand.runnable.run();

                    sCommand.runnable = null;
                    mcurrCommand = null;

                    mBusy = false;
                }
            }
        }

        // Releases the locks of a chain cut short when the worker ends.
        if (mStartUpload) {

            mStartUpload = false;
            NornevikAppRuntime.getInstance().releaseWakeLock();
            NornevikAppRuntime.getInstance().releaseWiFiLock();
        }
    }

    /**
     * Enqueues one load-and-upload step; each step calls addTask() again after its task, so steps
     * are added one per task rather than all at once.
     */
    private void addTask() {

        if (mcurrTask == null) {

            final Runnable sRunnable = new Runnable() {
                
                @Override
                public void run() {

                    // Each step reads one task anew rather than working through a list taken at
                    // the start.
                    mcurrTask = NornevikContent.AutoUploadTask.loadOneRunningTask(NorneVikApp.getInstance()
                            .getApplicationContext());

                    // Ending the chain here or the worker ending releases the wake and Wi-Fi
                    // locks, and only if this chain acquired them, so a start and a release
                    // always come in pairs.
                    if (null == mcurrTask || !mconnectionState || mstopUpload) {

                        mcurrTask = null;
                        if (mStartUpload) {

                            mStartUpload = false;
                            NornevikAppRuntime.getInstance().releaseWakeLock();
                            NornevikAppRuntime.getInstance().releaseWiFiLock();
                        }

                        uploadTaskDone();
                    } else {
                        long debugTimeStart = System.currentTimeMillis();

                        // A task with no path cannot be uploaded, so it is removed and the next
                        // step is enqueued without notifying listeners.
                        if (mcurrTask.mFilePath == null || mcurrTask.mFilePath.length() == 0) {

                            NornevikContent.AutoUploadTask.deleteTask(mcurrTask.mId, NorneVikApp
                                    .getInstance().getApplicationContext());
                            // Clearing mcurrTask lets this addTask() call enqueue the next load.
                            mcurrTask = null;
                            addTask();
                        } else {

                            File sFile = new File(mcurrTask.mFilePath);
                            // A missing or empty file is handled the same way as a missing path.
                            if (!sFile.exists() || sFile.length() == 0) {

                                NornevikContent.AutoUploadTask.deleteTask(mcurrTask.mId, NorneVikApp
                                        .getInstance().getApplicationContext());
                                mcurrTask = null;
                                addTask();
                            } else {

                                // Example: path /sdcard/DCIM/a.jpg gives fileName a.jpg and
                                // filePath /sdcard/DCIM; a null server id becomes an empty
                                // autoUploadHash.
                                mUploadTaskInfo = new NornevikUpload.UploadTaskInfo();
                                mUploadTaskInfo.fileName = sFile.getName();
                                mUploadTaskInfo.filePath = sFile.getParent();
                                mUploadTaskInfo.fileLength = sFile.length();
                                mUploadTaskInfo.autoUploadHash = (mcurrTask.mServerId == null ? ""
                                        : mcurrTask.mServerId);

                                String sServerPath = NornevikAppRuntime.getInstance()
                                        .getUserInfoPreference().getAutoBackupSettingInfo()
                                        .getAutoUploadDir();

                                mUploadTaskInfo.uploadType = 1;

                                // Ensures a trailing slash before joining: a directory /Backup
                                // becomes /Backup/, and /Backup/ is kept as is.
                                if (sServerPath.endsWith("/")) {

                                } else {

                                    sServerPath += "/";
                                }
                                mUploadTaskInfo.serverPath = Common.getFileFullPath(sServerPath,
                                        mUploadTaskInfo.fileName);

                                // Only the first uploaded task of a chain takes the locks and
                                // reports uploadTaskStarted(); later tasks reuse them.
                                if (!mStartUpload) {

                                    mStartUpload = true;
                                    NornevikAppRuntime.getInstance().acquireWakeLock();
                                    NornevikAppRuntime.getInstance().acquireWiFiLock();

                                    uploadTaskStarted();
                                }

                                // startConnecting() sets muploadGoing, which lets stopUploadTask()
                                // and connectionStateChanged() cancel the upload created next.
                                startConnecting();
                                mNornevikUpload = new NornevikUpload(mUploadTaskInfo,
                                        mMyNornevikUploadListener);
                                mNornevikUpload.setUploadType(1);

                                if (mNornevikUpload.uploadPre()) {

                                    long uploadStartTime = System.currentTimeMillis();

                                    // Success is reported to endConnecting() with no error; a
                                    // false result becomes an UploadException, which
                                    // endConnecting() also logs.
                                    if (mNornevikUpload.uploading()) {

                                        long uploadSpendTime = System.currentTimeMillis() - uploadStartTime;

                                        Log.info("statistic_time", "auto upload to server success, spend time= " + uploadSpendTime);

                                        endConnecting(null, 5);
                                    } else {

                                        endConnecting(new UploadException(8), 3);
                                    }
                                }

                                long uploadAutoOneFileSpendTime = System.currentTimeMillis() - debugTimeStart;
                                Log.info("statistic_time", "auto upload file (one task), spend time= " + uploadAutoOneFileSpendTime);

                                // Continues the chain; this enqueues the next step only if
                                // mcurrTask was cleared, as endConnecting() does.
                                addTask();
                            }
                        }
                    }
                }
            };

            // The queue is created unbounded, so add() throws only once Integer.MAX_VALUE commands
            // are waiting.
            try {
                Command sCommand = new Command();
                sCommand.runnable = sRunnable;
                sCommand.task = mcurrTask;
                mCommands.add(sCommand);
            }
            catch (IllegalStateException exception) {
                // the command is dropped if the queue refuses it
            }
        }
    }

    /**
     * Read from other threads; null whenever no task is being handled.
     */
    public NornevikContent.AutoUploadTask getCurrentTask() {

        return mcurrTask;
    }

    public long getProgress() {

        return mPrgoress;
    }

    public int getUploadStart() {

        return mUploadStart;
    }

    /**
     * Each notification helper below returns early when there is no current task or the instance
     * is destroyed, so callbacks after endConnecting() or onDestroy() reach no listener.
     */
    private void startConnecting() {

        if (mcurrTask == null || mDestroy) {

            return;
        }

        muploadGoing = true;

        Log.info(TAG, "startConnecting mcurrTask=" + mcurrTask.mFilePath);

        for (AutoUploadListener listener : mListeners) {

            listener.startConnecting(mcurrTask);
        }

        mUploadStart = TASK_START_CONNECTION;
    }

    private void uploadStarted(long totalSize) {

        if (mcurrTask == null || mDestroy) {

            return;
        }

        Log.info(TAG, "uploadStarted totalSize=" + totalSize);

        for (AutoUploadListener listener : mListeners) {

            listener.uploadStarted(mcurrTask);
        }

        mUploadStart = TASK_START_UPLOAD;
    }

    private void uploadProgress(long size) {

        if (mcurrTask == null || mDestroy) {

            return;
        }

        // Keeps progress from going backwards: reports of 100 then 80 leave it at 100, and
        // listeners get 100 both times.
        if (mPrgoress < size) {

            mPrgoress = size;
        }

        for (AutoUploadListener listener : mListeners) {

            listener.uploadProgress(mcurrTask, mPrgoress);
        }

        mUploadStart = TASK_PROGRESS;
    }

    private void uploadEnded() {

        if (mcurrTask == null || mDestroy) {

            return;
        }

        Log.info(TAG, "uploadEnded");

        for (AutoUploadListener listener : mListeners) {

            listener.uploadEnded(mcurrTask);
        }

        mUploadStart = TASK_END_UPLOAD;
    }

    /**
     * Reached both from the step after uploading and from the upload listener on failure; the
     * first call clears mcurrTask, so a second call for the same task returns early without
     * notifying again.
     */
    private void endConnecting(UploadException result, int state) {

        if (mcurrTask == null || mDestroy) {

            mcurrTask = null;
            return;
        }

        muploadGoing = false;

        
        Log.info(TAG, "endConnecting  result=" + (result == null));
        // Copies fileGcid and djangoId from the upload info onto the task so listeners receive
        // them with it.
        if (mcurrTask != null && mUploadTaskInfo != null) {
            mcurrTask.gcid = mUploadTaskInfo.fileGcid;
            mcurrTask.djangoId = mUploadTaskInfo.djangoId;
        }

        for (AutoUploadListener listener : mListeners) {

            listener.endConnecting(mcurrTask, result);
        }

        mcurrTask = null;
        mPrgoress = 0;

        mUploadStart = TASK_END_CONNECTION;

        if (result != null) {

            Log.error(TAG, "endConnecting", result);
        }
    }

    /**
     * Called when a chain ends, whether or not any task was uploaded.
     */
    private void uploadTaskDone() {

        if (mDestroy) {

            return;
        }

        Log.info(TAG, "uploadTaskDone");

        for (AutoUploadListener listener : mListeners) {

            listener.uploadTaskDone();
        }
    }

    private void uploadTaskStarted() {

        if (mDestroy) {

            return;
        }

        Log.info(TAG, "uploadTaskStarted");

        for (AutoUploadListener listener : mListeners) {

            listener.uploadTaskStarted();
        }
    }

    @Override
    public void connectionStateChanged(int state) {

        // Any state other than -1 counts as connected.
        mconnectionState = state != -1;

        // Regaining the connection restarts nothing: mstopUpload stays set until startUploadTask()
        // is called.
        if (!mconnectionState) {

            mstopUpload = true;

            if (muploadGoing && null != mNornevikUpload) {

                mNornevikUpload.cancel();
            }
        }
    }

    /**
     * Routes NornevikUpload callbacks into the notification helpers; a successful end only reports
     * uploadEnded(), leaving endConnecting() to the step that started the upload.
     */
    class MyNornevikUploadListener implements NornevikUploadListener {

        @Override
        public void nornevikUploadStarted(long totalSize) {
            uploadStarted(totalSize);
        }

        @Override
        public void nornevikUploadProgress(long size) {
            uploadProgress(size);
        }

        @Override
        public void nornevikUploadEnded(UploadException result, int state) {
            if (result == null) {

                uploadEnded();
            } else {

                endConnecting(result, state);
            }
        }
    }
    /**
     * Stages recorded in mUploadStart by the notification helpers.
     */
    public static final int TASK_START_CONNECTION = 1;

    public static final int TASK_START_UPLOAD = 2;

    public static final int TASK_PROGRESS = 3;

    public static final int TASK_END_UPLOAD = 4;

    public static final int TASK_COMMIT = 5;

    public static final int TASK_END_CONNECTION = 6;
}
