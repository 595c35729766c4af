/*
 * pairs a group of album pictures with a long time value and carries the error number NornevikType
 * requires; every method is a plain field read or write.
 */
package com.nornevik.android.library.legacy.entity.albums;

import com.nornevik.android.library.legacy.entity.Group;
import com.nornevik.android.library.legacy.entity.NornevikType;

public class AlbumPhotoList implements NornevikType {

    private long lastTime;

    private Group<AlbumsPicture> picList;

    /**
     * starts at -1 and keeps that value until setErrno is called.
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

    @Override
    public void setErrno(int error) {
        this.errorNo = error;
    }

    @Override
    public int getErrno() {
        return this.errorNo;
    }
}
