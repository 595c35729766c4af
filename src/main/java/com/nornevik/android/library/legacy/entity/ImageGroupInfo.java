/*
 * Plain mutable holder with one getter and setter per field and no checks. Values stay at their
 * defaults, 0 or null, until set.
 */
package com.nornevik.android.library.legacy.entity;

import android.graphics.Bitmap;

/**
 * A group (folder) of local pictures shown as one grid cell: its id, picture count and up to four
 * preview bitmaps.
 */
public class ImageGroupInfo {

    private int id;

    /**
     * A picture count set by the caller, not derived from the bitmaps array.
     */
    private int length;

    private Bitmap[] bitmaps;

    private String display_name;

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

    /**
     * Stores the caller's array itself, so later changes to that array show through getBitmaps.
     */
    public void setBitmaps(Bitmap[] bitmaps) {
        this.bitmaps = bitmaps;
    }

    /** The group's (folder's) name shown under the cell. */
    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String displayName) {
        this.display_name = displayName;
    }
}
