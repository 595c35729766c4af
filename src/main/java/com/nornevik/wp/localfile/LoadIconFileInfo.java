/*
 * Holds one local file entry's attributes in public fields and can turn the entry into a FileModel
 * for code that works with that model.
 */
package com.nornevik.wp.localfile;

import com.nornevik.android.library.file.model.FileModel;

import java.io.File;

public class LoadIconFileInfo {
    public boolean IsDir;
    public String filePath;
    public String fileName;
    public String djangoId;
    public String gcid;
    public long fileSize;
    public long dbId;
    public long modifiedDate;
    public int hostId;
    public int isExifType;
    public int type = TYPE_OTHER;
    public int dirType = DIR_TYPE_FOLDER;
    public static final int TYPE_OTHER = 0; //默认类型

    public static final int TYPE_KANBOXLIST = 8; //来自看你列表文件
    public static final int TYPE_PREVIEWIMAGE = 3; // 预览图片
    public static final int TYPE_PHOTOSTREAM = 9; //来自相册
    public static final int TYPE_ALBUM = 11;
    public static final int DIR_TYPE_FOLDER = 0; //不是顶级目录
    public static final int DIR_TYPE_SHARED = 1; //来自分享
    public static final int DIR_TYPE_BACKUP = 2; //来自备份

    /**
     * Splits filePath with java.io.File, so "/sdcard/a/b.jpg" gives filePath "/sdcard/a" and
     * fileName "b.jpg"; the fileName field itself is not read, and filePath must be non-null
     * because File rejects null.
     */
    public FileModel convertToFileModel() {
        final FileModel model = new FileModel();
        model.fileLength = fileSize;
        final File localFile = new File(filePath);
        model.filePath = localFile.getParent();
        model.fileName = localFile.getName();
        // fileType is always 0 here, whatever type or IsDir hold.
        model.fileType = 0;
        model.djangoid = djangoId;
        model.gcid = gcid;
        model.hostId = String.valueOf(hostId);
        model.lastModifyDate = modifiedDate;
        return model;
    }
}
