/*
 * Mutable, public per-folder sync flags whose defaults mean not yet synced and an empty list.
 * neededLoadNetwork turns them into a decision about a network fetch.
 */
package com.nornevik.android.library.file.controller;

public class FileSyncStatus {
    public boolean isSynced = false; // 记录是否同步过
    public boolean isOverrideSyncFromserver = false; // 记录是否要求强制从服务器同步
    public boolean isEmptyLoadedDB = true; // 初始读取数据库之后，列表是否为空
    public boolean isEmptyLoadedDBAfterNetwork = true; // 网络加载之后，列表是否为空。
    public boolean isFileOptrDelay = false;

    
    /**
     * A fresh status (isSynced false) gives true. Once isSynced is set it gives false, unless
     * isOverrideSyncFromserver is true.
     */
    public static boolean neededLoadNetwork(FileSyncStatus pFileStatus) {
        return pFileStatus.isOverrideSyncFromserver || !pFileStatus.isSynced;
    }
    
    public void setFileOptrDelay() {
        isFileOptrDelay = true;
    }

    public boolean isFileOptrDelay() {
        return isFileOptrDelay;
    }
}
