/*
 * Plain mutable holder for one browser row, with a getter and setter per field and no checks or
 * derived values.
 */
package com.nornevik.android.library.legacy.entity;

/**
 * A row of the local file browser: a file, or a folder (file type 1) with its item count as
 * length; a folder that is not "close" is the entry back to the parent.
 */
public class LocalFileInfo {

    private String fileName;

    private int fileType;

    /**
     * Bytes for a file but an item count for a folder, so check the file type before showing this
     * as a size.
     */
    private long fileLength;

    private long lastModified;

    /**
     * Starts true, so every row is an ordinary one unless setIsClose(false) is called.
     */
    private boolean isClose = true;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public boolean getIsClose() {
        return isClose;
    }

    public void setIsClose(boolean isClose) {
        this.isClose = isClose;
    }
}
