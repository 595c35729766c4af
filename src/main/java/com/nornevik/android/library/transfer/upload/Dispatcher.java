/*
 * Queues upload tasks and drives them through a native transfer client, with list and state
 * changes carried out on one background HandlerThread. Public dispatch calls become messages that
 * DispatcherHandler routes to the perform methods. Those methods change the ordered task list,
 * call the client, and hand off to scheduleAdd to start the next task. Each started task gets a
 * delegate whose callbacks post status messages back onto the same queue, where
 * performScheduleOnStatusChange records the new status and runs the matching schedule step. The
 * find table and running count are derived from the lists and rebuilt by buildTasks through
 * checkSanity. Events for listeners are re-posted to the main looper before reaching the EventBus.
 */
package com.nornevik.android.library.transfer.upload;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.nornevik.android.library.EventBus;
import com.nornevik.android.library.connectivity.ConnManager;
import com.nornevik.android.library.localfile.LocalFileModel;
import com.nornevik.android.library.platform.NativeTransferClient;
import com.nornevik.android.library.transfer.TransferTaskPauseByConnectivityEvent;
import com.nornevik.android.library.transfer.TransferTaskResumeByConnectivityEvnet;
import com.nornevik.android.library.transfer.upload.event.UploadAddTaskEvent;
import com.nornevik.android.library.transfer.upload.event.UploadAllTaskFinishEvent;
import com.nornevik.android.library.transfer.upload.event.UploadRefreshEvent;
import com.nornevik.android.library.transfer.upload.event.UploadStateChangeEvent;
import com.nornevik.android.library.transfer.upload.event.UploadTaskErrorEvent;
import com.nornevik.sdk.NornevikTransferAPIDelegate;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class Dispatcher {
    /**
     * Values carried in arg2 of an add message: OVERRIDE_PATH makes the handler copy mOverridePath
     * into mPendingTargetPath, and NOT_OVERRIDE_PATH sets it to null.
     */
    public static final int OVERRIDE_PATH = 1;
    public static final int NOT_OVERRIDE_PATH = 0;

    /**
     * Target directory for the tasks of the add message now being handled; DispatcherHandler sets
     * it right before performAddUploadTask and leaves it null when the message carried no
     * override.
     */
    String mPendingTargetPath;
    /**
     * Written on the caller's thread by the overriding add call and read on the dispatcher thread;
     * one field serves every pending overriding add, so it holds the path from the most recent
     * call.
     */
    String mOverridePath;

    static final int REQUEST_START = 0;

    static final String DEBUG_TAG = "upload dispatcher";

    static final int REQUEST_TASK_ADD = 10;

    static final int REQUEST_TASK_PAUSE = 20;
    static final int REQUEST_TASK_PAUSE_BY_FILE_MODEL = 21;
    static final int REQUEST_TASK_PAUSE_ALL = 22;


    static final int REQUEST_TASK_CANCEL = 30;
    static final int REQUEST_TASK_CANCEL_BY_FIEL_MODEL = 31;
    static final int REQUEST_TASK_CANCEL_ALL = 32;

    static final int REQUEST_TASK_RESUME = 40;
    static final int REQUEST_TASK_RESUME_BY_FILE_MODEL = 41;
    static final int REQUEST_TASK_RESUME_ALL = 42;

    static final int REQUEST_TASK_RETRY = 50;
    static final int REQUEST_TASK_RETRY_BY_FILE_MODEL = 51;

    /**
     * Doubles as a status value: progress callbacks post it in arg1 so the status switch can tell
     * a progress tick from a real state change, and as a case label there it cannot equal any of
     * the status constants listed beside it.
     */
    static final int REQUEST_TASK_STATUS_CHANGE = 100;

    static final int REQUEST_UPDATE_DB_OB_LOCAL_CHANGE = 200;

    /**
     * add, resume and canRunTask only start an ordinary task while mRunningCnt is below this
     * limit; interrupting tasks bypass it.
     */
    static final int CONCURRENT_TASK_COUNT = 1;
    static final int CONCURRENT_TASK_COUNT_LOCAL = 2;

    /**
     * Progress ticks are thinned to one event per this many: with 4, ticks 4, 8, 12 and so on are
     * posted.
     */
    private static final int PROGRESS_POST_INTERMEDIATE = 4;
    /**
     * Static counter of progress ticks shared by all tasks and all Dispatcher instances, so the
     * every-fourth rule counts across tasks rather than per task.
     */
    private static int sDispatchCount;

    /**
     * Used by both postEvent overloads to deliver EventBus events on the main thread.
     */
    private Handler mMainHandler;
    private HandlerThread mDispatcherThread;
    /**
     * Messages and runnables handled on this thread are where task state is changed, which keeps
     * user requests and client callbacks in one order.
     */
    private DispatcherHandler mDispatcherHandler;

    private NativeTransferClient mTransferClient;

    private LinkedList<UploadTaskModel> mInterruptingTasks; // newly added task which should be executed immediately

    /**
     * Recomputed by buildTasks as the number of tasks in mTasks whose isRunning is true, and
     * incremented by add and resume before the client reports the start.
     */
    private AtomicInteger mRunningCnt; // current not interrupting task count;
    private LinkedList<UploadTaskModel> mTasks; // ordered task list
    /**
     * Keyed by the local file's path joined with its name; buildTasks rebuilds it from mTasks and
     * mInterruptingTasks, so direct edits last only until the next rebuild.
     */
    public HashMap<String, UploadTaskModel> mTaskFindTable; // O(1) find table

    Object[] mPersistedTasks;

    /**
     * The background thread starts here, so messages sent before start() are queued and handled in
     * order once the looper runs.
     */
    public Dispatcher(Context context) {
        mMainHandler = new Handler(Looper.getMainLooper());
        mRunningCnt = new AtomicInteger(0);

        mInterruptingTasks = new LinkedList<UploadTaskModel>();
        mTasks = new LinkedList<UploadTaskModel>();
        mTaskFindTable = new HashMap<String, UploadTaskModel>();

        mTransferClient = NativeTransferClient.getInstance(context);

        mDispatcherThread = new HandlerThread("download dispatcher");
        mDispatcherThread.start();
        mDispatcherHandler = new DispatcherHandler(mDispatcherThread.getLooper(), this);

        EventBus.getInstance().register(this);
    }

    public void start() {
        mPersistedTasks = mTransferClient.getNativeDownloadTasks();
        mDispatcherHandler.sendMessage(mDispatcherHandler.obtainMessage(REQUEST_START));

        mRunningCnt.set(0);
    }

    /**
     * quit() drops messages still in the queue, including delayed resumes posted by schedulePause,
     * so requests sent later are not handled.
     */
    public void shutdown() {
        mDispatcherThread.quit();
    }

    /**
     * Returns the live list that the dispatcher thread mutates, not a copy.
     */
    public LinkedList<UploadTaskModel> getTaskList() {
        return mTasks;
    }

    /**
     * requests
     */
    public void dispatchAddDownloadTask(List<LocalFileModel> localFileModels, int priority) {
        // arg1 carries the priority and arg2 the override flag; the list goes by reference as the
        // message object, so changes the caller makes before handling are seen.
        mDispatcherHandler.sendMessage(mDispatcherHandler.obtainMessage(REQUEST_TASK_ADD, priority, NOT_OVERRIDE_PATH, localFileModels));
    }
    public void dispatchAddDownloadTask(List<LocalFileModel> localFileModels, int priority, String overridePath) {
        mOverridePath = overridePath;
        mDispatcherHandler.sendMessage(mDispatcherHandler.obtainMessage(REQUEST_TASK_ADD, priority, OVERRIDE_PATH, localFileModels));
    }

    public void dispatchCancelTask(List<UploadTaskModel> tasks) {
        mDispatcherHandler.sendMessage(mDispatcherHandler.obtainMessage(REQUEST_TASK_CANCEL, tasks));
    }

    public void dispatchCancelTaskByFileModel(List<LocalFileModel> localFileModels) {
        mDispatcherHandler.sendMessage(mDispatcherHandler.obtainMessage(REQUEST_TASK_CANCEL_BY_FIEL_MODEL, localFileModels));
    }

    public void dispatchCancelAll() {
        mDispatcherHandler.sendMessage(mDispatcherHandler.obtainMessage(REQUEST_TASK_CANCEL_ALL));
    }

    public void dispatchPauseTask(List<UploadTaskModel> tasks) {
        mDispatcherHandler.sendMessage(mDispatcherHandler.obtainMessage(REQUEST_TASK_PAUSE, tasks));
    }

    public void dispatchPauseTaskByFileModel(List<LocalFileModel> taskModels) {
        mDispatcherHandler.sendMessage(mDispatcherHandler.obtainMessage(REQUEST_TASK_PAUSE_BY_FILE_MODEL, taskModels));
    }

    public void dispatchPauseAll() {
        mDispatcherHandler.sendMessage(mDispatcherHandler.obtainMessage(REQUEST_TASK_PAUSE_ALL));
    }

    public void dispatchResumeTask(List<UploadTaskModel> taskModels) {
        mDispatcherHandler.sendMessage(mDispatcherHandler.obtainMessage(REQUEST_TASK_RESUME, taskModels));
    }

    public void dispatchResumeTaskByFileModel(List<LocalFileModel> taskModels) {
        mDispatcherHandler.sendMessage(mDispatcherHandler.obtainMessage(REQUEST_TASK_RESUME_BY_FILE_MODEL, taskModels));
    }

    public void dispatchResumeAll() {
        mDispatcherHandler.sendMessage(mDispatcherHandler.obtainMessage(REQUEST_TASK_RESUME_ALL));
    }

    public void dispatchRetryTask(List<UploadTaskModel> taskModels) {
        mDispatcherHandler.sendMessage(mDispatcherHandler.obtainMessage(REQUEST_TASK_RETRY, taskModels));
    }

    public void dispatchRetryTaskByFileModel(List<LocalFileModel> taskModels) {
        mDispatcherHandler.sendMessage(mDispatcherHandler.obtainMessage(REQUEST_TASK_RETRY_BY_FILE_MODEL, taskModels));
    }

    /**
     * mTasks is read on the caller's thread only to decide whether to notify; the pause itself
     * goes through the queue like dispatchPauseAll.
     */
    public void dispatchPauseOnConnectivityChange() {
        if (!mTasks.isEmpty()) {
            postEvent(new TransferTaskPauseByConnectivityEvent());
        }
        dispatchPauseAll();
    }

    /**
     * This runs performResumeAllUploadTask and resume() on the dispatcher thread, through the
     * dispatcher queue. The resume notice is posted only when no task was running. The
     * head interrupting task is resumed as interrupting, so the slot limit does not apply.
     */
    public void dispatchResumeOnConnectivityChange() {
        mDispatcherHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mTasks.isEmpty()) {
                    boolean hasRunning = false;
                    for (UploadTaskModel item : mTasks) {
                        if (item.isRunning()) {
                            hasRunning = true;
                            break;
                        }
                    }

                    if (!hasRunning) {
                        postEvent(new TransferTaskResumeByConnectivityEvnet());
                    }

                    performResumeAllUploadTask();
                }

                // Only the head of the interrupting queue is resumed; resume() calls the client
                // only if that task is paused.
                if (!mInterruptingTasks.isEmpty()) {
                    UploadTaskModel task = mInterruptingTasks.peek();
                    resume(task, true);
                }
            }
        });
    }

    public void diapatchUpdateDbOnLocalFileChange(int cause, String where) {
        mDispatcherHandler.sendMessage(mDispatcherHandler.obtainMessage(REQUEST_UPDATE_DB_OB_LOCAL_CHANGE, cause, 0, where));
    }

    /**
     * perform
     */
    void performStart() {
    }

    /**
     * Tasks already in the find table with the same identity are skipped, so adding a file twice
     * does not queue it twice. Every new task takes its target directory from mPendingTargetPath,
     * when set, at the time the message is handled.
     */
    void performAddUploadTask(List<LocalFileModel> localFileModels, int priority) {
        // Rebuilds the find table first so the duplicate check in getNotExistTasks sees the
        // current lists.
        checkSanity("perform add");

        LinkedList<UploadTaskModel> tasks = getNotExistTasks(localFileModels);
        for (UploadTaskModel item : tasks) {
            // Priority is stored on the task; tasks are appended in arrival order and the list is
            // not sorted by priority here.
            item.mPriority = priority;

            if (mPendingTargetPath != null) {
                item.mPath = new File(mPendingTargetPath);
            }
            mTasks.add(item);
        }

        // Registers the new tasks in the find table and recounts running tasks before scheduleAdd
        // consults mRunningCnt.
        buildTasks();
        UploadTaskModel.writeToDb(tasks);

        postEvent(new UploadRefreshEvent(mTasks.size()));
        postEvent(new UploadAddTaskEvent());

        // Starts the first unblocked task if the slot is free; with a task already running, the
        // new ones stay waiting until a completion, pause or error frees the slot.
        scheduleAdd();
    }


    void performPauseUploadTask(List<UploadTaskModel> tasks) {
        checkSanity("perform pause");

        for (UploadTaskModel item : tasks) {
            // Blocked before pausing so that when the pause callback reaches schedulePause, its
            // scheduleAdd skips this task instead of resuming it.
            item.isBlocking = true;
            pause(item);
        }

        // One state-change event for the first task stands for the whole batch.
        if (!tasks.isEmpty()) {
            postEvent(new UploadStateChangeEvent(tasks.get(0)));
        }
    }

    @Deprecated
    void performPauseUploadTaskByFileModel(List<LocalFileModel> localFileModels) {
        // Maps file models to the stored task instances; files with no queued task are dropped
        // from the list.
        LinkedList<UploadTaskModel> tasks = getExistTasks(localFileModels);

        performPauseUploadTask(tasks);
    }

    void performPauseAllUploadTask() {
        checkSanity("perform pause all");

        // Blocking every task before pausing keeps the scheduleAdd run by each pause callback from
        // restarting any of them.
        blockAll();
        pauseAll();

        if (!mTasks.isEmpty()) {
            postEvent(new UploadStateChangeEvent(mTasks.get(0)));
        }
    }

    void performResumeUploadTask(List<UploadTaskModel> tasks) {
        checkSanity("perform resume");

        for (UploadTaskModel item : tasks) {
            // Every task in the batch is unblocked even if it cannot start now, so a later
            // scheduleAdd may pick it.
            item.isBlocking = false;

            // add and resume take the slot, after which canRunTask fails, so with a limit of 1 at
            // most one task in the batch starts; the rest stay unblocked and waiting.
            if (canRunTask(item)) {
                if (item.isPaused()) {
                    resume(item, false);
                } else if (item.isWaiting()) {
                    add(item, item.mOffset, false);
                }
            }
        }

        if (!tasks.isEmpty()) {
            postEvent(new UploadStateChangeEvent(tasks.get(0)));
        }
    }

    @Deprecated
    void performResumeUploadTaskByFileModel(List<LocalFileModel> localFileModels) {
        LinkedList<UploadTaskModel> tasks = getExistTasks(localFileModels);

        performResumeUploadTask(tasks);
    }

    void performResumeAllUploadTask() {
        checkSanity("perform resume all");

        // Clearing every block first lets the following scans and later scheduleAdd calls consider
        // all tasks.
        unblockAll();

        boolean pauseToResume = false;
        // Paused tasks are preferred over waiting ones and at most one task is started; for
        // example, with nothing running, [A waiting, B paused] resumes B, not A.
        if (!mTasks.isEmpty()) {
            for (UploadTaskModel item : mTasks) {
                if (item.isPaused() && canRunTask(item)) {
                    pauseToResume = true;
                    resume(item, false);
                    break;
                }
            }

            if (!pauseToResume) {
                for (UploadTaskModel item : mTasks) {
                    if (item.isWaiting() && canRunTask(item)) {
                        add(item, item.mOffset, false);
                        break;
                    }
                }
            }
        }

        if (!mTasks.isEmpty()) {
            postEvent(new UploadStateChangeEvent(mTasks.get(0)));
        }
    }

    void performCancelUploadTask(List<UploadTaskModel> tasks) {
        checkSanity("perform cancel");

        // Only active tasks get a client cancel; the flag set after the call is in place before
        // the cancel callback is handled, because that callback arrives as a later message on this
        // thread, where scheduleCancel then deletes the target file.
        for (UploadTaskModel item : tasks) {
            cancel(item);
            item.isPendingCancel = true;
            // Removing the task now takes it out of scheduling at once; scheduleCancel later finds
            // it absent and skips the list removal.
            if (mTasks.contains(item)) {
                mTasks.remove(item);
            }
        }

        buildTasks();
        UploadTaskModel.deleteFromDb(tasks);
        postEvent(new UploadRefreshEvent(mTasks.size()));
    }

    @Deprecated
    void performCancelUploadTaskByFileModel(List<LocalFileModel> localFileModels) {
        LinkedList<UploadTaskModel> tasks = getExistTasks(localFileModels);

        performCancelUploadTask(tasks);
    }

    void performCancelAllUploadTask() {
        // Cancels on the client side and clears mTasks, the table and the count at once;
        // isPendingCancel is not set here, so scheduleCancel leaves target files in place, and
        // reset does not clear mInterruptingTasks.
        cancelAll();

        reset();

        postEvent(new UploadRefreshEvent(mTasks.size()));
    }

    void performRetryUploadTask(List<UploadTaskModel> tasks) {
        checkSanity("perform retry");

        for (UploadTaskModel item : tasks) {
            // Only queued tasks in the error state are retried; progress returns to 0 while
            // mOffset is left as it is for the next add.
            if (mTasks.contains(item) && item.isError()) {
                item.mStatus = UploadTaskModel.STATUS_WAITING;
                item.mProgress = 0.0;
                item.isBlocking = false;
                // Called once per retried task, but each call only considers the first unblocked
                // task in mTasks, which may be a different one.
                scheduleAdd();
            }
        }

        buildTasks();
        UploadTaskModel.updateDbItem(tasks);

        if (!tasks.isEmpty()) {
            postEvent(new UploadStateChangeEvent(tasks.get(0)));
        }
    }

    @Deprecated
    void performRetryUploadTaskByFileModel(List<LocalFileModel> localFileModels) {
        LinkedList<UploadTaskModel> tasks = getExistTasks(localFileModels);

        performRetryUploadTask(tasks);
    }

    /**
     * Handles every delegate callback on the dispatcher thread, with the status taken from arg1
     * and errorCode from arg2 of the message built by postStatusChange. Each real state change
     * stores the status, sets the record status and runs the matching schedule step, while
     * STATUS_NEW only records the status.
     */
    private void performScheduleOnStatusChange(UploadTaskModel task, int status, int errorCode) {
        switch (status) {
            case UploadTaskModel.STATUS_NEW:
                task.mStatus = status;
                task.mRecordStatus = UploadTaskModel.RECORD_STATUS_ACTIVE;
                break;
            case UploadTaskModel.STATUS_CANCELED: {
                task.mStatus = status;
                task.mRecordStatus = UploadTaskModel.RECORD_STATUS_COMPLETE;
                scheduleCancel(task);
                // Passing the task picks the UploadTaskModel overload of postEvent, which wraps it
                // in an UploadStateChangeEvent.
                postEvent(task);
                break;
            }
            case UploadTaskModel.STATUS_ERROR:
                task.mStatus = status;
                task.mRecordStatus = 0;
                Log.d(DEBUG_TAG, "callback error : " + errorCode);
                scheduleError(task);
                postEvent(task);
                break;
            case UploadTaskModel.STATUS_PAUSED:
                task.mStatus = status;
                task.mRecordStatus = UploadTaskModel.RECORD_STATUS_ACTIVE;
                schedulePause(task);
                postEvent(task);
                break;
            case UploadTaskModel.STATUS_COMPLETED: {
                task.mStatus = status;
                task.mRecordStatus = UploadTaskModel.RECORD_STATUS_COMPLETE;
                scheduleComplete(task);
                postEvent(task);
                break;
            }
            case UploadTaskModel.STATUS_RUNNING:
                task.mStatus = status;
                task.mRecordStatus = UploadTaskModel.RECORD_STATUS_ACTIVE;
                scheduleStart(task);
                postEvent(task);
                break;
            // Progress ticks keep the task marked running and post only when the shared counter
            // reaches a multiple of 4; for example, ticks 1 to 9 post on the 4th and the 8th.
            case REQUEST_TASK_STATUS_CHANGE: // progress update, only every few are posted
                task.mStatus = UploadTaskModel.STATUS_RUNNING;
                sDispatchCount++;;
                if (sDispatchCount % PROGRESS_POST_INTERMEDIATE == 0) {
                    postEvent(task);
                }
                break;
        }
    }

    void performUpdateDbOnLOcalChange(int cause, String where) {

    }


    /**
     * schedule
     */
    void scheduleAdd() {
        // Picks the first unblocked task in list order and starts it only if canRunTask allows,
        // adding a waiting task at its stored offset or resuming a paused one. A head task in any
        // other state ends the attempt there. Example: with a connection and nothing running, [A
        // blocked, B waiting, C waiting] starts B.
        checkSanity("schedule add");

        UploadTaskModel candidate = null;
        if (!mTasks.isEmpty()) {
            for (UploadTaskModel item : mTasks) {
                if (!item.isBlocking) {
                    candidate = item;
                    break;
                }
            }
        }

        if (candidate != null && canRunTask(candidate)) {
            if (candidate.isWaiting()) {
                add(candidate, candidate.mOffset, false);
            } else if (candidate.isPaused()) {
                resume(candidate, false);
            }
        }
    }

    /**
     * Starts the head of the interrupting queue outside the slot limit; the task stays queued
     * until it completes or is canceled.
     */
    void scheduleAddInterrupt() {
        checkSanity("schedule interrupt add");

        UploadTaskModel task = mInterruptingTasks.peek();
        if (task != null) {
            add(task, task.mOffset, true);
        }
    }

    void scheduleStart(UploadTaskModel task) {
        checkSanity("schedule start");

        // Persists the task once the client reports that it has started.
        UploadTaskModel.updateDbItem(task);
    }

    void schedulePause(final UploadTaskModel task) {
        checkSanity("schedule pause");

        // An interrupting task that pauses is resumed after 8000 ms on this thread, as
        // interrupting only if isInterrupter() says so. An ordinary task's pause frees the slot,
        // which buildTasks recounts before scheduleAdd picks the next task.
        if (mInterruptingTasks.contains(task)) {
            // resume after 8 seconds
            mDispatcherHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resume(task, task.isInterrupter());
                }
            }, 8000);
        } else {
            if (mTasks.contains(task)) {
                buildTasks();
                scheduleAdd();
            }
        }
    }

    void scheduleCancel(UploadTaskModel task) {
        checkSanity("schedule cancel");

        // Only performCancelUploadTask sets this flag; conflicts also arrive as STATUS_CANCELED,
        // but they keep the target file.
        if (task.isPendingCancel) {
            File file = new File(task.getTargetFullPath());
            if (file.exists()) {
                file.delete();
            }
        }

        if (mInterruptingTasks.contains(task)) {
            mInterruptingTasks.remove(task);
        } else {
            if (mTasks.contains(task)) {
                mTasks.remove(task);

                // Emptying the ordinary list resets the table and the count, while
                // mInterruptingTasks is left untouched.
                if (mTasks.isEmpty()) {
                    reset();
                }
            }
        }
        buildTasks();
        scheduleAdd();
        // The task is deleted from the database here even when performCancelUploadTask has already
        // done so.
        UploadTaskModel.deleteFromDb(task);
        postEvent(new UploadRefreshEvent(mTasks.size()));
    }

    void scheduleComplete(UploadTaskModel task) {
        checkSanity("schedule complete");

        if (mInterruptingTasks.contains(task)) {
            mInterruptingTasks.remove(task);
        } else {
            if (mTasks.contains(task)) {
                mTasks.remove(task);

                // The all-finished event fires only when the last ordinary task completes, never
                // when an interrupting task does.
                if (mTasks.isEmpty()) {
                    reset();
                    postEvent(new UploadAllTaskFinishEvent());
                }
            }
        }
        buildTasks();
        scheduleAdd();
        // Completed tasks are updated, not deleted, in the database, keeping their complete record
        // status.
        UploadTaskModel.updateDbItem(task);
        postEvent(new UploadRefreshEvent(mTasks.size()));
    }

    void scheduleError(UploadTaskModel task) {
        checkSanity("schedule error");

        // The failed task stays in its list but is blocked with its handle zeroed, so scheduleAdd
        // passes over it until performRetryUploadTask unblocks it.
        if (mInterruptingTasks.contains(task)) {
            task.isBlocking = true;
            task.mHandle = 0;
        } else {
            if (mTasks.contains(task)) {
                task.isBlocking = true;
                task.mHandle = 0;
            }
        }
        buildTasks();
        scheduleAdd();
        postEvent(new UploadTaskErrorEvent());
    }


    /**
     * internal helper methods
     */
    private void postStatusChange(UploadTaskModel task, int status, int errorCode) {
        // Routes every callback through the dispatcher queue so its handling runs on that thread,
        // in order with user requests.
        mDispatcherHandler.sendMessage(mDispatcherHandler.obtainMessage(REQUEST_TASK_STATUS_CHANGE, status, errorCode, task));
    }

    /**
     * An ordinary task takes a slot and counts toward CONCURRENT_TASK_COUNT, while an interrupting
     * one starts regardless and is not counted. When no slot is free the method returns false
     * without touching the task.
     */
    private boolean add(final UploadTaskModel task, long offset, boolean isInterrupting) {
        boolean result = true;
        if (mRunningCnt.get() < CONCURRENT_TASK_COUNT || isInterrupting) {
            if (!isInterrupting) {
                // Counted before the client confirms, so a later start in the same message sees
                // the slot as taken.
                mRunningCnt.incrementAndGet();
            }

            // A fresh delegate is made for each start; each callback other than progress only
            // forwards a status into the queue.
            task.mDelegate = new NornevikTransferAPIDelegate() {
                @Override
                public void onStart() {
                    postStatusChange(task, UploadTaskModel.STATUS_RUNNING, 0);
                }

                @Override
                public void onConflict() {
                    // A conflict is reported as a cancel.
                    postStatusChange(task, UploadTaskModel.STATUS_CANCELED, 0);
                }

                @Override
                public void onCancel() {
                    postStatusChange(task, UploadTaskModel.STATUS_CANCELED, 0);
                }

                @Override
                public void onPause() {
                    postStatusChange(task, UploadTaskModel.STATUS_PAUSED, 0);
                }

                @Override
                public void onError(int errorCode) {
                    postStatusChange(task, UploadTaskModel.STATUS_ERROR, errorCode);
                }

                @Override
                public void onComplete() {
                    postStatusChange(task, UploadTaskModel.STATUS_COMPLETED, 0);
                }

                @Override
                public void onProgress(int speed, double progress) {
                    // Speed and progress are written straight onto the task, then a progress tick
                    // is queued.
                    task.mSpeed = speed;
                    task.mProgress = progress;
                    postStatusChange(task, REQUEST_TASK_STATUS_CHANGE, 0);
                }
            };

            // The returned handle is what later pause, resume and cancel calls on the client use.
            task.mHandle = mTransferClient.addUploadTask(task.getSourceFullPath(), task.getTargetFullPath(), task.mDelegate);

            Log.d(DEBUG_TAG, "add: " + task);
        } else {
            result = false;
        }

        return result;
    }

    private void cancel(UploadTaskModel task) {
        // Tasks that are not active get no client cancel.
        if (task.isActive()) {
            mTransferClient.cancelTask(task.mHandle);
        }
    }

    private void cancelAll() {
        mTransferClient.cancelAll(0);
    }

    private void pause(UploadTaskModel task) {
        if (task.isRunning()) {
            mTransferClient.pauseTask(task.mHandle);
        }
    }

    private void pauseAll() {
        mTransferClient.pauseAll(0);
    }

    /**
     * Follows the same slot rule as add; a task that is not paused still takes a slot here, but
     * the client is not called.
     */
    private boolean resume(UploadTaskModel task, boolean isInterrupting) {
        boolean result = true;
        if (mRunningCnt.get() < CONCURRENT_TASK_COUNT || isInterrupting) {
            if (!isInterrupting) {
                mRunningCnt.incrementAndGet();
            }

            if (task.isPaused()) {
                mTransferClient.resumeTask(task.mHandle);
            }

            Log.d(DEBUG_TAG, "resume: " + task);
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Chosen by overload resolution whenever the argument's static type is UploadTaskModel, and it
     * wraps the task in a state-change event.
     */
    private void postEvent(final UploadTaskModel task) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getInstance().post(new UploadStateChangeEvent(task));
            }
        });
    }

    /**
     * Posts the event object unchanged on the main thread.
     */
    private void postEvent(final Object event) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getInstance().post(event);
            }
        });
    }

    /**
     * Logs a mismatch between the list and table sizes, then rebuilds both the table and the
     * running count, so each caller works from freshly derived state.
     */
    private void checkSanity(String tag) {
        if (mTasks.size() != mTaskFindTable.size()) {
            Log.d(DEBUG_TAG, tag + ": mTaskFindTable shit!!");
        }
        buildTasks();
    }

    void putTaskFindTable(UploadTaskModel task) {
        // Two tasks for the same local file share one key, and the later put wins.
        mTaskFindTable.put((new File(task.mLocalFileModel.mPath, task.mLocalFileModel.mName)).getPath(), task);
    }

    void removeTaskFindTable(UploadTaskModel task) {
        mTaskFindTable.remove((new File(task.mLocalFileModel.mPath, task.mLocalFileModel.mName)).getPath());
    }

    public UploadTaskModel getTaskFindTable(LocalFileModel localFileModel) {
        return mTaskFindTable.get((new File(localFileModel.mPath, localFileModel.mName)).getPath());
    }

    UploadTaskModel getTaskFindTable(UploadTaskModel task) {
        return mTaskFindTable.get((new File(task.mLocalFileModel.mPath, task.mLocalFileModel.mName)).getPath());
    }

    /**
     * can safely run this task when satisfy following conditions:
     * <p/>
     * 1. has connection
     * 2. not exceed max task running count [CONCURRENT_TASK_COUNT]
     * 3. task not blocking
     */
    private boolean canRunTask(UploadTaskModel task) {
        // With no connection the result stays false whatever the count.
        boolean result = false;

        if (ConnManager.getInstance().hasConnection()) {
            if (mRunningCnt.get() < CONCURRENT_TASK_COUNT) {
                if (task.isBlocking) {
                    result = false;
                } else {
                    result = true;
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * internal helper methods
     *
     */
    private void blockAll() {
        for (UploadTaskModel item : mTasks) {
            item.isBlocking = true;
        }
    }

    private void unblockAll() {
        for (UploadTaskModel item : mTasks) {
            item.isBlocking = false;
        }
    }

    private LinkedList<UploadTaskModel> getTasks(List<LocalFileModel> localFileModels) {
        LinkedList<UploadTaskModel> tasks = new LinkedList<UploadTaskModel>();
        for (LocalFileModel item : localFileModels) {
            UploadTaskModel task = new UploadTaskModel(item);
            tasks.add(task);
        }
        return tasks;
    }

    /**
     * Keeps only files with no matching task already in the table; a file repeated within one
     * input list is kept each time, since the table is not updated during the loop.
     */
    private LinkedList<UploadTaskModel> getNotExistTasks(List<LocalFileModel> localFileModels) {
        LinkedList<UploadTaskModel> tasks = new LinkedList<UploadTaskModel>();
        for (LocalFileModel item : localFileModels) {
            UploadTaskModel task = new UploadTaskModel(item);
            if (!isTaskInTable(task)) {
                tasks.add(task);
            }
        }
        return tasks;
    }

    private LinkedList<UploadTaskModel> getExistTasks(List<LocalFileModel> localFileModels) {
        LinkedList<UploadTaskModel> tasks = new LinkedList<UploadTaskModel>();
        for (LocalFileModel item : localFileModels) {
            // The temporary model only serves as a lookup key; the stored instance is returned so
            // changes apply to the queued task.
            UploadTaskModel task = new UploadTaskModel(item);
            if (isTaskInTable(task)) {
                UploadTaskModel serverTask = getTaskFindTable(task);
                tasks.add(serverTask);
            }
        }
        return tasks;
    }

    private void reset() {
        // Clears the ordinary queue, the table and the count; interrupting tasks are kept.
        mTasks.clear();
        mTaskFindTable.clear();
        mRunningCnt.set(0);
    }

    public void buildTasks() {
        // The count is replaced by the number of tasks currently reporting running, so an
        // increment from add or resume for a task not yet reported running does not survive a
        // rebuild.
        mRunningCnt.set(0);
        mTaskFindTable.clear();

        for (UploadTaskModel task : mTasks) {
            putTaskFindTable(task);
            if (task.isRunning()) {
                mRunningCnt.incrementAndGet();
            }
        }

        // Interrupting tasks go into the table but never into the count.
        for (UploadTaskModel task : mInterruptingTasks) {
            putTaskFindTable(task);
        }

        Log.d(DEBUG_TAG, "build tasks size: " + mTasks.size());
    }

    public boolean isTaskInTable(UploadTaskModel item) {
        // A hit needs both the same key and isSameTask, so a stored task at the same path that
        // isSameTask rejects counts as absent.
        UploadTaskModel task = getTaskFindTable(item);
        if (task == null) {
            Log.d(DEBUG_TAG, "candidate null");
        }
        boolean result = false;
        if (task != null && task.isSameTask(item)) {
            Log.d(DEBUG_TAG, "same taask");
            result = true;
        }
        return result;
    }

    /**
     * Routes each message by its what code to a perform method on the dispatcher thread; what
     * arg1, arg2 and obj carry differs by code.
     */
    private static class DispatcherHandler extends Handler {
        private final Dispatcher dispatcher;

        public DispatcherHandler(Looper looper, Dispatcher dispatcher) {
            super(looper);
            this.dispatcher = dispatcher;
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case REQUEST_START:
                    dispatcher.performStart();
                    break;
                case REQUEST_TASK_ADD:
                    // Set right before the add runs, so the target path matches this message's
                    // flag.
                    dispatcher.mPendingTargetPath = message.arg2 == OVERRIDE_PATH ? dispatcher.mOverridePath : null;
                    dispatcher.performAddUploadTask((List<LocalFileModel>)message.obj, message.arg1);
                    break;
                case REQUEST_TASK_PAUSE_BY_FILE_MODEL:
                    dispatcher.performPauseUploadTaskByFileModel((List<LocalFileModel>)message.obj);
                    break;
                case REQUEST_TASK_PAUSE:
                    dispatcher.performPauseUploadTask((List<UploadTaskModel>)message.obj);
                    break;
                case REQUEST_TASK_PAUSE_ALL:
                    dispatcher.performPauseAllUploadTask();
                    break;
                case REQUEST_TASK_RESUME_BY_FILE_MODEL:
                    dispatcher.performResumeUploadTaskByFileModel((List<LocalFileModel>)message.obj);
                    break;
                case REQUEST_TASK_RESUME:
                    dispatcher.performResumeUploadTask((List<UploadTaskModel>)message.obj);
                    break;
                case REQUEST_TASK_RESUME_ALL:
                    dispatcher.performResumeAllUploadTask();
                    break;
                case REQUEST_TASK_CANCEL_BY_FIEL_MODEL:
                    dispatcher.performCancelUploadTaskByFileModel((List<LocalFileModel>)message.obj);
                    break;
                case REQUEST_TASK_CANCEL:
                    dispatcher.performCancelUploadTask((List<UploadTaskModel>)message.obj);
                    break;
                case REQUEST_TASK_CANCEL_ALL:
                    dispatcher.performCancelAllUploadTask();
                    break;
                case REQUEST_TASK_RETRY_BY_FILE_MODEL:
                    dispatcher.performRetryUploadTaskByFileModel((List<LocalFileModel>)message.obj);
                    break;
                case REQUEST_TASK_RETRY:
                    dispatcher.performRetryUploadTask((List<UploadTaskModel>)message.obj);
                    break;
                case REQUEST_TASK_STATUS_CHANGE:
                    // arg1 is the status or the progress marker, and arg2 is the error code.
                    dispatcher.performScheduleOnStatusChange((UploadTaskModel)message.obj, message.arg1, message.arg2);
                    break;
                case REQUEST_UPDATE_DB_OB_LOCAL_CHANGE:
                    dispatcher.performUpdateDbOnLOcalChange(message.arg1, (String)message.obj);
                    break;
            }
        }
    }
}
