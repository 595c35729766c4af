/*
 * describes one album: its name, id, picture count, share state and owner fields, a path and gcid
 * pair with a host id, and two separate time values, plus the error number NornevikType requires.
 * picList holds further Albums objects, so one instance can also act as a container of albums.
 * every method is a plain field read or write with no checks, so null and out-of-range values pass
 * through as given.
 */
package com.nornevik.android.library.legacy.entity.albums;

import com.nornevik.android.library.legacy.entity.NornevikType;

import java.util.ArrayList;

public class Albums implements NornevikType {

    private boolean notice;

    /**
     * kept apart from lastTime; no method here copies one into the other.
     */
    private long albumsListLastTime;

    private String path;

    private String gcid;

    private int hostId;

    private long lastTime;

    /**
     * the element type is Albums itself, so each entry can carry its own nested picList.
     */
    private ArrayList<Albums> picList;

    private String albumsName;

    private int albumsPicCount;

    /**
     * starts at -1 and keeps that value until setErrno is called.
     */
    private int errorNo = -1;

    private long albumsId;

    /**
     * stored as an int rather than a boolean, and any value is accepted.
     */
    private int isShare;

    private String shareKey;

    private long shareTime;

    private String djangoid;

    private String userid;

    private String tv_note;

    public boolean isNotice() {
        return notice;
    }

    public void setNotice(boolean notice) {
        this.notice = notice;
    }

    public long getAlbumsListLastTime() {
        return albumsListLastTime;
    }

    public void setAlbumsListLastTime(long albumsListLastTime) {
        this.albumsListLastTime = albumsListLastTime;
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

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public String getAlbumsName() {
        return albumsName;
    }

    public void setAlbumsName(String albumsName) {
        this.albumsName = albumsName;
    }

    public int getAlbumsPicCount() {
        return albumsPicCount;
    }

    public void setAlbumsPicCount(int albumsPicCount) {
        this.albumsPicCount = albumsPicCount;
    }

    public long getAlbumsId() {
        return albumsId;
    }

    public void setAlbumsId(long albumsId) {
        this.albumsId = albumsId;
    }

    public int getIsShare() {
        return isShare;
    }

    /**
     * writes isShare, though its name does not match the getter getIsShare.
     */
    public void setShare(int isShare) {
        this.isShare = isShare;
    }

    public String getShareKey() {
        return shareKey;
    }

    public void setShareKey(String shareKey) {
        this.shareKey = shareKey;
    }

    public long getShareTime() {
        return shareTime;
    }

    public void setShareTime(long shareTime) {
        this.shareTime = shareTime;
    }

    /**
     * returns the stored list itself, so changes made through it are seen by this object.
     */
    public ArrayList<Albums> getPicList() {
        return picList;
    }

    public void setPicList(ArrayList<Albums> picList) {
        this.picList = picList;
    }

    /**
     * reads the field djangoid; the accessor pair spells it DjangoId.
     */
    public String getDjangoId() {
        return djangoid;
    }

    public void setDjangoId(String djangoid) {
        this.djangoid = djangoid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getTv_note() {
        return tv_note;
    }

    public void setTv_note(String tv_note) {
        this.tv_note = tv_note;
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
