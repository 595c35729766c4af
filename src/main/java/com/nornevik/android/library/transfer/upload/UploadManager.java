/*
 * Process-wide entry point for uploads that forwards pause, resume, cancel and retry requests to a
 * Dispatcher it builds from the application context. getInstance creates the shared instance
 * lazily, and the constructor registers it with EventBus. shutdown stops the dispatcher,
 * unregisters, and clears the shared reference so that the next getInstance builds a new manager.
 * onConnectivityChange turns the loss and return of the Wi-Fi status into dispatcher pause and
 * resume calls, and the arrayToList helpers build the lists the task methods take.
 */
package com.nornevik.android.library.transfer.upload;

import android.content.Context;

import com.nornevik.android.library.EventBus;
import com.nornevik.android.library.connectivity.ConnManager;
import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.localfile.LocalFileManager;
import com.nornevik.android.library.localfile.LocalFileModel;

import java.util.LinkedList;
import java.util.List;

public class UploadManager {

    public static final int TRANSFER_TYPE = 0;
    /**
     * Guarded by the class lock: getInstance is static synchronized and shutdown locks the same
     * UploadManager.class object, so creating and clearing the shared instance never interleave.
     */
    private static UploadManager sInstance;
    private Context mAppContext;
    private Dispatcher mDispatcher;
    private LocalFileManager mLocalFileManager;

    /**
     * Public, so a manager built here is separate from the shared one yet still registered on
     * EventBus. Constructing does not start the dispatcher; start is a separate step.
     */
    public UploadManager(Context pContext) {

        mAppContext = pContext;
        mLocalFileManager = LocalFileManager.getInstance();
        mDispatcher = new Dispatcher(pContext);
        EventBus.getInstance().register(this);
    }

    public synchronized static UploadManager getInstance() {
        if (sInstance == null) {
            sInstance = new UploadManager(NorneVikApp.getInstance().getApplicationContext());
        }
        return sInstance;
    }

    public void start() {
        mDispatcher.start();
    }

    /**
     * Order matters: the dispatcher is stopped and dropped, the manager is unregistered, and only
     * then is the shared reference cleared, and only if it still points at this object. After
     * this, any method here that uses mDispatcher throws NullPointerException, so callers must
     * fetch a fresh manager through getInstance.
     */
    public void shutdown() {
        mDispatcher.shutdown();
        mDispatcher = null;
        EventBus.getInstance().unregister(this);
        synchronized (UploadManager.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }

    /**
     * Only transitions across CONNECTIVITY_STATUS_WIFI act. From WIFI to any lower status pauses,
     * and from a lower status to WIFI resumes. WIFI to WIFI, or a change between two lower
     * statuses, calls nothing.
     */
    public void onConnectivityChange(int pPrevConnStatus, int pCurrConnStatus) {
        // 连接状态从 2 降级时暂停，回到 2 时恢复
        if (pPrevConnStatus == ConnManager.CONNECTIVITY_STATUS_WIFI && pCurrConnStatus < ConnManager.CONNECTIVITY_STATUS_WIFI) {
            mDispatcher.dispatchPauseOnConnectivityChange();
        }
        if (pPrevConnStatus < ConnManager.CONNECTIVITY_STATUS_WIFI && pCurrConnStatus == ConnManager.CONNECTIVITY_STATUS_WIFI) {
            mDispatcher.dispatchResumeOnConnectivityChange();
        }
    }

    /*************
     * 传输上层UI使用的公开接口
     *************/

    public LinkedList<UploadTaskModel> getDownlaodTasks() {
        return null;
    }

    public UploadTaskModel getDownlaodTask(LocalFileModel pLocalFileModel) {
        return null;
    }

    public void addUploadTask(List<LocalFileModel> pLocalFileModels, String pTargetPath) {
    }

    public void addUploadTask(List<LocalFileModel> pLocalFileModels, String pTargetPath, int pInterruptType) {
    }

    public void cancelTask(List<UploadTaskModel> pUploadTaskModels) {

    }

    @Deprecated
    public void cancelTaskByFileModel(List<LocalFileModel> pLocalFileModels) {
    }

    /**
     * 取消所有上传任务
     */
    public void cancelAll() {
        mDispatcher.dispatchCancelAll();
    }

    public void pauseTask(List<UploadTaskModel> pUploadTaskModels) {

    }

    /**
     * 按照本地文件对象列表来暂停上传任务
     *
     * @param pLocalFileModels 要暂停的本地文件对象
     */
    @Deprecated
    public void pauseTaskByFileModel(List<LocalFileModel> pLocalFileModels) {
        mDispatcher.dispatchPauseTaskByFileModel(pLocalFileModels);
    }

    /**
     * 暂停所有上传任务
     */
    public void pauseAll() {
        mDispatcher.dispatchPauseAll();
    }

    public void resumeTask(List<UploadTaskModel> pUploadTaskModels) {

    }

    /**
     * 按照本地文件对象来恢复对应的任务
     *
     * @param pLocalFileModels 要恢复的本地文件对象
     */
    @Deprecated
    public void resumeTaskByFileModel(List<LocalFileModel> pLocalFileModels) {
        mDispatcher.dispatchResumeTaskByFileModel(pLocalFileModels);
    }

    /**
     * 恢复所有上传任务
     */
    public void resumeAll() {
        mDispatcher.dispatchResumeAll();

    }

    public void retryTask(List<UploadTaskModel> pUploadTaskModels) {

    }

    /**
     * 按照对应的本地文件对象来重试对应的任务
     *
     * @param pLocalFileModels 要重试执行的本地文件对象
     */
    @Deprecated
    public void retryTaskByFileModel(List<LocalFileModel> pLocalFileModels) {

        mDispatcher.dispatchRetryTaskByFileModel(pLocalFileModels);
    }

    /*************
     * UI接口使用的数据结构转换功能
     *************/

    public List<LocalFileModel> arrayToList(LocalFileModel... pLocalFileModels) {
        List<LocalFileModel> targetList = new LinkedList<LocalFileModel>();
        for (LocalFileModel localFileModel : pLocalFileModels) {
            targetList.add(localFileModel);
        }
        return targetList;
    }

    public List<UploadTaskModel> arrayToList(UploadTaskModel... pUploadTaskModels) {
        List<UploadTaskModel> targetList = new LinkedList<UploadTaskModel>();
        for (UploadTaskModel uploadTaskModel : pUploadTaskModels) {
            targetList.add(uploadTaskModel);
        }
        return targetList;
    }
}
