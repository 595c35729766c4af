/*
 * Runs file operations against the server and reports each outcome on the shared event bus. A
 * single instance is created lazily with the application context and registered on the bus once.
 * Each operation builds a Volley request with a success and an error listener, fills it with the
 * stored user's uid and sid, and queues it. A listener first records the outcome in that
 * operation's flag field, then posts an event that the matching done method builds from those
 * fields. List and delete responses also post a space update event. A shared map of sync states is
 * exposed for callers to read and change.
 */
package com.nornevik.android.library.controller.file;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornevik.android.library.controller.file.event.DeledFileEvent;
import com.nornevik.android.library.controller.file.event.GotFileListEvent;
import com.nornevik.android.library.controller.file.event.MadeDirEvent;
import com.nornevik.android.library.controller.file.event.MovedCopiedFileEvent;
import com.nornevik.android.library.controller.file.event.RenamedFileEvent;
import com.nornevik.android.library.controller.file.event.UpdateUserSpaceEvent;
import com.nornevik.android.library.model.file.FileModel;
import com.nornevik.android.library.model.file.request.DeleteFileRequest;
import com.nornevik.android.library.model.file.request.GetFileListRequest;
import com.nornevik.android.library.model.file.request.MakeDirRequest;
import com.nornevik.android.library.model.file.request.MoveCopyFileRequest;
import com.nornevik.android.library.model.file.request.RenameFileRequest;
import com.nornevik.android.library.model.file.response.FileResponse;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.entity.UserInfo;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.squareup.otto.Produce;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 文件独立控制中心.
 * 1.可以在文件异步获取文件列表完成后得到文件同步的状态，还可以设置文件同步的状态；
 * 2.可以在文件被删除、重命名、新建文件夹、移动复制文件操作完成后捕获到对应操作的完成事件。
 * 事件查看{@link com.nornevik.android.library.controller.file.event}包
 */
public class FileController {

    /**
     * Null until the first getInstance call creates it.
     */
    private static FileController sInstance;
    /**
     * Application context from getInstance, passed to every request constructor.
     */
    private Context mContext;

    private FileController(Context pContext){
        mContext = pContext;
    }

    /**
     * Only the getter touches this map here. As a ConcurrentHashMap it rejects null keys and
     * values.
     */
    private Map<String, FileSyncStatus> mSyncStatus = new ConcurrentHashMap<String, FileSyncStatus>();

    public static synchronized FileController getInstance(){
        if (null == sInstance) {
            sInstance = new FileController(NorneVikApp.getInstance().getApplicationContext());
            NornevikAppRuntime.getInstance().getBus().register(sInstance);
        }
        return sInstance;
    }

    /**
     * Returns the live map rather than a copy, so a change by one caller is seen by every other
     * user of the controller.
     */
    public Map<String, FileSyncStatus> getSyncStatus() {
        return mSyncStatus;
    }

