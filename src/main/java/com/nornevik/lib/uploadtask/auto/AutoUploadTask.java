/*
 * Runs automatic backup uploads one file at a time on a single background thread that takes jobs
 * from a blocking command queue. Each job loads one pending task from NornevikContent and drops it
 * if its path is empty or its file is missing or empty. Otherwise it uploads the file through
 * NornevikUpload and then queues the next job, so a batch keeps going until no task is left, the
 * connection drops or a stop is requested. Upload callbacks reach an inner adapter, which turns
 * them into listener notifications and records the latest phase and the highest progress for
 * polling. Wake and Wi-Fi locks are held from a batch's first upload until that batch ends or
 * onDestroy runs.
 */
package com.nornevik.lib.uploadtask.auto;

import com.nornevik.cloud.log.Log;
import com.nornevik.lib.AppInitializer;
import com.nornevik.lib.NorneVikApp;
import com.nornevik.lib.conn.ConnectionListener;
import com.nornevik.lib.exception.UploadException;
import com.nornevik.lib.provider.NornevikContent;
import com.nornevik.lib.receiver.ConnectionMonitor;
import com.nornevik.lib.uploadtask.NornevikUpload;
import com.nornevik.lib.uploadtask.NornevikUploadListener;
import com.nornevik.lib.util.Common;

