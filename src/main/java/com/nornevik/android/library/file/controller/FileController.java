/*
 * A lazily created singleton records the result of each finished file operation (listing, making a
 * directory, getting a share link, searching) in its fields and posts a matching event on the
 * shared EventBus. Each send method stores its arguments first and then calls its companion
 * method, which builds the event only from those stored fields. The companion can therefore also
 * be called later to rebuild the most recent result. The class also keeps a concurrent map of
 * per-folder sync state, and after a listing it passes the space info on to UserInfoController.
 */
package com.nornevik.android.library.file.controller;

import com.nornevik.android.library.EventBus;
import com.nornevik.android.library.file.event.DirMadeEvent;
import com.nornevik.android.library.file.event.FileLinkGotEvent;
import com.nornevik.android.library.file.event.FileListGotEvent;
import com.nornevik.android.library.file.event.FileSearchGotEvent;
import com.nornevik.android.library.file.model.FileModel;
import com.nornevik.android.library.user.controller.UserInfoController;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileController {
    
    private static FileController sInstance;
    private boolean mGetFileListSuccess;
    private boolean mMkDirSuccess;
    private String mLink;
    private String mLinkKey;
    private String mLinkStatus;
    private boolean mLinkSuccess;
    
    private int mOprType;
    private String mTargetPath;
    private int mOprResultCode;
    private int mDelResultCode;
    
    private int mRenResult;
    
    private List<FileModel> mSearchList;
    private boolean mSearchSuccess;


    /**
     * 
     * 文件夹同步的状态记录Map
     * 
     */
    private Map<String, FileSyncStatus> mSyncStatus = new ConcurrentHashMap<String, FileSyncStatus>();

    
    private FileController() {
        
    }
    
    /**
     * Synchronized so that two threads cannot both see a null instance. The instance is registered
     * with the EventBus once, at the moment it is created.
     */
    public synchronized static FileController getInstance() {
        if (sInstance == null) {
            sInstance = new FileController();
            EventBus.getInstance().register(sInstance);
        }
        return sInstance;
    }
    
    /**
     * Reports whether getInstance has already run, without creating or registering an instance as
     * a side effect.
     */
    public synchronized static boolean initialized() {
        return sInstance != null;
    }

    /**
     * Returns the live map rather than a copy, so callers share and change the same per-folder
     * state. It is a ConcurrentHashMap, so it can be used from several threads without extra
     * locking.
     */
    public Map<String, FileSyncStatus> getSyncStatus() {
        return mSyncStatus;
    }

    public void clearSyncStatus() {
        mSyncStatus.clear();
    }
    
    /**
     * 回调用，记录结果并发出事件
     */

    public void sendGetFileListDoneEvent(boolean success, Map<String, Long> spaceInfo) {
        // The field is set before posting because getFileListDone builds the event from it, so the
        // event and any later call both carry this result.
        mGetFileListSuccess = success;
        EventBus.getInstance().post(getFileListDone());
        
        // The space info is forwarded only after the list event has been posted.
        UserInfoController.getInstance().setSpaceInfo(spaceInfo);
    }
    /**
     * 回调用，原样返回同方法下面的参数
     */
    public FileListGotEvent getFileListDone() {
        return new FileListGotEvent(mGetFileListSuccess);
    }

    
    
    
    
    public void sendMkdirDoneEvent(boolean success) {
        mMkDirSuccess = success;
        EventBus.getInstance().post(mkDirDone());
    }

    public DirMadeEvent mkDirDone() {
        return new DirMadeEvent(mMkDirSuccess);
    }

    
    
    
    
    
    /**
     * 回调用，记录结果并发出事件
     */
    public void sendLinkGotEvent(String link, String key, String status, boolean success) {
        mLink = link;
        mLinkKey = key;
        mLinkSuccess = success;
        mLinkStatus = status;
        EventBus.getInstance().post(getLinkDone());
    }
    /**
     * 回调用，原样返回同方法下面的参数
     */
    public FileLinkGotEvent getLinkDone() {
        return new FileLinkGotEvent(mLink, mLinkKey, mLinkStatus, mLinkSuccess);
    }


    
    
    
    /**
     * 回调用，记录结果并发出事件
     */
    public void sendSearchedEvent(List<FileModel> pList, boolean success) {
        mSearchList = pList;
        mSearchSuccess = success;
        EventBus.getInstance().post(searchLinkDone());
    }
    /**
     * 回调用，原样返回同方法下面的参数
     */
    public FileSearchGotEvent searchLinkDone() {
        return new FileSearchGotEvent(mSearchSuccess, mSearchList);
    }
}
