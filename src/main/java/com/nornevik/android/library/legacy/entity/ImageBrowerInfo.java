package com.nornevik.android.library.legacy.entity;

import android.graphics.Bitmap;

/**
 * Function: Store ImageBrowerInfo data, used, get, set function
 * 
 */

public class ImageBrowerInfo {
    
    /**
     * 文件类型
     */
    public static final int DIR = 1;
    /**
     * Values stored in the file type field; DIR is 1 and FILE is 0.
     */
    public static final int FILE = 0;
    
    /**
     * 文件是否下载
     */
    public static final int IS_DOWN = 1;
    /**
     * Values passed to setIsDown and returned by getIsDown; only these two are defined here.
     */
    public static final int NO_DOWN = 0;
    
    /** 文件名 */
    private String fileName;
    /** 文件父级路径 */
    private String filePath;
    /** 文件节点ID */
    private String nodeID;
    
    private String gcid;
    
    /** 文件大小 */
    private long fileLength;
    /** 文件最后修改时间 */
    private long lastModifyDate;
    /** 格式化后的文件大小 */
    private String formatFileSize;
    /** 格式化后的文件最后修改时间 */
    private String formatDate;
    /** 共享ID */
    private int shareId;
    /** 文件宿主ID */
    private int hostId;
    /**
     * Can hold a decoded image alongside imagePath; nothing here keeps the two in step.
     */
    private Bitmap bitmap;
    private int isDownloaded;
    private String imagePath;
    
    /**
     * 设置文件名
     * 
     * @param filename 文件名
     */
    public void setFileName(String filename) {
        this.fileName = filename;
    }
    
    /**
     * 设置文件父级路径
     * 
     * @param filePath 文件路径
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
    
    /**
     * 设置文件节点
     * 
     * @param nodeID 文件节点ID
     */
    public void setNodeID(String nodeID) {
        this.nodeID = nodeID;
    }
    
    /**
     * 设置文件gcid
     * 
     * @param gcid 文件GCID
     */
    public void setGcid(String gcid) {
        this.gcid = gcid;
    }
    
    /**
     * 设置文件字节长度
     * 
     * @param fileLength 文件字节长度
     */
    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }
    
    /**
     * 设置文件最后修改时间
     * 
     * @param lastModifyDate 文件最后修改时间
     */
    public void setLastModifyDate(long lastModifyDate) {
        this.lastModifyDate = lastModifyDate;
    }
    
    /**
     * 设置格式化后的大小
     * 
     * @param formatFileSize 格式化后的大小
     */
    public void setFormatFileSize(String formatFileSize) {
        this.formatFileSize = formatFileSize;
    }
    
    /**
     * 设置格式化后的日期
     * 
     * @param formatDate 格式化后的日期
     */
    public void setFormatDate(String formatDate) {
        this.formatDate = formatDate;
    }
    
    /**
     * 设置文件共享ID
     * 
     * @param shareId 共享ID
     */
    public void setShareId(int shareId) {
        this.shareId = shareId;
    }
    
    /**
     * 设置文件hostId
     * 
     * @param hostId 文件宿主ID
     */
    public void setHostId(int hostId) {
        this.hostId = hostId;
    }
    
    public void setIsDown(int isDown) {
    	this.isDownloaded = isDown;
    }

    public void setBitmap(Bitmap bitmap) {
    	this.bitmap = bitmap;
    }
    /**
     * Despite its name, this stores a path string into imagePath, not a Bitmap; getImagePath
     * returns it.
     */
    public void setImageBitmap(String bitmap) {
    	this.imagePath = bitmap;
    }
    /**
     * 获取文件名
     * 
     * @return 文件名
     */
    public String getFileName() {
        return fileName;
    }
    
    /**
     * 获取文件父级路径
     * 
     * @return 文件路径
     */
    public String getFilePath() {
        return filePath;
    }
    
    /**
     * 获取文件路径
     * 
     * @return 文件路径
     */
    public String getFullPath() {
        // Joins parent path and name, adding a slash except when the parent is the root "/". For
        // example "/" and "a.jpg" give "/a.jpg", while "/pics" and "a.jpg" give "/pics/a.jpg".
        // Throws if filePath is null.
        return filePath + (filePath.equals("/") ? "" : "/") + fileName;
    }
    
    /**
     * 获取节点ID
     * 
     * @return 节点ID
     */
    public String getNodeID() {
        return nodeID;
    }
    
    /**
     * 获取文件gcid
     * 
     * @return 文件GCID
     */
    public String getGcid() {
        return gcid;
    }
    
    /**
     * 获取文件字节长度
     * 
     * @return 文件字节长度
     */
    public long getFileLength() {
        return fileLength;
    }
    
    /**
     * 获取文件最后修改时间
     * 
     * @return 文件最后修改时间
     */
    public long getLastModifyDate() {
        return lastModifyDate;
    }
    
    /**
     * 获取格式化后的大小
     * 
     * @return 格式化后的大小
     */
    public String getFormatFileSize() {
        return formatFileSize;
    }
    
    /**
     * 获取格式化后的日期
     * 
     * @return 格式化后的日期
     */
    public String getFormatDate() {
        return formatDate;
    }
    
    /**
     * 获取文件共享ID
     * 
     * @return 共享ID
     */
    public int getShareId() {
        return shareId;
    }
    
    /**
     * 获取文件hostId
     * 
     * @return 文件宿主ID
     */
    public int getHostId() {
        return hostId;
    }
    
    public int getIsDown() {
    	return isDownloaded;
    }
    
    public Bitmap getBitmap() {
    	return bitmap;
    }
    public String getImagePath() {
    	return imagePath;
    }
}
