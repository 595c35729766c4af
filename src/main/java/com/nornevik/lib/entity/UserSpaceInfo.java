/*
 * Holds account storage figures in one lazily created shared instance: total and used space, a
 * status, a modification time, an error number and a group of file entries. Error number and
 * status both start at -1 until a setter runs. setFileInfo empties the previous group in place
 * before storing the new one, and dispose drops the shared instance.
 */
package com.nornevik.lib.entity;

public class UserSpaceInfo implements NornevikType {
    private long total;
    private long used;
    private int errorNo = -1;
    private Group<FileInfo> mFileInfo;
    private int mStatus = -1;
    private long mModiTime;

    private static UserSpaceInfo mInstances;

    public static UserSpaceInfo getInstances() {
        if (mInstances == null)
            mInstances = new UserSpaceInfo();

        return mInstances;
    }

    private UserSpaceInfo() {
    }

    public void setStatus(int status) {
        mStatus = status;
    }
    public int getStatus() {
        return mStatus;
    }

    public void setModiTime(long moditime) {
        mModiTime = moditime;
    }

    public long getModiTime() {
        return mModiTime;
    }

    /**
     * Clears the old group in place, so anyone else holding it sees it empty. Passing the group
     * already stored leaves it stored but cleared.
     */
    public void setFileInfo(Group<FileInfo> list) {
        if (mFileInfo != null) {
            mFileInfo.clear();
        }

        mFileInfo = null;
        mFileInfo = list;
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
    public void setErrno(int error) {
        errorNo = error;
    }

    @Override
    public int getErrno() {
        return errorNo;
    }

    public void dispose() {
        mInstances = null;
    }
}
