/*
 * Plain mutable holder with a getter and setter per field and no checks or derived values. Every
 * field stays 0 or null until set.
 */
package com.nornevik.android.library.legacy.entity.albums;

/**
 * The cover picture of a photo share: its path, size, time, gcid, host id and django id.
 */
public class CoverInfo {

    private String path;

    /**
     * The class applies no unit to size or time; both are stored exactly as given.
     */
    private long size;

    private long time;

    private String gcid;

    private int hostid;

    /**
     * Kept as a String, unlike the int hostid.
     */
    private String djangoid;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getGcid() {
        return gcid;
    }

    public void setGcid(String gcid) {
        this.gcid = gcid;
    }

    public int getHostid() {
        return hostid;
    }

    public void setHostid(int hostid) {
        this.hostid = hostid;
    }

    public String getDjangoid() {
        return djangoid;
    }

    public void setDjangoid(String djangoid) {
        this.djangoid = djangoid;
    }
}
