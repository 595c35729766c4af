/*
 * Describes one entry of a stored file list: name, path, file or directory type, node and parent
 * node ids, size, dates, share and host ids, plus an error code and some list-only display marks.
 * It can travel between Android components as a Parcelable, where writeToParcel and the private
 * Parcel constructor must handle the same fields in the same order. conversionsToFile and
 * conversionsToFileInfo copy the stored fields to and from the provider's NornevikContent.File
 * record. The display fields and the error code are left out of those conversions, and the display
 * fields are also left out of the parcel.
 */
package com.nornevik.android.library.legacy.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornevik.android.library.legacy.provider.NornevikContent;

public class FileInfo implements NornevikType, Parcelable {

    /**
     * Values for fileType: FILE for a file, DIR for a directory.
     */
    public static final int FILE = 0;

    public static final int DIR = 1;

    /**
     * 文件名
     */
    private String fileName = "";

    private String filePath;

    /**
     * 0:文件 1:目录
     */
    private int fileType;

    private String nodeID;

    /**
     * 父节点ID
     */
    private String parentNodeID;

    /**
     * 文件长度
     */
    private long fileLength;

    /**
     * 最后更新日期
     */
    private long lastModifyDate;

    private String gcid;
    
    /**
     * 分享ID 
     */
    private String shareId;
    
    /**
     * 分享id
     */
    private int lanShareId; 
    
    private int hostId; 
    
    private String djangoid;

    /**
     * 当前对象的id
     */
    private long mId;

    /**
     * 文件的最后修改时间
     */
    private long mFileLastModifyDate;

    /**
     * Error code carried through the parcel but not through conversionsToFile.
     */
    private int errNo;

    /** List UI state, not parcelled: the ".." entry, texts shown, thumbnail and download marks. */
    private boolean isBack;

    private String formatFileSize;

    private String formatDate;

    private boolean isIcon;

    private boolean isDown;

    public FileInfo() {
    }
    
    /**
     * Reads fields in exactly the order writeToParcel wrote them; adding, removing or reordering a
     * field on one side without the other shifts every later value.
     */
    private FileInfo(Parcel in) {
        
        fileType = in.readInt();
        nodeID = in.readString();
        parentNodeID = in.readString();
        fileLength = in.readLong();
        lastModifyDate = in.readLong();
        gcid = in.readString();
        fileName = in.readString();
        filePath = in.readString();
        shareId = in.readString();
        lanShareId = in.readInt();
        hostId = in.readInt();
        mId = in.readLong();
        mFileLastModifyDate = in.readLong();
        errNo = in.readInt();
        djangoid = in.readString();
    }

    public void setFileLastModifyDate(long fileLastModifyDate) {
        this.mFileLastModifyDate = fileLastModifyDate;
    }

    public long getFileLastModifyDate() {
        return this.mFileLastModifyDate;
    }

    public void setRecordId(long recordId) {
        this.mId = recordId;
    }

    public void setFileName(String value) {
        this.fileName = value;
    }

    public void setFilePath(String value) {
        this.filePath = value;
    }

    public void setFileType(int value) {
        this.fileType = value;
    }

    public void setNodeID(String value) {
        this.nodeID = value;
    }

    public void setParentNodeID(String value) {
        this.parentNodeID = value;
    }

    public void setGcid(String value) {
        this.gcid = value;
    }

    public void setFileLength(long value) {
        this.fileLength = value;
    }

    public void setLastModifyDate(long value) {
        this.lastModifyDate = value;
    }
    
    public void setShareId(String value) {
        this.shareId = value;
    }
    
    public void setLanShareId(int value) {
        this.lanShareId = value;
    }
    
    public void setHostId(int value) {
        this.hostId = value;
    }

    public void setDjangoId(String value) {
        this.djangoid = value;
    }

    public long getRecordId() {
        return this.mId;
    }

    public String getFileName() {
        return this.fileName;
    }

    public String getFilePath() {
        return this.filePath;
    }

    /**
     * Joins path and name with a single slash: "/a" and "b" give "/a/b", "/a/" and "b" also give
     * "/a/b", and a null path returns just the name.
     */
    public String getFullPath() {
        if (null == filePath) {
            return fileName;
        }
        return filePath + (filePath.endsWith("/") ? "" : "/") + fileName;
    }

