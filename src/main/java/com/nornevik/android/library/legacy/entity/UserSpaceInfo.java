/*
 * Holds the user's storage totals, a file group, a status and a modification time in one lazily
 * created shared instance. The error code and status start at -1 until set, and dispose drops the
 * instance.
 */
package com.nornevik.android.library.legacy.entity;

public class UserSpaceInfo implements NornevikType {
    private Group<FileInfo> mFileInfo;
    private int errorNo = -1;
    private long total;
    private long used;

    private int mStatus = -1;
    private long mModiTime;

    private static UserSpaceInfo mInstances;

    public static UserSpaceInfo getInstances() {
        if (mInstances == null) {
            mInstances = new UserSpaceInfo();
        }
        return mInstances;
    }

    private UserSpaceInfo() {

    }

    public void setStatus(int stauts) {
        mStatus = stauts;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setModiTime(long modiTime) {
        mModiTime = modiTime;
    }

    public long getModiTime() {
        return mModiTime;
    }

    /**
     * Empties the group held before replacing it, so any caller still holding that group sees it
     * cleared. Passing in the group already held leaves it empty.
     */
    public void setFileInfo(Group<FileInfo> fileinfo) {
        if (mFileInfo != null) {
            mFileInfo.clear();
        }
        mFileInfo = null;
        mFileInfo = fileinfo;
    }

    public Group<FileInfo> getFileInfo() {
        return mFileInfo;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public void setUsed(long used) {
        this.used = used;
    }

    public long getTotal() {
        return total;
    }

    public long getUsed() {
        return used;
    }

    @Override
    public void setErrno(int errno) {
        this.errorNo = errno;
    }

    @Override
    public int getErrno() {
        return this.errorNo;
    }

    public void dispose() {
        mInstances = null;
    }

}
