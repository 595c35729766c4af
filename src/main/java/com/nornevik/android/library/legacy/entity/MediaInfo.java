/*
 * Holds one media item for display: an id, an int state, a file path and a loaded Bitmap. The
 * three-argument constructor leaves state at 0; the fields have no checks, so any value, including
 * a null path or image, is stored as given.
 */
package com.nornevik.android.library.legacy.entity;

import android.graphics.Bitmap;

public class MediaInfo {
    private int id;
    private int state;
    private String mediaPath;
    private Bitmap image;

    public MediaInfo() {

    }

    public MediaInfo(int id, String mediaPath, Bitmap image) {
        this.mediaPath = mediaPath;
        this.image = image;
        this.id = id;
    }

    public MediaInfo(int id, int state, String mediaPath, Bitmap image) {
        this.id = id;
        this.state = state;
        this.mediaPath = mediaPath;
        this.image = image;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }
}
