/*
 * Holds one backup candidate's name, absolute path, size, modification time and package name, plus
 * the uploaded flag fixed at creation. Only the isIcon flag can change afterwards.
 */
package com.nornevik.wp.backup;

import java.io.File;

/**
 * One local file or installed app offered for backup. For apps, isIcon marks a system app (see
 * BackupFileListAdapter.filterApp); for media it marks that a thumbnail is ready.
 */
public class BackUpFileInfo {
    private final String mFileName;
    private final String mFilePath;
    private final long mFileSize;
    /**
     * Milliseconds, as File.lastModified gives them.
     */
    private final long mModifyTime;
    private final String mPackageName;
    private boolean mIcon;
    private boolean mUploaded;

    public BackUpFileInfo(File file, boolean uploaded) {
        // A plain file has no package name and starts with isIcon false; size and time are read
        // from the File when the entry is built.
        this(file.getName(), file.getAbsolutePath(), file.length(), file.lastModified(), null, false, uploaded);
    }

    public BackUpFileInfo(String fileName, String filePath, long fileSize, long modifyTime,
            String packageName, boolean icon, boolean uploaded) {
        mFileName = fileName;
        mFilePath = filePath;
        mFileSize = fileSize;
        mModifyTime = modifyTime;
        mPackageName = packageName;
        mIcon = icon;
        mUploaded = uploaded;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public long getModifyTime() {
        return mModifyTime;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public boolean isIcon() {
        return mIcon;
    }

    public void setIcon(boolean icon) {
        mIcon = icon;
    }

    public boolean isUploaded() {
        return mUploaded;
    }
}
