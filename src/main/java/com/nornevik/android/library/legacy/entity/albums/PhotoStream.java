/*
 * pairs a group of pictures with a time value and a total picture count, plus the error number
 * NornevikType requires; all methods are plain field accesses.
 */
package com.nornevik.android.library.legacy.entity.albums;

import com.nornevik.android.library.legacy.entity.Group;
import com.nornevik.android.library.legacy.entity.NornevikType;

public class PhotoStream implements NornevikType {

    private long lastTime;

    private Group<AlbumsPicture> picList;

    /**
     * stored separately from picList; nothing here keeps it equal to the group's size.
     */
    private long picCount;

    /**
     * starts at -1 until setErrno is called.
     */
    private int errorNo = -1;

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public Group<AlbumsPicture> getPicList() {
        return picList;
    }

    public void setPicList(Group<AlbumsPicture> picList) {
        this.picList = picList;
    }

    public long getPicCount() {
        return picCount;
    }

    public void setPicCount(long picCount) {
        this.picCount = picCount;
    }

    @Override
    public void setErrno(int error) {
        this.errorNo = error;
    }

    @Override
    public int getErrno() {
        return this.errorNo;
    }
}