    /**
     * Each flag holds the outcome of the latest completed request of its operation and starts
     * false. The done methods read these flags instead of taking the result as an argument.
     */
    private boolean mGetFileListSuccess;
    private boolean mMkDirSuccess;
    private boolean mRenFileSuccess;
    private boolean mDelFileSuccess;
    private boolean mOprFileSuccess;
    /**
     * Set when a move or copy is issued, not when it finishes. An event reports whichever call set
     * them most recently.
     */
    private int mOprType;
    private String mTargetPath;
    /**
     * 异步取文件列表.
     * 成功后会抛出{@link com.nornevik.android.library.controller.file.event.GotFileListEvent}和
     * {@link com.nornevik.android.library.controller.file.event.UpdateUserSpaceEvent}
     */
    public void asyncGetFileList(final String pDirPath, final int pItemNums, final long pTimeStamp){
        // On a response, the list event is posted first and the space event second. On an error,
        // only the list event is posted, with success false.
        final GetFileListRequest req = new GetFileListRequest(mContext,
                new Response.Listener<FileResponse>(){

                    @Override
                    public void onResponse(FileResponse response) {
                        // Any delivered response counts as success; its contents are not
                        // inspected. The flag must be set before the post because getFileListDone
                        // reads it.
                        mGetFileListSuccess = true;
                        NornevikAppRuntime.getInstance().getBus().post(getFileListDone());
                        NornevikAppRuntime.getInstance().getBus().post(getUpdateUserSpaceEvent());
                    }

        }, new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error) {
                mGetFileListSuccess = false;
                NornevikAppRuntime.getInstance().getBus().post(getFileListDone());
            }
        });
        // Credentials are read from stored user info at call time, so a user change affects only
        // requests issued afterwards.
        UserInfoPreference userInfoPreference = NornevikAppRuntime.getInstance().getUserInfoPreference();
        UserInfo userInfo = userInfoPreference.getUserInfo();

        req.setParams(userInfo.getUid(), userInfo.getSid(), pDirPath, pItemNums, pTimeStamp);
        // Queuing starts the network call. The listeners run later, after this method has already
        // returned.
        NornevikAppRuntime.getInstance().getRequestQueue().add(req);
    }

    /**
     * When a GotFileListEvent subscriber registers, Otto calls this producer and hands it the last
     * recorded outcome. Before any list request completes, that outcome is false.
     */
    @Produce
    public GotFileListEvent getFileListDone(){
        return new GotFileListEvent(mGetFileListSuccess);
    }

    /**
     * Always carries a new, empty map, so subscribers receive the signal only.
     */
    public UpdateUserSpaceEvent getUpdateUserSpaceEvent() {
        return new UpdateUserSpaceEvent(new HashMap<String, Object>());
    }

    /**
     * 删除操作.
     * 成功后会抛出事件{@link com.nornevik.android.library.controller.file.event.DeledFileEvent}和
     * {@link com.nornevik.android.library.controller.file.event.UpdateUserSpaceEvent}
     * @param pToDelete 需要删除的条目
     */
    public void deleteFiles(final FileModel... pToDelete){
        // Here a response counts as success only when it is non-null and its errorNo is 0. The
        // space event follows any response, even one with a nonzero errorNo.
        DeleteFileRequest req = new DeleteFileRequest(mContext, new Response.Listener<FileResponse>(){
            @Override
            public void onResponse(FileResponse response) {
                mDelFileSuccess = response != null && response.errorNo == 0;
                NornevikAppRuntime.getInstance().getBus().post(deleteFileDone());
                NornevikAppRuntime.getInstance().getBus().post(getUpdateUserSpaceEvent());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDelFileSuccess = false;
                NornevikAppRuntime.getInstance().getBus().post(deleteFileDone());
            }
        });
        UserInfo userInfo = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo();
        // The varargs array is passed on as is; this method does not check it for null or
        // emptiness.
        req.setParams(userInfo.getUid(), userInfo.getSid(), pToDelete);
        NornevikAppRuntime.getInstance().getRequestQueue().add(req);
    }

    public DeledFileEvent deleteFileDone(){
        return new DeledFileEvent(mDelFileSuccess);
    }

    /**
     * 重命名操作.
     * 成功后会抛出{@link com.nornevik.android.library.controller.file.event.RenamedFileEvent}事件
     * @param pToRename 需要重命名的条目
     * @param pNewName 目标文件名
     */
    public void renameFile(FileModel pToRename, String pNewName){
        // Any response counts as success and any Volley error as failure. Only the rename event is
        // posted, with no space update.
        RenameFileRequest req = new RenameFileRequest(mContext, new Response.Listener<FileResponse>(){

            @Override
            public void onResponse(FileResponse response) {
                mRenFileSuccess = true;
                NornevikAppRuntime.getInstance().getBus().post(renameFileDone());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mRenFileSuccess = false;
                NornevikAppRuntime.getInstance().getBus().post(renameFileDone());
            }
        });
        UserInfo userInfo = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo();
        req.setParams(userInfo.getUid(), userInfo.getSid(), pToRename, pNewName);
        NornevikAppRuntime.getInstance().getRequestQueue().add(req);
    }

    public RenamedFileEvent renameFileDone(){
        return new RenamedFileEvent(mRenFileSuccess);
    }

    /**
     * 新建文件夹.
     * 成功后会抛出{@link com.nornevik.android.library.controller.file.event.MadeDirEvent}事件
     * @param pPath 文件夹的目标路径
     */
    public void makeDir(String pPath){
        // Follows the rename pattern: any response means success, and only the directory event is
        // posted.
        MakeDirRequest req = new MakeDirRequest(mContext, new Response.Listener<FileResponse>(){
            @Override
            public void onResponse(FileResponse response) {
                mMkDirSuccess = true;
                NornevikAppRuntime.getInstance().getBus().post(mkDirDone());
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                mMkDirSuccess = false;
                NornevikAppRuntime.getInstance().getBus().post(mkDirDone());
            }
        });
        UserInfo userInfo = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo();
        req.setParams(userInfo.getSid(), userInfo.getUid(), pPath);
        NornevikAppRuntime.getInstance().getRequestQueue().add(req);
    }

    public MadeDirEvent mkDirDone(){
        return new MadeDirEvent(mMkDirSuccess);
    }

    /**
     * 移动文件.
     * 成功后会抛出事件{@link com.nornevik.android.library.controller.file.event.MovedCopiedFileEvent}
     * @param pPath 移往目标路径
     * @param pSelected 要移动的文件
     */
    public void moveFiles(String pPath, FileModel... pSelected){
        // Type code 1 stands for move and reaches subscribers as MovedCopiedFileEvent.type.
        moveOrCopyFiles(1, pPath, pSelected);
    }

    /**
     * 复制操作.
     * 成功后会抛出{@link com.nornevik.android.library.controller.file.event.MovedCopiedFileEvent}事件
     * @param pPath 复制到的目标路径
     * @param pSelected 要复制的文件
     */
    public void copyFiles(String pPath, FileModel... pSelected){
        // Type code 2 stands for copy.
        moveOrCopyFiles(2, pPath, pSelected);
    }

    /**
     * Shared by move and copy. With a null selection it returns without sending a request or
     * posting any event, so nothing reaches MovedCopiedFileEvent subscribers.
     */
    protected void moveOrCopyFiles(int pType, String pPath, FileModel... pSelected){
        if (null != pSelected) {
            // Stored before queuing so that either listener's event reports this call. For
            // example, copyFiles("/a", f) sets type 2 and path "/a", which yields
            // MovedCopiedFileEvent(success, 2, "/a").
            mOprType = pType;
            mTargetPath = pPath;
            MoveCopyFileRequest req = new MoveCopyFileRequest(mContext, new Response.Listener<FileResponse>(){

                @Override
                public void onResponse(FileResponse response) {
                    mOprFileSuccess = true;
                    NornevikAppRuntime.getInstance().getBus().post(moveOrCopyFileDone());
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mOprFileSuccess = false;
                    NornevikAppRuntime.getInstance().getBus().post(moveOrCopyFileDone());
                }
            });
            UserInfo userInfo = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo();
            req.setParams(userInfo.getUid(), userInfo.getSid(), pPath, pType, pSelected);
            NornevikAppRuntime.getInstance().getRequestQueue().add(req);
        }
    }

    /**
     * Before any move or copy has been issued, the event carries type 0 and a null target path.
     */
    public MovedCopiedFileEvent moveOrCopyFileDone(){
        return new MovedCopiedFileEvent(mOprFileSuccess, mOprType, mTargetPath);
    }
}
