/*
 * Keeps one process-wide download manager that passes task requests to a Dispatcher it owns.
 * getInstance builds it lazily from the application context, and the constructor registers it on
 * the EventBus. shutdown undoes that registration and clears the singleton. The add, cancel,
 * pause, resume and retry calls, in varargs or list form, each funnel down to a single dispatch
 * call. Connectivity changes become pause or resume dispatches. start and shutdown pass straight
 * to the dispatcher, and no other method may be used on an instance after shutdown, because its
 * dispatcher reference is then null.
 */
package com.nornevik.android.library.transfer.download;

import android.content.Context;

import com.nornevik.android.library.EventBus;
import com.nornevik.android.library.connectivity.ConnManager;
import com.nornevik.android.library.file.model.FileModel;
import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.localfile.LocalFileManager;

import java.util.LinkedList;
import java.util.List;

public class DownloadManager {
    public static final int TRANSFER_TYPE = 1;

    private static DownloadManager sInstance;

    private Context mAppContext;

    private LocalFileManager mLocalFileManager;

    private Dispatcher mDispatcher;

    /**
     * Synchronized so concurrent first calls create only one instance; after shutdown clears
     * sInstance, the next call builds a fresh one.
     */
    public static synchronized DownloadManager getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadManager(NorneVikApp.getInstance().getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Public, so a direct call makes an extra instance that is also registered on the EventBus but
     * never stored in sInstance.
     */
    public DownloadManager(Context context) {
        mAppContext = context;
        mLocalFileManager = LocalFileManager.getInstance();
        mDispatcher = new Dispatcher(context);
        EventBus.getInstance().register(this);
    }

    public void start() {
        mDispatcher.start();
    }

    /**
     * The dispatcher is shut down before its reference is dropped, and sInstance is cleared only
     * if it still points at this object, so shutting down a directly constructed instance leaves
     * the singleton alone.
     */
    public void shutdown() {
        mDispatcher.shutdown();
        mDispatcher = null;
        EventBus.getInstance().unregister(this);
        // Locks the same monitor as the synchronized static getInstance, so this check-and-clear
        // cannot interleave with a lazy creation.
        synchronized (DownloadManager.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }

    /**
     * Status codes are compared numerically and only moves into or out of WIFI act. WIFI to any
     * lower code pauses, and any lower code to WIFI resumes. WIFI to WIFI, or any move to or from
     * a code above WIFI, does neither.
     */
    public void onConnectivityChange(int oldStatus, int currStatus) {
        // pause
        if (oldStatus == ConnManager.CONNECTIVITY_STATUS_WIFI && currStatus < ConnManager.CONNECTIVITY_STATUS_WIFI) {
            mDispatcher.dispatchPauseOnConnectivityChange();
        }
        // resume
        if (oldStatus < ConnManager.CONNECTIVITY_STATUS_WIFI && currStatus == ConnManager.CONNECTIVITY_STATUS_WIFI) {
            mDispatcher.dispatchResumeOnConnectivityChange();
        }
    }

    // Task management
    public LinkedList<DownloadTaskModel> getDownlaodTasks() {
        // Returns whatever list the dispatcher gives; no copy is made here.
        return mDispatcher.getTaskList();
    }

    public DownloadTaskModel getDownlaodTask(FileModel fileModel) {
        // Finds the task for a file through the dispatcher's lookup table.
        return mDispatcher.getTaskFindTable(fileModel);
    }

    // Task Create
    public void addDownloadTask(FileModel... fileModels) {
        addDownloadTask(arrayToList(fileModels));
    }

    public void addDownloadTask(List<FileModel> fileModels) {
        // Priority defaults to 0 when none is given.
        addDownloadTask(fileModels, 0);
    }

    public void addDownloadTask(FileModel fileModel, int priority) {
        // Wraps the single file in a one-element list so every add path reaches a list overload.
        addDownloadTask(arrayToList(fileModel), priority);
    }

    public void addDownloadTask(List<FileModel> fileModels, String localPath) {
        // Uses the default priority 0; the three-argument overload then drops the request if
        // localPath is null.
        addDownloadTask(fileModels, 0, localPath);
    }

    public void addDownloadTask(List<FileModel> fileModels, int priority) {
        mDispatcher.dispatchAddDownloadTask(fileModels, priority);
    }

    /**
     * add download task with local path which will override default local path;
     * nothing is added when localPath is null
     */
    public void addDownloadTask(List<FileModel> fileModels, int priority, String localPath) {
        if (localPath != null) {
            mDispatcher.dispatchAddDownloadTask(fileModels, priority, localPath);
        }
    }

    // Task Cancel
    public void cancelTask(DownloadTaskModel... taskModels) {
        cancelTask(arrayToList(taskModels));
    }

    public void cancelTask(List<DownloadTaskModel> taskModels) {
        mDispatcher.dispatchCancelTask(taskModels);
    }

    @Deprecated
    public void cancelTaskByFileModel(FileModel... fileModels) {
        cancelTaskByFileModel(arrayToList(fileModels));
    }

    @Deprecated
    public void cancelTaskByFileModel(List<FileModel> fileModels) {
        // These deprecated variants identify tasks by FileModel rather than by DownloadTaskModel.
        mDispatcher.dispatchCancelTaskByFileModel(fileModels);
    }

    public void cancelAll() {
        mDispatcher.dispatchCancelAll();
    }

    // Task Pause
    public void pauseTask(DownloadTaskModel... taskModels) {
        pauseTask(arrayToList(taskModels));
    }

    public void pauseTask(List<DownloadTaskModel> taskModels) {
        mDispatcher.dispatchPauseTask(taskModels);
    }

    @Deprecated
    public void pauseTaskByFileModel(FileModel... fileModels) {
        pauseTaskByFileModel(arrayToList(fileModels));
    }

    @Deprecated
    public void pauseTaskByFileModel(List<FileModel> fileModels) {
        mDispatcher.dispatchPauseTaskByFileModel(fileModels);
    }

    public void pauseAll() {
        mDispatcher.dispatchPauseAll();
    }

    // Task Resume
    public void resumeTask(DownloadTaskModel... taskModels) {
        resumeTask(arrayToList(taskModels));
    }

    public void resumeTask(List<DownloadTaskModel> taskModels) {
        mDispatcher.dispatchResumeTask(taskModels);
    }

    @Deprecated
    public void resumeTaskByFileModel(FileModel... fileModels) {
        resumeTaskByFileModel(arrayToList(fileModels));
    }

    @Deprecated
    public void resumeTaskByFileModel(List<FileModel> fileModels) {
        mDispatcher.dispatchResumeTaskByFileModel(fileModels);
    }

    public void resumeAll() {
        mDispatcher.dispatchResumeAll();
    }

    // Task Retry
    public void retryTask(DownloadTaskModel... taskModels) {
        retryTask(arrayToList(taskModels));
    }

    public void retryTask(List<DownloadTaskModel> taskModels) {
        mDispatcher.dispatchRetryTask(taskModels);
    }

    @Deprecated
    public void retryTaskByFileModel(FileModel... fileModels) {
        retryTaskByFileModel(arrayToList(fileModels));
    }

    @Deprecated
    public void retryTaskByFileModel(List<FileModel> fileModels) {
        mDispatcher.dispatchRetryTaskByFileModel(fileModels);
    }

    // Local Change
    public void updateDbOnLocalChange(int localChange, String localPath) {
        // Forwards the change code and local path to the dispatcher for its database update.
        mDispatcher.diapatchUpdateDbOnLocalFileChange(localChange, localPath);
    }

    // Convenient methods
    public List<FileModel> arrayToList(FileModel... array) {
        List<FileModel> list = new LinkedList<FileModel>();
        for (FileModel model : array) {
            list.add(model);
        }
        return list;
    }

    /**
     * Same copy for task models, used by the cancel, pause, resume and retry varargs overloads.
     */
    public List<DownloadTaskModel> arrayToList(DownloadTaskModel... array) {
        List<DownloadTaskModel> list = new LinkedList<DownloadTaskModel>();
        for (DownloadTaskModel model : array) {
            list.add(model);
        }
        return list;
    }
}
