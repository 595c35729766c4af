/*
 * Turns a list of local file paths into upload tasks in two background passes driven by a
 * caller-supplied callback. loadData starts LoadSyncTask, which asks the callback for an
 * UploadInfo and runs uploadFile to build mUploadTasks and mCoverTasks and fill an
 * UploadResultInfo. Back on the main thread, that task reports the result through
 * onUploadControllerEndLoadData and then calls addUploadTask. AddTaskAsyncTask settles the cover
 * list against the result's mCover flag, hands the tasks to the service in startUploadTask and
 * reports through onUploadControllerDone. Both passes share the two lists and the mCancel flag,
 * which each step checks and which suppresses the callbacks once set.
 */
package com.nornevik.wp.activity.controller;

import android.net.Uri;
import android.os.AsyncTask;

import com.nornevik.android.library.legacy.PackageUtil;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.legacy.service.NornevikServiceManager;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.cloud.log.Log;
import com.nornevik.wp.Nornevik;
import com.nornevik.wp.util.Common;

import java.io.File;
import java.util.ArrayList;

public class UploadController {

    /**
     * 1 MiB (1,048,576 bytes); a scan whose files total more than this on a mobile network sets
     * mGprsHint.
     */
    public static final int GPRS_SIZE = 1 * 1024 * 1024;
    /**
     * Largest list passed to the service in one addUploadTask call; startUploadTask splits longer
     * lists into batches of this size.
     */
    private static final int MAX_UPLOADTASK = 200;

    /**
     * Request filled by the callback: the local paths, the server folder (mServerPath plus an
     * optional mServerChildPath), and values copied onto each task. An mModifyFile of 1 becomes
     * the task's modifyFile flag, and FILE_TYPE_APK switches to package-label naming.
     */
    public static class UploadInfo {
        public String[] mUploadFilePath;
        public String mServerPath;
        public String mServerChildPath;
        public long mAlbumId;
        public int mSource;
        public int mModifyFile;
        public int mFileType = FILE_TYPE_NORMAL;

        public static final int FILE_TYPE_NORMAL = 1;
        public static final int FILE_TYPE_APK = 2;
    }

    /**
     * Outcome of a scan and later of the add step. The scan fills the flags and counts, and the UI
     * may change mCover between the two steps. The add step returns a new instance that sets at
     * most mSuccess and mUploadCount.
     */
    public class UploadResultInfo {
        public boolean mSuccess;
        public boolean mExistAddedTask;
        public boolean mExistNullFile;
        public boolean mCover;
        public boolean mGprsHint;
        public int mCoverCount;
        public int mUploadCount;
    }

    /**
     * onUploadControllerLoadData is called on the scan's worker thread; the other two are called
     * from onPostExecute on the main thread, and neither is called once cancel has been called.
     */
    public interface UploadCallback {
        public UploadInfo onUploadControllerLoadData();
        public void onUploadControllerEndLoadData(UploadResultInfo resultInfo);
        public void onUploadControllerDone(UploadResultInfo resultInfo);
    }

    private UploadCallback mUploadCallback;
    private LoadSyncTask mLoadSyncTask;
    private AddTaskAsyncTask mAddTaskAsyncTask;

    private boolean mCancel;
    /**
     * Tasks whose node already exists as a server file; each one is also in mUploadTasks, so the
     * add step can drop them from it.
     */
    private ArrayList<NornevikContent.Task> mCoverTasks;
    private ArrayList<NornevikContent.Task> mUploadTasks;

    /**
     * Only sets the flag and drops the add reference; tasks already running keep going and check
     * mCancel at their steps. The scan reference is kept until that scan ends, so loadData starts
     * no second scan on the same lists. Dropping the add reference lets addUploadTask start a new
     * task at once.
     */
    public synchronized void cancel(){
        mCancel = true;
        mAddTaskAsyncTask = null;
    }

    public UploadController(UploadCallback uploadCallback){
        mUploadCallback = uploadCallback;
        mUploadTasks = new ArrayList<>();
        mCoverTasks = new ArrayList<>();
    }

    /**
     * Returns false and does nothing while a scan is still pending; otherwise it resets mCancel
     * and both lists before starting a new scan.
     */
    public synchronized boolean loadData(){
        boolean result = false;
        if (null == mLoadSyncTask){
            mCancel = false;
            mUploadTasks.clear();
            mCoverTasks.clear();
            mLoadSyncTask = new LoadSyncTask();
            mLoadSyncTask.execute();
            result = true;
        }
        return result;
    }

