/*
 * describes one picture: an id, a display time kept as text next to a numeric lastTime, a path and
 * gcid with a host id, a size, an exif type code and the error number NornevikType requires. all
 * methods are plain field accesses with no checks or conversion.
 */
package com.nornevik.android.library.legacy.entity.albums;

import com.nornevik.android.library.legacy.entity.NornevikType;

public class AlbumsPicture implements NornevikType {

    private String photoId;

    /**
     * a String, so no parsing or format check happens here; lastTime is the separate numeric time.
     */
    private String displayTime;

    private String path;

    private String gcid;

    private int hostId;

    private long picSize;

    private long lastTime;

    /**
     * starts at -1 and keeps that value until setErrno is called.
     */
    private int errorNo = -1;

    private int isExifType;

    private String djangoid;

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public String getDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(String displayTime) {
        this.displayTime = displayTime;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getGcid() {
        return gcid;
    }

    public void setGcid(String gcid) {
        this.gcid = gcid;
    }

    public int getHostId() {
        return hostId;
    }

    public void setHostId(int hostId) {
        this.hostId = hostId;
    }

    public long getPicSize() {
        return picSize;
    }

    public void setPicSize(long picSize) {
        this.picSize = picSize;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public int getIsExifType() {
        return isExifType;
    }

    /**
     * writes isExifType; the matching getter is named getIsExifType.
     */
    public void setExifType(int isExifType) {
        this.isExifType = isExifType;
    }

    public String getDjangoId() {
        return djangoid;
    }

    public void setDjangoId(String djangoid) {
        this.djangoid = djangoid;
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
