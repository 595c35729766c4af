package com.nornevik.android.library.legacy.entity;

import android.graphics.Bitmap;

/**
 * A group (folder) of local pictures shown as one grid cell: its id, picture count and up to four
 * preview bitmaps.
 */
public class ImageGroupInfo {

    private int id;

    private int length;

    private Bitmap[] bitmaps;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public Bitmap[] getBitmaps() {
        return bitmaps;
    }

    public void setBitmaps(Bitmap[] bitmaps) {
        this.bitmaps = bitmaps;
    }
}
