/*
 * Per-location sync flags, plus a rule that decides from them whether the list must be fetched
 * from the network.
 */
package com.nornevik.android.library.controller.file;

/**
 * 磁盘同步状态.
 */
public class FileSyncStatus {

    public boolean isSynced = false;
    public boolean isOverrideSyncFromserver = false;
    public boolean isEmptyLoadedDB = true;
    public boolean isEmptyLoadedDBAfterNetwork = true;

    /**
     * 列出需要读取网络状态的条件
     */
    public static boolean neededLoadNetwork(FileSyncStatus status) {
        // A synced status with the override set gives true, and a synced status without it gives
        // false. A new instance gives true because isSynced starts false. A null argument throws
        // NullPointerException.
        return status.isOverrideSyncFromserver || !status.isSynced;
    }
}
