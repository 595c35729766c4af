/*
 * holds what is known about a shared album: its share key, album id, cover info, and a forbidden
 * time and type, plus the error number NornevikType requires. all methods are plain field
 * accesses.
 */
package com.nornevik.android.library.legacy.entity.albums;

import com.nornevik.android.library.legacy.entity.NornevikType;

public class SharePhotosList implements NornevikType {

    private String shareKey;

    /**
     * a String here, while Albums keeps its album id as a long.
     */
    private String albumId;

    private CoverInfo coverInfo;

    /**
     * stored as given alongside forbiddenType; no method here compares it with any clock.
     */
    private long forbiddenTime;

    private int forbiddenType;

    /**
     * starts at -1 until setErrno is called.
     */
    private int errorNo = -1;

    public int getForbiddenType() {
        return forbiddenType;
    }

    public void setForbiddenType(int forbiddenType) {
        this.forbiddenType = forbiddenType;
    }

    public long getForbiddenTime() {
        return forbiddenTime;
    }

    public void setForbiddenTime(long forbiddenTime) {
        this.forbiddenTime = forbiddenTime;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getShareKey() {
        return shareKey;
    }

    public void setShareKey(String shareKey) {
        this.shareKey = shareKey;
    }

    public CoverInfo getCoverInfo() {
        return coverInfo;
    }

    public void setCoverInfo(CoverInfo coverInfo) {
        this.coverInfo = coverInfo;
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