    public int getFileType() {
        return this.fileType;
    }

    public String getNodeID() {
        return this.nodeID;
    }

    public String getParentNodeID() {
        return this.parentNodeID;
    }

    public String getGcid() {
        return this.gcid;
    }

    public long getFileLength() {
        return this.fileLength;
    }

    public long getLastModifyDate() {
        return this.lastModifyDate;
    }
    
    public String getShareId() {
        return this.shareId;
    }

    public int getLanShareId() {
        return this.lanShareId;
    }
    
    public int getHostId() {
        return this.hostId;
    }

    public String getDjangoId() {
        return this.djangoid;
    }
    @Override
    public void setErrno(int value) {
        errNo = value;
    }

    @Override
    public int getErrno() {
        return errNo;
    }

    public boolean getIsBack() {
        return isBack;
    }

    public void setIsBack(boolean isBack) {
        this.isBack = isBack;
    }

    public String getFormatFileSize() {
        return formatFileSize;
    }

    public void setFormatFileSize(String formatFileSize) {
        this.formatFileSize = formatFileSize;
    }

    public String getFormatDate() {
        return formatDate;
    }

    public void setFormatDate(String formatDate) {
        this.formatDate = formatDate;
    }

    /** Whether the list already found this file's thumbnail. */
    public boolean getIcon() {
        return isIcon;
    }

    public void setIsIcon(boolean isIcon) {
        this.isIcon = isIcon;
    }

    /** Whether the list already found this file downloaded. */
    public boolean getIsDown() {
        return isDown;
    }

    public void setIsDown(boolean isDown) {
        this.isDown = isDown;
    }

    /**
     * Builds a new provider record from the stored fields; errNo and the display-only fields such
     * as isBack and formatDate are not copied.
     */
    public NornevikContent.File conversionsToFile() {

        NornevikContent.File file = new NornevikContent.File();

        file.fileLength = fileLength;
        file.fileName = fileName;
        file.filePath = filePath;
        file.fileType = fileType;
        file.gcid = gcid;
        file.hostId = hostId;
        file.lanShareId = lanShareId;
        file.lastModifyDate = lastModifyDate;
        file.nodeID = nodeID;
        file.parentNodeID = parentNodeID;
        file.shareId = shareId;
        file.mId = mId;
        file.fileLastModifyDate = mFileLastModifyDate;
        file.djangoId = djangoid;

        return file;
    }

    /**
     * Overwrites this object's stored fields with the record's values and returns this, so it can
     * be chained after new FileInfo(); display fields and errNo keep their old values, and a null
     * record throws NullPointerException.
     */
    public FileInfo conversionsToFileInfo(NornevikContent.File file) {

        fileLength = file.fileLength;
        fileName = file.fileName;
        filePath = file.filePath;
        fileType = file.fileType;
        gcid = file.gcid;
        hostId = file.hostId;
        lanShareId = file.lanShareId;
        lastModifyDate = file.lastModifyDate;
        nodeID = file.nodeID;
        parentNodeID = file.parentNodeID;
        shareId = file.shareId;
        mId = file.mId;
        mFileLastModifyDate = file.fileLastModifyDate;
        djangoid = file.djangoId;

        return this;
    }

    /**
     * Lets Parcel rebuild FileInfo objects; createFromParcel hands the parcel to the private
     * constructor.
     */
    public static final Parcelable.Creator<FileInfo> CREATOR = new Parcelable.Creator<FileInfo>() {
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }

        public FileInfo createFromParcel(final Parcel source) {
            
            return new FileInfo(source);
        }
    };

    @Override
    public int describeContents() {
        
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        
        dest.writeInt( fileType);
        dest.writeString( nodeID);
        dest.writeString( parentNodeID);
        dest.writeLong( fileLength);
        dest.writeLong( lastModifyDate);
        dest.writeString( gcid);
        dest.writeString( fileName);
        dest.writeString( filePath);
        dest.writeString( shareId);
        dest.writeInt( lanShareId);
        dest.writeInt( hostId);
        dest.writeLong( mId);
        dest.writeLong( mFileLastModifyDate);
        dest.writeInt( errNo);
        dest.writeString( djangoid);
    }
}