import java.io.File;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class AutoUploadTask implements Runnable, ConnectionListener {
    /**
     * Phase codes stored in mUploadStart, in the order a task passes through them; TASK_COMMIT is
     * also passed as the state after a successful upload.
     */
    public static final int TASK_START_CONNECTION = 1;
    public static final int TASK_START_UPLOAD = 2;
    public static final int TASK_PROGRESS = 3;
    public static final int TASK_END_UPLOAD = 4;
    public static final int TASK_COMMIT = 5;
    public static final int TASK_END_CONNECTION = 6;

    private static final String TAG = AutoUploadTask.class.getName();

    /**
     * Cleared by onDestroy, so a later getInstance builds a fresh instance with a new worker
     * thread.
     */
    private static AutoUploadTask mInstance;

    private final BlockingQueue<Command> mCommands = new LinkedBlockingQueue<Command>();
    /**
     * True only while the worker thread is running a dequeued job.
     */
    private boolean mBusy;
    /**
     * Set by startConnecting and cleared by endConnecting; stop and disconnect only cancel the
     * upload while this is true.
     */
    private boolean muploadGoing = false;
    private Command mcurrCommand;
    private NornevikContent.AutoUploadTask mcurrTask;

    /**
     * Used as a concurrent set whose values are never read; iterating the keySet view tolerates
     * listeners being added or removed during a notification.
     */
    private ConcurrentHashMap<AutoUploadListener, Object> mListenersMap = new ConcurrentHashMap<AutoUploadListener, Object>();
    private Set<AutoUploadListener> mListeners = mListenersMap.keySet();

    private NornevikUpload mNornevikUpload;

    /**
     * Once set by a stop, a disconnect or onDestroy, this flag is cleared only by startUploadTask.
     */
    private boolean mstopUpload;

    /**
     * True while a batch holds the wake and Wi-Fi locks, so they are acquired and released once
     * per batch rather than once per file.
     */
    private boolean mStartUpload;

    private Thread mThread;
    /**
     * Once set, every notification method returns early, so listeners hear nothing after
     * destruction.
     */
    private boolean mDestroy = false;

    private MyNornevikUploadListener mMyNornevikUploadListener = new MyNornevikUploadListener();

    /**
     * Highest byte count reported for the current task, reset to 0 in endConnecting.
     */
    private long mPrgoress;
    private int mUploadStart;
    /**
     * Snapshot taken at construction; later updates come only from connectionStateChanged.
     */
    private boolean mconnectionState = AppInitializer.getInstance()
            .getNetworkStatus().isConnected();

    private NornevikUpload.UploadTaskInfo mUploadTaskInfo;

    /**
     * Synchronized so that concurrent first calls create only one instance and start only one
     * worker thread.
     */
    public static synchronized AutoUploadTask getInstance() {
        if (mInstance == null) {
            mInstance = new AutoUploadTask();
        }
        return mInstance;
    }

    /**
     * Registering for connection changes before the thread starts lets a disconnect be seen before
     * the first job runs.
     */
    private AutoUploadTask() {
        ConnectionMonitor.registerConnectionMonitor(this);
        mThread = new Thread(this);
        mThread.start();
    }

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
     * Sets the stop and destroy flags before cancelling, so the running job ends silently. It
     * releases any held locks, then interrupts the worker so that take() exits the loop.
     */
    public void onDestroy() {
        mstopUpload = true;
        mDestroy = true;
        stopUploadTask();
        if (mStartUpload) {
            mStartUpload = false;
            AppInitializer.getInstance().releaseWakeLock();
            AppInitializer.getInstance().releaseWiFiLock();
        }
        ConnectionMonitor.unregisterConnectionMonitor(this);
        mThread.interrupt();
        mThread = null;
        mInstance = null;
    }

    /**
     * Does nothing while a task is current, its upload is going and the worker is busy; otherwise
     * it clears the stop flag and tries to queue a job.
     */
    public void startUploadTask() {
        if(mcurrTask != null && muploadGoing && mBusy){
        }else{
            mstopUpload = false;
            addTask();
        }
    }

    /**
     * Cancels only an upload already in progress; the job chain then ends because the next job
     * sees mstopUpload.
     */
    public void stopUploadTask() {
        Log.info(TAG, "stopUploadTask");
        mstopUpload = true;
        if (mcurrTask != null && muploadGoing && mNornevikUpload != null) {
            mNornevikUpload.cancel();
        }
    }

    public boolean checkAutuUpload() {
        return mStartUpload;
    }

    @Override
    public void run() {
        // Background priority keeps upload work from competing with the UI thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        while (true) {
            if (Thread.interrupted())
                break;
            try {
                mcurrCommand = mCommands.take();
            } catch (InterruptedException e) {
                break;
            }
            // Skips commands without a runnable, so an empty command never marks the worker busy.
            if (mcurrCommand == null || mcurrCommand.runnable == null)
                continue;
            mBusy = true;
            mcurrCommand.runnable.run();
            mcurrCommand.runnable = null;
            mcurrCommand = null;
            mBusy = false;
        }
    }

    // Queues a job that uploads the next pending task and then queues the following one.
    private void addTask() {
        // A non-null mcurrTask means a job already owns the chain, so no second job is queued;
        // each job clears it through endConnecting before queueing its successor.
        if (mcurrTask != null) {
            return;
        }
        final Runnable sRunnable = new Runnable() {
            public void run() {
                mcurrTask = NornevikContent.AutoUploadTask
                        .loadOneRunningTask(NorneVikApp.getInstance()
                                .getApplicationContext());
                // Ends the batch when nothing is pending, the network is down or a stop was
                // requested, releasing the locks if a batch had taken them.
                if(mcurrTask == null || !mconnectionState 
                	|| mstopUpload)
                {
                	mcurrTask = null;
                    if (mStartUpload) {
                        mStartUpload = false;
                        AppInitializer.getInstance().releaseWakeLock();
                        AppInitializer.getInstance()
                                .releaseWiFiLock();
                    }
                    // Listeners get uploadTaskDone even when this job found nothing and no batch
                    // was ever started.
                    uploadTaskDone();
                    return;
                }

                long debugTimeStart = System.currentTimeMillis();
                // Invalid tasks are deleted from the store. The addTask call does not recurse into
                // the next task; it queues a new job that the worker runs after this one returns.
                if (mcurrTask.mFilePath == null
                        || mcurrTask.mFilePath.length() == 0) {
                    NornevikContent.AutoUploadTask.deleteTask(mcurrTask.mId,
                            NorneVikApp.getInstance().getApplicationContext());
                    mcurrTask = null;
                    addTask();
                    return;
                }
                File sFile = new File(mcurrTask.mFilePath);
                if (!sFile.exists() || sFile.length() == 0) {
                    NornevikContent.AutoUploadTask.deleteTask(mcurrTask.mId,
                            NorneVikApp.getInstance().getApplicationContext());
                    mcurrTask = null;
                    addTask();
                    return;
                }
                mUploadTaskInfo = new NornevikUpload.UploadTaskInfo();
                mUploadTaskInfo.fileName = sFile.getName();
                // Name and parent directory are stored separately; for a path such as
                // /sdcard/DCIM/a.jpg, fileName is a.jpg and filePath is /sdcard/DCIM.
                mUploadTaskInfo.filePath = sFile.getParent();
                mUploadTaskInfo.fileLength = sFile.length();
                // A task without a server id gets an empty hash instead of null.
                mUploadTaskInfo.autoUploadHash = mcurrTask.mServerId == null ? ""
                        : mcurrTask.mServerId;
                String sServerPath = AppInitializer.getInstance()
                        .getUserInfoPreference().getAutoBackupSettingInfo()
                        .getAutoUploadDir();
                mUploadTaskInfo.uploadType = 1;
                // Ensures the directory ends in a slash before the file name is joined, so a dir
                // of Camera becomes Camera/.
                if (!sServerPath.endsWith("/"))
                    sServerPath += "/";
                mUploadTaskInfo.serverPath = Common.getFileFullPath(sServerPath, mUploadTaskInfo.fileName);

                // Only the first file of a batch takes the locks and fires uploadTaskStarted.
                if (!mStartUpload) {
                    mStartUpload = true;
                    AppInitializer.getInstance().acquireWakeLock();
                    AppInitializer.getInstance().acquireWiFiLock();
                    uploadTaskStarted();
                }
                startConnecting();

                mNornevikUpload = new NornevikUpload(mUploadTaskInfo,
                        mMyNornevikUploadListener);
                mNornevikUpload.setUploadType(1);
                // When uploadPre returns false, this job calls neither endConnecting nor
                // uploading.
                if (mNornevikUpload.uploadPre()) {
                    long uploadStartTime = System.currentTimeMillis();
                    if (mNornevikUpload.uploading()) {
                        Log.info("statistic_time", "auto upload to server success, spend time= " + (System.currentTimeMillis() - uploadStartTime));
                        // Success passes a null result, which endConnecting treats as no error.
                        endConnecting(null, TASK_COMMIT);
                    } else {
                        endConnecting(new UploadException(8), 3);
                    }
                }

                Log.info("statistic_time", "auto upload file (one task), spend time= " + (System.currentTimeMillis() - debugTimeStart));
                // Chains the next task; the call queues only if endConnecting cleared mcurrTask.
                addTask();

            }
        };

        try {
            Command sCommand = new Command();
            sCommand.runnable = sRunnable;
            sCommand.task = mcurrTask;
            mCommands.add(sCommand);
        } catch (IllegalStateException e) {
        }
    }

    class Command {
        public Runnable runnable;
        public NornevikContent.AutoUploadTask task;
    }

    public NornevikContent.AutoUploadTask getCurrentTask() {
        return mcurrTask;
    }

    public long getProgress() {
        return mPrgoress;
    }

    public int getUploadStart() {
        return mUploadStart;
    }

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
        // Keeps progress monotonic within a task: reports of 100, 80 and 150 reach listeners as
        // 100, 100 and 150.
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
     * Copies the gcid and djangoId from the upload info onto the task before notifying, so
     * listeners see them. It then clears mcurrTask and the progress so the next job starts fresh.
     */
    private void endConnecting(UploadException result, int state) {
        if (mcurrTask == null || mDestroy ) {
            return;
        }
        muploadGoing = false;
        Log.info(TAG, "endConnecting  result=" + (result == null));
        if (mcurrTask != null) {
        	if(mUploadTaskInfo != null){
        		mcurrTask.gcid = mUploadTaskInfo.fileGcid;
        		mcurrTask.djangoId = mUploadTaskInfo.djangoId;
        	}
        }
        for (AutoUploadListener listener : mListeners) {
            listener.endConnecting(mcurrTask, result);
        }
        mcurrTask = null;
        mPrgoress = 0;
        mUploadStart = TASK_END_CONNECTION;
        // Only failures are logged as errors; the state argument is not used in this method.
        if (result != null) {
            Log.error(TAG, "endConnecting", result);
        }
    }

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
    public void connectionStateChanged(int connectionState) {
        // -1 means disconnected, and any other code counts as connected. Reconnecting does not
        // clear mstopUpload, so uploads resume only after startUploadTask.
        mconnectionState = connectionState != -1;
        if(!mconnectionState){
            mstopUpload = true;
            if (muploadGoing && mNornevikUpload != null) {
                mNornevikUpload.cancel();
            }
        }
    }

    /**
     * This adapts NornevikUpload callbacks to listener notifications. A non-null result in
     * nornevikUploadEnded ends the connection with that error instead of reporting a normal end.
     */
    class MyNornevikUploadListener implements NornevikUploadListener {
        public void nornevikUploadStarted(long totalSize) {
            uploadStarted(totalSize);
        }

        public void nornevikUploadProgress(long size) {
            uploadProgress(size);
        }

        public void nornevikUploadEnded(UploadException result, int state) {
            if (result == null) {
                uploadEnded();
            } else {
                endConnecting(result, state);
            }
        }
    }

}
