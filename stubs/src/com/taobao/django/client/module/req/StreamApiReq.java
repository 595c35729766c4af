/*
 * Stand-in for the django file client's StreamApiReq (not served by any registry): a transcoded form of a file: biz "mts" (video, fmt "mp4") or "clouddrive" (document preview); source "nornevik" with name, ext, size and time when the id is a gcid.
 */
package com.taobao.django.client.module.req;

public class StreamApiReq {
    private String fileId;
    private String biz;
    private String fmt;
    private String source;
    private String fileName;
    private String ext;
    private long size;
    private long createTime;

    public StreamApiReq(String fileId, String biz, String fmt) {
        this.fileId = fileId;
        this.biz = biz;
        this.fmt = fmt;
    }

    public StreamApiReq(String fileId, String biz) {
        this(fileId, biz, null);
    }

    public String getFileId() {
        return fileId;
    }

    public String getBiz() {
        return biz;
    }

    public String getFmt() {
        return fmt;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
