/*
 * Serializes download control onto one background HandlerThread: every public dispatch method only
 * sends a message, and DispatcherHandler runs the matching perform or schedule step there in
 * arrival order. Normal tasks sit in mTasks and are started one at a time, gated by mRunningCnt
 * and CONCURRENT_TASK_COUNT. A single interrupting task is held apart and bypasses that cap.
 * Native transfer callbacks are turned back into REQUEST_TASK_STATUS_CHANGE messages, so status
 * handling also runs on the dispatcher thread. Each state change is persisted through
 * DownloadTaskModel and announced on the EventBus via the main looper. start() must be called to
 * load stored tasks before other requests are meaningful.
 */
package com.nornevik.android.library.transfer.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.nornevik.android.library.EventBus;
import com.nornevik.android.library.connectivity.ConnManager;
import com.nornevik.android.library.file.model.FileModel;
import com.nornevik.android.library.localfile.LocalFileManager;
import com.nornevik.android.library.platform.NativeTransferClient;
import com.nornevik.android.library.transfer.TransferTaskPauseByConnectivityEvent;
import com.nornevik.android.library.transfer.TransferTaskResumeByConnectivityEvnet;
import com.nornevik.android.library.transfer.download.event.DownloadAddTaskEvent;
import com.nornevik.android.library.transfer.download.event.DownloadAllTaskFinishEvent;
import com.nornevik.android.library.transfer.download.event.DownloadRefreshEvent;
import com.nornevik.android.library.transfer.download.event.DownloadStateChangeEvent;
import com.nornevik.android.library.transfer.download.event.DownloadTaskErrorEvent;
import com.nornevik.sdk.NornevikTransferAPIDelegate;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class Dispatcher{

    /**
     * Sent as msg.arg2 of REQUEST_TASK_ADD. OVERRIDE_PATH makes the add step place files in
     * mOverridePath under the photo directory instead of the task's own local path.
     */
    public final static int OVERRIDE_PATH = 1;
    public final static int NOT_OVERRIDE_PATH = 0;

    static final String DEBUG_TAG = "download dispatcher";
    /**
     * Upper bound checked against mRunningCnt by add, resume and canRunTask; with the value 1, at
     * most one normal task is started by those methods while another is counted as running.
     */
    static final int CONCURRENT_TASK_COUNT = 1;
    static final int CONCURRENT_TASK_COUNT_LOCAL = 2;

    //load tasks from db
    static final int REQUEST_START = 0;
    //add task
    static final int REQUEST_TASK_ADD = 10;
    //pause task
    static final int REQUEST_TASK_PAUSE = 20;
    //pause task by file model
    static final int REQUEST_TASK_PAUSE_BY_FILE_MODEL = 21;
    //pause all the task
    static final int REQUEST_TASK_PAUSE_ALL = 22;
    //cancel task
    static final int REQUEST_TASK_CANCEL = 30;
    //cancel task by file model
    static final int REQUEST_TASK_CANCEL_BY_FIEL_MODEL = 31;
    //cancel all the task
    static final int REQUEST_TASK_CANCEL_ALL = 32;
    //resume task
    static final int REQUEST_TASK_RESUME = 40;
    //resume task by file model
    static final int REQUEST_TASK_RESUME_BY_FILE_MODEL = 41;
    //resume all the task
    static final int REQUEST_TASK_RESUME_ALL = 42;
    //retry task
    static final int REQUEST_TASK_RETRY = 50;
    //retry task by file model
    static final int REQUEST_TASK_RETRY_BY_FILE_MODEL = 51;
    //task status change
    static final int REQUEST_TASK_STATUS_CHANGE = 100;
    //update download task file path in db when file in local misplaced changed
    static final int REQUEST_UPDATE_DB_OB_LOCAL_CHANGE = 200;
    //pause downloading by connectivity change
    static final int REQUEST_CONN_CHANGE_PAUSE = 300;
    //resume downloading by connectivity change
    static final int REQUEST_CONN_CHANGE_RESUME = 301;

    /**
     * The preference file and key hold the next task id, so ids keep increasing across restarts of
     * the process.
     */
    static final private String PREFERENCE_DOWNLOAD = "download";
    static final private String PREFERENCE_KEY_DOWNLOAD_TASK_ID = "download_task_id";

    /**
     * Progress callbacks are throttled by this divisor: with mDispatchCount at 1, 2 and 3 nothing
     * is posted, while at 4 and 8 a state event goes out.
     */
    static final private int PROGRESS_POST_INTERMEDIATE = 4;

    //sub directory used when the target path is overridden
    String mOverridePath;

    /**
     * Static counter seeded from preferences in the constructor (0 on first run); each newly added
     * task takes the current value and then increments it.
     */
    private static int mCurTaskId;

    private Handler mMainHandler;
    private HandlerThread mDispatcherThread;
    private DispatcherHandler mDispatcherHandler;
    private NativeTransferClient mTransferClient;

    /**
     * Number of normal tasks treated as running. buildTasks recomputes it from task status, and
     * add/resume raise it as soon as a start is requested, before the RUNNING callback arrives.
     * The interrupting task is never counted.
     */
    private AtomicInteger mRunningCnt = new AtomicInteger(0);

    //used for normal downloading
    private LinkedList<DownloadTaskModel> mTasks;
    //used for add preferably
    private DownloadTaskModel mInterruptingTask = null;
    //used for find a task if it exists in downloadingTasks(containing paused and waiting), or interruptingTask
    public HashMap<String, DownloadTaskModel> mTaskFindTable;

    //preferences
    private SharedPreferences mPreference;

    //persist tasks
    Object[] mPersistedTasks;

    /**
     * Builds the main-thread poster and the dispatcher thread with its handler, obtains the native
     * client, and restores the task id counter. It also registers on the EventBus. No tasks are
     * loaded until start() runs.
     */
    public Dispatcher(Context appContext){
        mMainHandler = new Handler(Looper.getMainLooper());
        mDispatcherThread = new HandlerThread("download dispatcher");
        // HandlerThread.getLooper returns null for a thread that is not alive, so the thread must
        // be started before the handler is created on its looper.
        mDispatcherThread.start();
        mDispatcherHandler = new DispatcherHandler(mDispatcherThread.getLooper(), this);
        mTransferClient = NativeTransferClient.getInstance(appContext);

        mTasks = new LinkedList<DownloadTaskModel>();
        mTaskFindTable = new HashMap<String, DownloadTaskModel>();

        mPreference = appContext.getSharedPreferences(PREFERENCE_DOWNLOAD, Context.MODE_PRIVATE);
        mCurTaskId = mPreference.getInt(PREFERENCE_KEY_DOWNLOAD_TASK_ID, 0);

        EventBus.getInstance().register(this);
    }

    /**
     * Native persisted tasks are read on the caller's thread before REQUEST_START is queued, so
     * performStart finds mPersistedTasks already filled when it runs on the dispatcher thread.
     */
    public void start(){
        mPersistedTasks = mTransferClient.getNativeDownloadTasks();
        mDispatcherHandler.sendMessage(mDispatcherHandler.obtainMessage(REQUEST_START));
        mRunningCnt.set(0);
    }

    /**
     * Looper.quit discards messages still queued, including the delayed resume/reschedule
     * runnables, and later sendMessage calls are not delivered.
     */
    public void shutdown(){
        mDispatcherThread.quit();
    }

    /**
     * Returns the live list that the dispatcher thread mutates, not a snapshot.
     */
    public LinkedList<DownloadTaskModel> getTaskList(){
        return mTasks;
    }

    /**
     * Priority travels in arg1 and the path flag in arg2; the handler routes to the interrupt path
     * when arg1 equals DownloadTaskModel.PRIORITY_INTERRUPT.
     */
    public void dispatchAddDownloadTask(List<FileModel> fileModels, int priority){
        mDispatcherHandler.sendMessage(mDispatcherHandler.obtainMessage(REQUEST_TASK_ADD, priority, NOT_OVERRIDE_PATH, fileModels));
    }

    /**
     * The path is written to the shared field now, on the caller's thread, but is only read when
     * the add message is handled on the dispatcher thread.
     */
    public void dispatchAddDownloadTask(List<FileModel> fileModels, int priority, String path){
        mOverridePath = path;
        mDispatcherHandler.sendMessage(mDispatcherHandler.obtainMessage(REQUEST_TASK_ADD, priority, OVERRIDE_PATH, fileModels));
    }

    public void dispatchCancelTask(List<DownloadTaskModel> tasks){
        mDispatcherHandler.sendMessage(mDispatcherHandler.obtainMessage(REQUEST_TASK_CANCEL, tasks));
    }

    public void dispatchCancelTaskByFileModel(List<FileModel> fileModels){
        mDispatcherHandler.sendMessage(mDispatcherHandler.obtainMessage(REQUEST_TASK_CANCEL_BY_FIEL_MODEL, fileModels));
    }

    public void dispatchCancelAll(){
        mDispatcherHandler.sendMessage(mDispatcherHandler.obtainMessage(REQUEST_TASK_CANCEL_ALL));
    }

    public void dispatchPauseTask(List<DownloadTaskModel> tasks){
        mDispatcherHandler.sendMessage(mDispatcherHandler.obtainMessage(REQUEST_TASK_PAUSE, tasks));
    }

    public void dispatchPauseTaskByFileModel(List<FileModel> fileModels){
        mDispatcherHandler.sendMessage(mDispatcherHandler.obtainMessage(REQUEST_TASK_PAUSE_BY_FILE_MODEL, fileModels));
    }

    public void dispatchPauseAll(){
        mDispatcherHandler.sendMessage(mDispatcherHandler.obtainMessage(REQUEST_TASK_PAUSE_ALL));
    }

    public void dispatchResumeTask(List<DownloadTaskModel> tasks){
        mDispatcherHandler.sendMessage(mDispatcherHandler.obtainMessage(REQUEST_TASK_RESUME, tasks));
    }

    public void dispatchResumeTaskByFileModel(List<FileModel> fileModels){
        mDispatcherHandler.sendMessage(mDispatcherHandler.obtainMessage(REQUEST_TASK_RESUME_BY_FILE_MODEL, fileModels));
    }

    public void dispatchResumeAll(){
        mDispatcherHandler.sendMessage(mDispatcherHandler.obtainMessage(REQUEST_TASK_RESUME_ALL));
    }

    public void dispatchRetryTask(List<DownloadTaskModel> tasks){
        mDispatcherHandler.sendMessage(mDispatcherHandler.obtainMessage(REQUEST_TASK_RETRY, tasks));
    }

    public void dispatchRetryTaskByFileModel(List<FileModel> fileModels){
        mDispatcherHandler.sendMessage(mDispatcherHandler.obtainMessage(REQUEST_TASK_RETRY_BY_FILE_MODEL, fileModels));
    }

    public void dispatchPauseOnConnectivityChange(){
        mDispatcherHandler.sendMessage(mDispatcherHandler.obtainMessage(REQUEST_CONN_CHANGE_PAUSE));
    }

    public void dispatchResumeOnConnectivityChange(){
        mDispatcherHandler.sendMessage(mDispatcherHandler.obtainMessage(REQUEST_CONN_CHANGE_RESUME));
    }

    /**
     * fileId is packed into arg1, and the path is passed as the message object; arg2 is unused.
     */
    public void diapatchUpdateDbOnLocalFileChange(int fileId, String fullTargetPath){
        mDispatcherHandler.sendMessage(mDispatcherHandler.obtainMessage(REQUEST_UPDATE_DB_OB_LOCAL_CHANGE, fileId, 0, fullTargetPath));
    }

    /**
     * Loads waiting records first and active records second, so waiting tasks precede active ones
     * in mTasks; scheduleAdd and resume-all pick the first eligible task in this list order.
     */
    void performStart(){
        //get db tasks
        Cursor cur = DownloadTaskModel.query(DownloadTaskModel.RECORD_STATUS_WAITING, null);
        while(cur.moveToNext()){
            DownloadTaskModel task = DownloadTaskModel.createModelFromCursor(cur);
            mTasks.add(task);
        }
        cur.close();

        cur = DownloadTaskModel.query(DownloadTaskModel.RECORD_STATUS_ACTIVE, null);
        while(cur.moveToNext()){
            DownloadTaskModel task = DownloadTaskModel.createModelFromCursor(cur);
            mTasks.add(task);
        }
        cur.close();

        // The lookup table must be rebuilt before the persisted-task loop, because that loop finds
        // tasks by their table key.
        buildTasks();

        //read persisted tasks
        if(mPersistedTasks != null
                && mPersistedTasks.length != 0
                && !mTasks.isEmpty()){
            for(Object raw : mPersistedTasks){
                Object[] persist = (Object[]) raw;
                String path = (String) persist[0];
                if(mTaskFindTable.containsKey(path)){
                    DownloadTaskModel task = mTaskFindTable.get(path);
                    task.mOffset = (Long) persist[2];
                    task.mStatus = DownloadTaskModel.STATUS_WAITING;
                    task.mProgress = ((double) task.mOffset) / task.mFileModel.fileLength;
                    task.isBlocking = true;
                }
            }
        }
    }

    /**
     * Drops files already queued, lets DownloadTaskModel.filter prune the rest, assigns priority
     * and ids, and appends the tasks. It then saves the counter, rebuilds the table, and writes
     * the new rows. Refresh and add events follow, then scheduleAdd tries to start one task.
     */
    void performAddDownloadTask(List<FileModel> fileModels, int priority, int overrid_path){
        checkSanity("perform add");

        LinkedList<DownloadTaskModel> tasks = getNotExistTasks(fileModels);
        DownloadTaskModel.filter(tasks);

        for(DownloadTaskModel task : tasks){
            task.mPriority = priority;
            // Post-increment: with the counter at 7 and three new tasks, the ids are 7, 8 and 9,
            // and 10 is saved as the next value.
            task.mTaskId = mCurTaskId++;
            if(overrid_path == OVERRIDE_PATH){
                task.mLocalPath = new File(LocalFileManager.getInstance().getPhotoDirPath(), mOverridePath);
                task.mLocalFullPath = new File(task.mLocalPath, task.mFileModel.fileName);
            }
            mTasks.add(task);
        }
        SharedPreferences.Editor editor = mPreference.edit();
        editor.putInt(PREFERENCE_KEY_DOWNLOAD_TASK_ID, mCurTaskId);
        // commit writes synchronously on the dispatcher thread, so the next id is stored before
        // the tasks reach the database.
        editor.commit();

        buildTasks();
        DownloadTaskModel.writeToDb(tasks);

        postEvent(new DownloadRefreshEvent(mTasks.size()));
        postEvent(new DownloadAddTaskEvent());

        scheduleAdd();
    }

    /**
     * Like the normal add, but each new task replaces mInterruptingTask instead of joining mTasks.
     * Any previous interrupting task is cancelled through the native client if active. With
     * several files, only the last one of the batch ends up as the interrupting task.
     */
    void performAddInterruptDownloadTask(List<FileModel> fileModels, int priority, int overrid_path){
        checkSanity("perform interrupt add");

        LinkedList<DownloadTaskModel> tasks = getNotExistTasks(fileModels);
        DownloadTaskModel.filter(tasks);

        for(DownloadTaskModel task : tasks){
            task.mPriority = priority;
            task.mTaskId = mCurTaskId++;
            if(overrid_path == OVERRIDE_PATH){
                task.mLocalPath = new File(LocalFileManager.getInstance().getPhotoDirPath(), mOverridePath);
                task.mLocalFullPath = new File(task.mLocalPath, task.mFileModel.fileName);
            }
            if(mInterruptingTask != null){
                cancel(mInterruptingTask);
            }
            mInterruptingTask = task;
        }
        SharedPreferences.Editor editor = mPreference.edit();
        editor.putInt(PREFERENCE_KEY_DOWNLOAD_TASK_ID, mCurTaskId);
        editor.commit();

        buildTasks();
        DownloadTaskModel.writeToDb(tasks);

        // scheduleAddInterrupt passes isInterrupter true, so the start ignores the concurrency cap
        // and leaves mRunningCnt untouched.
        scheduleAddInterrupt();
    }

    /**
     * Marks each task blocking before pausing it, so the scheduleAdd run from the PAUSED callback
     * does not pick it again. Only running tasks reach the native pause. A single state event is
     * posted, built from the first task of the batch.
     */
    void performPauseDownloadTask(List<DownloadTaskModel> tasks){
        checkSanity("perform pause");

        for(DownloadTaskModel task : tasks){
            task.isBlocking = true;
            pause(task);
        }
        if(!tasks.isEmpty()){
            postEvent(new DownloadStateChangeEvent(tasks.get(0)));
        }
    }

    @Deprecated
    void performPauseDownloadTaskByFileModel(List<FileModel> fileModels){
        LinkedList<DownloadTaskModel> tasks = getExistTasks(fileModels);
        performPauseDownloadTask(tasks);
    }

    /**
     * Everything is blocked before the native pause-all, so paused callbacks arriving afterwards
     * find no unblocked candidate in scheduleAdd.
     */
    void performPauseAllDownloadTask(){
        checkSanity("perform pause all");
        blockAll();
        pauseAll();

        if(!mTasks.isEmpty()){
            postEvent(new DownloadStateChangeEvent(mTasks.get(0)));
        }
    }

    /**
     * Unblocks every given task, but canRunTask fails once add or resume has counted a start. So
     * at most one task is started per call while mRunningCnt begins below the cap. The other
     * unblocked tasks are picked up later by scheduleAdd.
     */
    void performResumeDownloadTask(List<DownloadTaskModel> tasks){
        checkSanity("perform resume");
        for(DownloadTaskModel task : tasks){
            task.isBlocking = false;
            if(canRunTask(task)){
                if(task.isPaused()){
                    resume(task, false);
                }else if(task.isWaiting()){
                    add(task, task.mOffset, false);
                }
            }
        }
        if(!tasks.isEmpty()){
            postEvent(new DownloadStateChangeEvent(tasks.get(0)));
        }
    }

    @Deprecated
    void performResumeDownloadTaskByFileModel(List<FileModel> fileModels){
        LinkedList<DownloadTaskModel> tasks = getExistTasks(fileModels);
        performResumeDownloadTask(tasks);
    }

    /**
     * Unblocks all tasks, then starts at most one, preferring the first paused task over any
     * waiting task. If none can run (e.g. no connection or a task already counted), nothing
     * starts.
     */
    void performResumeAllDownloadTask(){
        checkSanity("perform resume all");
        unblockAll();
        boolean hasActiveTask = false;
        if(!mTasks.isEmpty()){
            for(DownloadTaskModel task : mTasks){
                if(task.isPaused() && canRunTask(task)){
                    hasActiveTask = true;
                    resume(task, false);
                    break;
                }
            }
            if(!hasActiveTask){
                for(DownloadTaskModel task : mTasks){
                    if(task.isWaiting() && canRunTask(task)){
                        add(task, task.mOffset, false);
                        break;
                    }
                }
            }
        }
        if(!mTasks.isEmpty()){
            postEvent(new DownloadStateChangeEvent(mTasks.get(0)));
        }
    }

    /**
     * isPendingCancel makes scheduleCancel delete the partial file when the CANCELED callback
     * arrives. Tasks leave mTasks immediately, and the table and database are updated now rather
     * than on the callback.
     */
    void performCancelDownloadTask(List<DownloadTaskModel> tasks){
        checkSanity("perform cancel");

        for(DownloadTaskModel task : tasks){
            cancel(task);
            task.isPendingCancel = true;
            if(mTasks.contains(task)){
                mTasks.remove(task);
            }
        }
        buildTasks();
        DownloadTaskModel.deleteFromDb(tasks);
        postEvent(new DownloadRefreshEvent(mTasks.size()));
    }

    @Deprecated
    void performCancelDownloadTaskByFileModel(List<FileModel> fileModels){
        LinkedList<DownloadTaskModel> tasks = getExistTasks(fileModels);
        performCancelDownloadTask(tasks);
    }

    /**
     * Local files of inactive tasks are deleted here directly, because only active tasks get a
     * CANCELED callback that leads scheduleCancel to delete the file.
     */
    void performCancelAllDownloadTask(){
        for(DownloadTaskModel task : mTasks){
            task.isPendingCancel = true;
            if(!task.isActive()){
                File localFile = new File(task.getTargetFullPath());
                if(localFile.exists()){
                    localFile.delete();
                }
            }
        }
        // The database rows are deleted while mTasks still holds the tasks; reset() below empties
        // the list.
        DownloadTaskModel.deleteFromDb(mTasks);
        cancelAll();
        reset();
        postEvent(new DownloadRefreshEvent(mTasks.size()));
    }

    /**
     * Only tasks still in mTasks and in error state are reset to waiting with progress 0 and
     * unblocked. mOffset is left as is, so add restarts from that offset. scheduleAdd runs once
     * per retried task, but the cap lets only one start.
     */
    void performRetryDownloadTask(List<DownloadTaskModel> tasks){
        checkSanity("perform retry");
        for(DownloadTaskModel task : tasks){
            if(mTasks.contains(task) && task.isError()){
                task.mStatus = DownloadTaskModel.STATUS_WAITING;
                task.mProgress = 0;
                task.isBlocking = false;
                scheduleAdd();
            }
        }
        buildTasks();
        DownloadTaskModel.updateDbItem(tasks);
        if(!tasks.isEmpty()){
            postEvent(new DownloadStateChangeEvent(tasks.get(0)));
        }
    }

    @Deprecated
    void performRetryDownloadTaskByFileModel(List<FileModel> fileModels){
        LinkedList<DownloadTaskModel> tasks = getExistTasks(fileModels);
        performRetryDownloadTask(tasks);
    }

    /**
     * Instead of pausing inline, a REQUEST_TASK_PAUSE_ALL message is queued, so the pause runs
     * after the messages already waiting on the dispatcher thread.
     */
    public void performPauseOnConnectivityChange(){
        if(!mTasks.isEmpty()){
            postEvent(new TransferTaskPauseByConnectivityEvent());
        }
        dispatchPauseAll();
    }

    /**
     * Resume-all runs only when no task in mTasks is running, which avoids a second start. The
     * interrupting task is resumed separately with isInterrupter true, so the cap does not stop
     * it.
     */
    public void performResumeOnConnectivityChange(){
        if(!mTasks.isEmpty()){
            boolean isRunning = false;
            for(DownloadTaskModel task : mTasks){
                if(task.isRunning()){
                    isRunning = true;
                    break;
                }
            }
            if(!isRunning){
                postEvent(new TransferTaskResumeByConnectivityEvnet());
                performResumeAllDownloadTask();
            }
        }
        if(mInterruptingTask != null){
            resume(mInterruptingTask, true);
        }
    }

    /**
     * Maps each native callback status onto the task's status and its record status, then runs the
     * matching schedule step. Completed and canceled both get RECORD_STATUS_COMPLETE, and error
     * sets the record status to 0. Progress changes neither the record status nor the database.
     */
    private void performScheduleOnStatusChange(DownloadTaskModel task, int status, int errorCode){
        switch(status){
            case DownloadTaskModel.STATUS_NEW:
                task.mStatus = DownloadTaskModel.STATUS_NEW;
                task.mRecordStatus = DownloadTaskModel.RECORD_STATUS_ACTIVE;
                break;

            // start
            case DownloadTaskModel.STATUS_RUNNING:
                task.mStatus = DownloadTaskModel.STATUS_RUNNING;
                task.mRecordStatus = DownloadTaskModel.RECORD_STATUS_ACTIVE;
                scheduleStart(task);
                // Uses the DownloadTaskModel overload, which wraps the task in a
                // DownloadStateChangeEvent.
                postEvent(task);
                break;

            // pause
            case DownloadTaskModel.STATUS_PAUSED:
                task.mStatus = DownloadTaskModel.STATUS_PAUSED;
                task.mRecordStatus = DownloadTaskModel.RECORD_STATUS_ACTIVE;
                schedulePause(task);
                postEvent(task);
                break;

            // complete
            case DownloadTaskModel.STATUS_COMPLETED:
                task.mStatus = DownloadTaskModel.STATUS_COMPLETED;
                task.mRecordStatus = DownloadTaskModel.RECORD_STATUS_COMPLETE;
                scheduleComplete(task);
                postEvent(task);
                break;

            // cancel
            case DownloadTaskModel.STATUS_CANCELED:
                task.mStatus = DownloadTaskModel.STATUS_CANCELED;
                task.mRecordStatus = DownloadTaskModel.RECORD_STATUS_COMPLETE;
                scheduleCancel(task);
                postEvent(task);
                break;

            // error
            case DownloadTaskModel.STATUS_ERROR:
                task.mStatus = DownloadTaskModel.STATUS_ERROR;
                task.mRecordStatus = 0;
                Log.d(DEBUG_TAG, "callback error : " + errorCode);
                scheduleError(task);
                postEvent(task);
                break;

            // progress
            case DownloadTaskModel.STATUS_PROGRESS:
                task.mStatus = DownloadTaskModel.STATUS_RUNNING;
                task.mDispatchCount++;
                if((task.mDispatchCount % PROGRESS_POST_INTERMEDIATE) == 0){
                    postEvent(task);
                }
                break;

            default:
                break;
        }

    }

    /**
     * Simply forwards to the model layer on the dispatcher thread.
     */
    void performUpdateDbOnLOcalChange(int fileId, String fullTargetPath){
        DownloadTaskModel.updateDbOnLocalChange(fileId, fullTargetPath);
    }

    /**
     * Picks the first task in list order that is unblocked and waiting or paused. Only that one
     * candidate goes through canRunTask, which checks connection, cap and blocking. If it cannot
     * run, nothing else is tried until the next trigger.
     */
    void scheduleAdd(){
        checkSanity("schedule add");

        DownloadTaskModel task = null;
        if(!mTasks.isEmpty()){
            for(DownloadTaskModel candidate : mTasks){
                if(!candidate.isBlocking){
                    if(candidate.isWaiting() || candidate.isPaused()){
                        task = candidate;
                        break;
                    }
                }
            }
        }
        if(task != null && canRunTask(task)){
            if(task.isWaiting()){
                add(task, task.mOffset, false);
            }else if(task.isPaused()){
                resume(task, false);
            }
        }
    }

    /**
     * No connectivity or cap check here; the interrupting task is started whenever one is set.
     */
    void scheduleAddInterrupt(){
        checkSanity("schedule interrupt add");
        DownloadTaskModel task = mInterruptingTask;
        if(task != null){
            add(task, task.mOffset, true);
        }
    }

    /**
     * Persists the RUNNING status and the active record status that were just set on the task.
     */
    void scheduleStart(DownloadTaskModel task){
        checkSanity("schedule start");
        DownloadTaskModel.updateDbItem(task);
    }

    /**
     * A paused interrupting task is resumed 8 seconds later on the dispatcher thread, and its own
     * isInterrupter() decides whether the cap applies. For a normal task, rebuilding lowers
     * mRunningCnt so scheduleAdd can start the next candidate.
     */
    void schedulePause(final DownloadTaskModel task){
        checkSanity("schedule pause");

        if(mInterruptingTask == task){
            //resume the interrupting task after 8 seconds
            mDispatcherHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resume(task, task.isInterrupter());
                }
            }, 8 * 1000);
        }else if(mTasks.contains(task)){
            buildTasks();
            scheduleAdd();
        }
    }

    /**
     * The file is deleted only when a user cancel set isPendingCancel. A conflict also arrives as
     * CANCELED but leaves the file unless that flag was set. Emptying mTasks triggers reset(),
     * which also zeroes the running count, before the next task is scheduled and the row is
     * deleted.
     */
    void scheduleCancel(DownloadTaskModel task){
        checkSanity("schedule cancel");
        if(task.isPendingCancel){
            File localFile = new File(task.getTargetFullPath());
            if(localFile.exists()){
                localFile.delete();
            }
        }
        if(mInterruptingTask == task){
            mInterruptingTask = null;
        }else if(mTasks.contains(task)){
            mTasks.remove(task);
            if(mTasks.isEmpty()){
                reset();
            }
        }
        buildTasks();
        scheduleAdd();
        DownloadTaskModel.deleteFromDb(task);
        postEvent(new DownloadRefreshEvent(mTasks.size()));
    }

    /**
     * Frees the slot held by the task, starts the next candidate, and updates rather than deletes
     * the database row, so the completed record stays with its local modified time.
     */
    void scheduleComplete(DownloadTaskModel task){
        checkSanity("schedule complete");
        if(mInterruptingTask == task){
            mInterruptingTask = null;
        }else if(mTasks.contains(task)){
            mTasks.remove(task);
            if(mTasks.isEmpty()){
                reset();
                // The all-finished event fires only when the last normal task leaves mTasks, never
                // for a completed interrupting task.
                postEvent(new DownloadAllTaskFinishEvent());
            }
        }
        buildTasks();
        scheduleAdd();
        // Milliseconds are truncated to whole seconds by integer division, e.g. 12,999 ms becomes
        // 12.
        long lastModifiedTime = System.currentTimeMillis() / 1000; //sec
        task.mLocalModifiedTime = lastModifiedTime;
        DownloadTaskModel.updateDbItem(task);
        postEvent(new DownloadRefreshEvent(mTasks.size()));
    }

    /**
     * The failed task is blocked and its handle cleared, so scheduleAdd skips it; it stays in
     * mTasks until retried or cancelled. An interrupting task frees its slot. The next candidate
     * is tried 2 seconds later on the dispatcher thread.
     */
    void scheduleError(final DownloadTaskModel task){
        checkSanity("schedule error");
        if(mInterruptingTask == task){
            task.isBlocking = true;
            task.mHandle = 0;
            mInterruptingTask = null;
        }else if(mTasks.contains(task)){
            task.isBlocking = true;
            task.mHandle = 0;
        }
        buildTasks();
        //reschedule add after 2 seconds
        mDispatcherHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scheduleAdd();
            }
        }, 2 * 1000);
        postEvent(new DownloadTaskErrorEvent());
    }

    /**
     * Native callbacks run outside the dispatcher thread; this moves them onto it, with status in
     * arg1 and error code in arg2.
     */
    private void postStatusChange(DownloadTaskModel task, int status, int errorCode){
        mDispatcherHandler.sendMessage(mDispatcherHandler.obtainMessage(
                REQUEST_TASK_STATUS_CHANGE, status, errorCode, task));
    }

    /**
     * Returns false without starting when the cap is reached for a normal task. Otherwise the slot
     * is counted at once, so a further add before the RUNNING callback sees it as taken. A
     * delegate is attached that routes each callback through postStatusChange, and the native
     * handle is stored for later pause, resume and cancel calls.
     */
    private boolean add(final DownloadTaskModel task, long offset, boolean isInterrupter){
        if(mRunningCnt.get() >= CONCURRENT_TASK_COUNT && !isInterrupter){
            return false;
        }else{
            if(!isInterrupter){
                mRunningCnt.incrementAndGet();
            }
            task.mDelegate = new NornevikTransferAPIDelegate() {
                @Override
                public void onStart() {
                    postStatusChange(task, DownloadTaskModel.STATUS_RUNNING, 0);
                }

                @Override
                public void onProgress(int speed, double progress) {
                    // Speed and progress are written on the callback's thread, before the progress
                    // message reaches the dispatcher thread.
                    task.mSpeed = speed;
                    task.mProgress = progress;
                    postStatusChange(task, DownloadTaskModel.STATUS_PROGRESS, 0);
                }

                @Override
                public void onError(int error) {
                    postStatusChange(task, DownloadTaskModel.STATUS_ERROR, error);
                }

                @Override
                public void onPause() {
                    postStatusChange(task, DownloadTaskModel.STATUS_PAUSED, 0);
                }

                @Override
                public void onCancel() {
                    postStatusChange(task, DownloadTaskModel.STATUS_CANCELED, 0);
                }

                @Override
                public void onComplete() {
                    postStatusChange(task, DownloadTaskModel.STATUS_COMPLETED, 0);
                }

                @Override
                public void onConflict() {
                    //a conflict is handled as a cancel
                    postStatusChange(task, DownloadTaskModel.STATUS_CANCELED, 0);

                }

            };
            // Missing target directories are created before the task is handed to the native
            // client.
            File pathToTarget = task.mLocalPath;
            if(!pathToTarget.exists()){
                pathToTarget.mkdirs();
            }
            // The stored handle is what cancelTask, pauseTask and resumeTask use; scheduleError
            // clears it to 0.
            task.mHandle = mTransferClient.addDownlaodTask(task.getSourceFullPath(),
                    task.getTargetFullPath(), task.mFileId, offset, task.mFileModel.fileLength, task.mDelegate);
            Log.d(DEBUG_TAG, "add: " + task);
            return true;
        }
    }

    /**
     * Only active tasks are passed to the native client; for any other task this does nothing.
     */
    private void cancel(DownloadTaskModel task){
        if(task.isActive()){
            mTransferClient.cancelTask(task.mHandle);
        }
    }

    private void cancelAll(){
        mTransferClient.cancelAll(1);
    }

    /**
     * Only running tasks are passed to the native client; waiting or paused tasks are left alone.
     */
    private void pause(DownloadTaskModel task){
        if(task.isRunning()){
            mTransferClient.pauseTask(task.mHandle);
        }
    }

    private void pauseAll(){
        mTransferClient.pauseAll(1);
    }

    /**
     * Follows the same cap rule as add. A task that is not paused is still counted and true is
     * returned, but no native resume call is made.
     */
    private boolean resume(DownloadTaskModel task, boolean isInterrupter){
        if(mRunningCnt.get() >= CONCURRENT_TASK_COUNT && !isInterrupter){
            return false;
        }else{
            if(!isInterrupter){
                mRunningCnt.incrementAndGet();
            }
            if(task.isPaused()){
                mTransferClient.resumeTask(task.mHandle);
            }
            Log.d(DEBUG_TAG, "resume: " + task);
            return true;
        }
    }


    /**
     * Chosen at compile time for a DownloadTaskModel argument; the event is built and posted on
     * the main thread.
     */
    private void postEvent(final DownloadTaskModel task){
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getInstance().post(new DownloadStateChangeEvent(task));
            }
        });
    }

    /**
     * Delivers any event object on the main looper, so EventBus subscribers never run on the
     * dispatcher thread.
     */
    private void postEvent(final Object event){
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getInstance().post(event);
            }
        });
    }

    /**
     * Only logs a mismatch between list and table sizes. It then always rebuilds, so each step
     * that calls it starts with a fresh table and a running count derived from status.
     */
    private void checkSanity(String logicName){
        if(mTasks.size() != mTaskFindTable.size()){
            Log.d(DEBUG_TAG, logicName+ ": mTaskFindTable shit!!");
        }
        buildTasks();
    }

    /********************* table operation ***********************/
    void putTaskFindTable(DownloadTaskModel task){
        // The key joins filePath and fileName, e.g. "dir" and "a.jpg" give "dir/a.jpg"; two tasks
        // with the same key share one entry, the later put winning.
        mTaskFindTable.put(new File(task.mFileModel.filePath, task.mFileModel.fileName).getPath(), task);
    }
    void removeTaskFindTable(DownloadTaskModel task){
        mTaskFindTable.remove(new File(task.mFileModel.filePath, task.mFileModel.fileName).getPath());
    }
    public DownloadTaskModel getTaskFindTable(FileModel fileModel){
        return mTaskFindTable.get(new File(fileModel.filePath, fileModel.fileName).getPath());
    }
    DownloadTaskModel getTaskFindTable(DownloadTaskModel task){
        return  mTaskFindTable.get(new File(task.mFileModel.filePath, task.mFileModel.fileName).getPath());
    }

    void prepareTask(List<DownloadTaskModel> tasks){
    }

    /**
     * True only with a connection, a free slot under the cap, and an unblocked task; the
     * interrupting paths do not consult it.
     */
    private boolean canRunTask(DownloadTaskModel task){
        if(ConnManager.getInstance().hasConnection()){
            if(mRunningCnt.get() < CONCURRENT_TASK_COUNT && !task.isBlocking){
                return true;
            }
        }
        return false;
    }

    /**
     * The blocking flag is what keeps scheduleAdd from choosing a task; resume and retry clear it.
     */
    private void blockAll() {
        for(DownloadTaskModel task : mTasks){
            task.isBlocking = true;
        }
    }

    private void unblockAll() {
        for(DownloadTaskModel task : mTasks){
            task.isBlocking = false;
        }
    }
    /***************************** table, list operation ***************************************/
    private LinkedList<DownloadTaskModel> getTasks(List<FileModel> fileModels){
        LinkedList<DownloadTaskModel> list = new LinkedList<DownloadTaskModel>();
        for(FileModel fileModel : fileModels){
            DownloadTaskModel task = new DownloadTaskModel(fileModel);
            list.add(task);
        }
        return list;
    }

    /**
     * A file is treated as already queued only when the table has its key and isSameTask agrees,
     * so duplicates in a request are dropped against existing tasks.
     */
    private LinkedList<DownloadTaskModel> getNotExistTasks(List<FileModel> fileModels){
        LinkedList<DownloadTaskModel> notExistTasks = new LinkedList<DownloadTaskModel>();
        for(FileModel fileModel : fileModels){
            DownloadTaskModel task = new DownloadTaskModel(fileModel);
            if(!isTaskInTable(task)){
                notExistTasks.add(task);
            }
        }
        return notExistTasks;
    }

    /**
     * Returns the instances the dispatcher already holds, not the freshly built models, so pause,
     * resume, cancel and retry act on the tracked objects.
     */
    private LinkedList<DownloadTaskModel> getExistTasks(List<FileModel> fileModels){
        LinkedList<DownloadTaskModel> existTasks = new LinkedList<DownloadTaskModel>();
        for(FileModel fileModel : fileModels){
            DownloadTaskModel task = new DownloadTaskModel(fileModel);
            if(isTaskInTable(task)){
                DownloadTaskModel candidateTask = getTaskFindTable(task);
                existTasks.add(candidateTask);
            }
        }
        return existTasks;
    }

    /**
     * Clears both collections and the count together, leaving mInterruptingTask as it is.
     */
    private void reset(){
        mTasks.clear();
        mTaskFindTable.clear();
        mRunningCnt.set(0);
    }

    /**
     * Rebuilds the table from mTasks plus the interrupting task, and recounts running tasks from
     * status alone. Starts counted by add or resume whose RUNNING callback has not yet arrived are
     * dropped from the count.
     */
    public void buildTasks(){
        mRunningCnt.set(0);
        mTaskFindTable.clear();
        for(DownloadTaskModel task : mTasks){
            putTaskFindTable(task);
            if(task.isRunning()){
                mRunningCnt.incrementAndGet();
            }
        }
        if(mInterruptingTask != null){
            putTaskFindTable(mInterruptingTask);
        }
        Log.d(DEBUG_TAG, "build tasks size: " + mTasks.size());
    }

    /**
     * Requires both a table hit on the path key and isSameTask to agree; the null case is only
     * logged.
     */
    public boolean isTaskInTable(DownloadTaskModel task){
        DownloadTaskModel candidateTask = getTaskFindTable(task);
        if(candidateTask == null){
            Log.d(DEBUG_TAG, "candidate null");
        }
        if(candidateTask != null && candidateTask.isSameTask(task)){
            Log.d(DEBUG_TAG, "same taask");
            return true;
        }
        return false;
    }

    /**
     * Static nested class holding an explicit Dispatcher reference. Every message is handled on
     * the dispatcher looper, which keeps the list, table and count changes on one thread.
     */
    private static class DispatcherHandler extends Handler{
        private final Dispatcher dispatcher;
        public DispatcherHandler(Looper looper, Dispatcher dispatcher){
            super(looper);
            this.dispatcher = dispatcher;
        }

        @Override
        public void handleMessage(Message msg){
            // A message code with no matching case is ignored.
            switch(msg.what){
                case REQUEST_START:
                    dispatcher.performStart();
                    break;

                case REQUEST_TASK_ADD:
                    //priority 10 marks an interrupting download
                    if(msg.arg1 == DownloadTaskModel.PRIORITY_INTERRUPT){
                        dispatcher.performAddInterruptDownloadTask((List<FileModel>) msg.obj, msg.arg1, msg.arg2);
                    }else{
                        dispatcher.performAddDownloadTask((List<FileModel>) msg.obj, msg.arg1, msg.arg2);
                    }
                    break;

                case REQUEST_TASK_PAUSE:
                    dispatcher.performPauseDownloadTask((List<DownloadTaskModel>) msg.obj);
                    break;

                case REQUEST_TASK_PAUSE_BY_FILE_MODEL:
                    dispatcher.performPauseDownloadTaskByFileModel((List<FileModel>) msg.obj);
                    break;

                case REQUEST_TASK_PAUSE_ALL:
                    dispatcher.performPauseAllDownloadTask();
                    break;

                case REQUEST_TASK_CANCEL:
                    dispatcher.performCancelDownloadTask((List<DownloadTaskModel>) msg.obj);
                    break;

                case REQUEST_TASK_CANCEL_BY_FIEL_MODEL:
                    dispatcher.performCancelDownloadTaskByFileModel((List<FileModel>) msg.obj);
                    break;

                case REQUEST_TASK_CANCEL_ALL:
                    dispatcher.performCancelAllDownloadTask();
                    break;

                case REQUEST_TASK_RESUME:
                    dispatcher.performResumeDownloadTask((List<DownloadTaskModel>) msg.obj);
                    break;

                case REQUEST_TASK_RESUME_BY_FILE_MODEL:
                    dispatcher.performResumeDownloadTaskByFileModel((List<FileModel>) msg.obj);
                    break;

                case REQUEST_TASK_RESUME_ALL:
                    dispatcher.performResumeAllDownloadTask();
                    break;

                case REQUEST_TASK_RETRY:
                    dispatcher.performRetryDownloadTask((List<DownloadTaskModel>) msg.obj);
                    break;

                case REQUEST_TASK_RETRY_BY_FILE_MODEL:
                    dispatcher.performRetryDownloadTaskByFileModel((List<FileModel>) msg.obj);
                    break;

                case REQUEST_TASK_STATUS_CHANGE:
                    dispatcher.performScheduleOnStatusChange((DownloadTaskModel) msg.obj, msg.arg1, msg.arg2);
                    break;

                case REQUEST_UPDATE_DB_OB_LOCAL_CHANGE:
                    dispatcher.performUpdateDbOnLOcalChange(msg.arg1, (String) msg.obj);
                    break;

                case REQUEST_CONN_CHANGE_PAUSE:
                    dispatcher.performPauseOnConnectivityChange();
                    break;

                case REQUEST_CONN_CHANGE_RESUME:
                    dispatcher.performResumeOnConnectivityChange();
                    break;
            }
        }
    }
}