    /**
     * Returns false while an add task is pending. The passed result is read only for mCover; the
     * outcome reported to the callback is a fresh UploadResultInfo built in doInBackground.
     */
    public synchronized boolean addUploadTask(UploadResultInfo resultInfo){
        boolean result = true;
        if (null == mAddTaskAsyncTask){
            resultInfo.mSuccess = false;
            mAddTaskAsyncTask = new AddTaskAsyncTask();
            mAddTaskAsyncTask.execute(resultInfo);
        }else{
            result = false;
        }
        return result;
    }

    class LoadSyncTask extends AsyncTask<String, Void, UploadResultInfo>{
        long debugTime;
        @Override
        protected UploadResultInfo doInBackground(String... params) {

            debugTime = System.currentTimeMillis();

            UploadResultInfo sLoadResultInfo = new UploadResultInfo();
            // The callback runs here on the worker thread, not the main thread.
            UploadInfo sUploadInfo = mUploadCallback.onUploadControllerLoadData();
            sLoadResultInfo.mSuccess = uploadFile(sUploadInfo,sLoadResultInfo);

            return sLoadResultInfo;
        }

        @Override
        protected void onPostExecute(UploadResultInfo result) {
            Log.info("statistic_time", "upload local file async task spend time= " + (System.currentTimeMillis() - debugTime));
            // Cleared before the callbacks, so a loadData made from onUploadControllerEndLoadData
            // can start a new scan.
            mLoadSyncTask = null;
            if (!mCancel){
                // The UI sees the scan's result (hints, mCover) first, then the tasks are added with
                // mCover as it leaves it.
                mUploadCallback.onUploadControllerEndLoadData(result);
                addUploadTask(result);
            }
        }
    }

    class AddTaskAsyncTask extends AsyncTask<UploadResultInfo, Void, UploadResultInfo> {

        @Override
        protected void onPostExecute(UploadResultInfo result) {
            // Cleared first, so onUploadControllerDone may start another add at once.
            mAddTaskAsyncTask = null;
            if (!mCancel){
                mUploadCallback.onUploadControllerDone(result);
            }
        }

        @Override
        protected UploadResultInfo doInBackground(UploadResultInfo... params) {

            UploadResultInfo sUploadResultInfo = params[0];

            UploadResultInfo sResultInfo = new UploadResultInfo();

            //replace exist file
            if (!mCancel){
                // If overwriting was chosen, the cover tasks stay in mUploadTasks and only the
                // separate list is emptied. Otherwise the same task objects are removed from
                // mUploadTasks, so files already on the server are not uploaded.
                if (sUploadResultInfo.mCover){
                    mCoverTasks.clear();
                }else{
                    int length = mCoverTasks.size();
                    for (int i=0; i<length; i++){
                        mUploadTasks.remove(mCoverTasks.get(i));
                    }
                    mCoverTasks.clear();
                }
            }

            if (!mCancel){
                sResultInfo.mSuccess = startUploadTask(sResultInfo);
            }
            return sResultInfo;
        }
    }

    /**
     * Builds the tasks and fills sLoadResultInfo. Returns false when the path array is null, the
     * scan is cancelled, or no file yields a task, so an mSuccess of false means there is nothing
     * to upload.
     */
    boolean uploadFile(UploadInfo sUploadInfo, UploadResultInfo sLoadResultInfo){

        String[] sFilePaths = sUploadInfo.mUploadFilePath;
        String sDirPath = sUploadInfo.mServerChildPath;
        String sServerPath = sUploadInfo.mServerPath;
        long sAlbumId = sUploadInfo.mAlbumId;

        if (null == sFilePaths){
            return false;
        }

        if (mCancel)
            return false;

        mCoverTasks = new ArrayList<>();
        mUploadTasks = new ArrayList<>();

        boolean existNullFile = false;
        boolean existAddedTask = false;

        long totalSize = 0;

        // Joins folder and child with one slash: "/a" and "b" give "/a/b", and "/a/" with a null
        // child gives "/a/".
        String currServerPath = sServerPath + (sServerPath.endsWith("/") ? "" : "/")
                + (null == sDirPath ? "" : sDirPath);
        for (String path: sFilePaths){
            if (mCancel)
                return false;

            File sFile = new File(path);
            if (sFile.exists()){
                // Zero-length files are skipped and flagged; missing files fail the exists check
                // above and are skipped without a flag.
                if (sFile.length() == 0){
                    existNullFile = true;
                    continue;
                }
                String sPath;
                String fileName = sFile.getName();
                // For packages, the server name is the label plus versionName plus ".apk" when a
                // snippet can be read, else the local file name.
                if(sUploadInfo.mFileType == UploadInfo.FILE_TYPE_APK){
                    PackageUtil.AppSnippet sapp = PackageUtil.getAppSnippet(Nornevik.getInstance().getApplicationContext(), Uri.parse(path));
                    if(null == sapp){
                        sPath = Common.getFileFullPath(currServerPath, fileName);
                    }else{
                        sPath = Common.getFileFullPath(currServerPath, sapp.label + sapp.versionName+".apk");
                    }
                }else{
                    sPath = Common.getFileFullPath(currServerPath, fileName);
                }
                // The node id is a fingerprint of the full server path, so the same name in the
                // same folder gives the same id. The next check uses it to skip files that already
                // have a task and set existAddedTask.
                String sNodeId = Common.computeFingerprint(sPath);

                // exist same node id task
                if (NornevikContent.Task.taskExist(Nornevik.getInstance().getApplicationContext(), sNodeId, false)){
                    existAddedTask = true;
                    continue;
                }

                NornevikContent.Task sTask = new NornevikContent.Task();
                sTask.mSource = sUploadInfo.mSource;
                sTask.modifyFile = sUploadInfo.mModifyFile == 1;
                sTask.nodeID = sNodeId;
                sTask.parentNodeID = Common.computeFingerprint(currServerPath);
                sTask.taskType = 1;
                sTask.fileName = fileName;
                sTask.filePath = sFile.getParent();
                sTask.fileLength = sFile.length();
                sTask.lastModifyDate = sFile.lastModified();
                sTask.dateTime = System.currentTimeMillis();
                sTask.serverPath = sPath;
                sTask.mAlbumId = sAlbumId;
                sTask.state = 1;

                if (mCancel)
                    return false;

                mUploadTasks.add(sTask);
                totalSize += sFile.length();

                // default cover file exist
                if (NornevikContent.File.fileExist(Nornevik.getInstance().getApplicationContext(), sTask.nodeID)) {
                    if (mCancel)
                        return false;

                    // A task whose node id is already stored as a file stays in mUploadTasks and
                    // is also listed here as an overwrite candidate.
                    mCoverTasks.add(sTask);
                }

            }

        }

        // Set before the empty check, so a failed scan still tells the UI whether duplicates or
        // empty files were skipped.
        sLoadResultInfo.mExistAddedTask = existAddedTask;
        sLoadResultInfo.mExistNullFile = existNullFile;

        if (mCancel)
            return false;

        if (mUploadTasks.size() == 0){
            //no file could be added, because:
            //1.file does not exist locally
            //2.file size equals 0
            //3.file already added to task before
            return false;
        }

        boolean is3G = false;
        int networkType = NornevikAppRuntime.getInstance().getNetworkStatus().getNetWorkState();
        // Any network state value above 1 counts as mobile here.
        if (networkType > 1){
            is3G = true;
        }

        // Example: two 600 KB files total 1,228,800 bytes, which is above GPRS_SIZE, so on a
        // mobile network the hint is set.
        if (is3G && totalSize > GPRS_SIZE)
            sLoadResultInfo.mGprsHint = true;

        sLoadResultInfo.mUploadCount = mUploadTasks.size();
        sLoadResultInfo.mCoverCount = mCoverTasks.size();
        // mCover starts true whenever any overwrite candidate exists; the UI may flip it before
        // the add step reads it.
        sLoadResultInfo.mCover = sLoadResultInfo.mCoverCount > 0 ? true : false;

        return true;
    }

    boolean startUploadTask(UploadResultInfo sResultInfo){

        if (mCancel)
            return false;

        if (mUploadTasks != null && mUploadTasks.size() > 0) {
            ArrayList<NornevikContent.Task> slist = mUploadTasks;

            int sSize = slist.size();
            // Batches are taken from the end: with 450 tasks the service receives indices 449 to
            // 250, then 249 to 50, then 49 to 0, in three calls.
            if (sSize > MAX_UPLOADTASK) {
                do {
                    ArrayList<NornevikContent.Task> sTask = new ArrayList<>();
                    for (int i = 0; i < MAX_UPLOADTASK; i++){
                        if (sSize <= 0)
                            break;
                        sSize--;
                        sTask.add(slist.get(sSize));

                    }
                    // The service is looked up again for each batch; when it is null, that batch
                    // is not handed over and the loop continues.
                    if (NornevikServiceManager.getInstance().getNornevikService() != null)
                        NornevikServiceManager.getInstance().getNornevikService().addUploadTask(sTask);
                } while (sSize > 0);
            } else {
                if (NornevikServiceManager.getInstance().getNornevikService() != null)
                    NornevikServiceManager.getInstance().getNornevikService().addUploadTask(slist);
            }
            sResultInfo.mUploadCount = sSize;
        }

        return true;
    }
}
