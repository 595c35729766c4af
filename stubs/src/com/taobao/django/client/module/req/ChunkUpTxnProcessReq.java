/*
 * Stand-in for the django file client's ChunkUpTxnProcessReq (not served by any registry): sends chunk number sequence (1-based, chunkSize bytes each, the last one shorter) of the file into the open upload fileId.
 */
package com.taobao.django.client.module.req;

import com.taobao.django.client.io.ChunkTransferredListener;

import java.io.File;

public class ChunkUpTxnProcessReq {
    private String fileId;
    private File file;
    private int sequence;
    private long chunkSize = 4 * 1024 * 1024;
    private String gcid;
    private String md5;
    private ChunkTransferredListener chunkTransferredListener;

    public ChunkUpTxnProcessReq(String fileId, File file, int sequence,
            ChunkTransferredListener chunkTransferredListener) {
        this.fileId = fileId;
        this.file = file;
        this.sequence = sequence;
        this.chunkTransferredListener = chunkTransferredListener;
    }

    public String getFileId() {
        return fileId;
    }

    public File getFile() {
        return file;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public long getChunkSize() {
        return chunkSize;
    }

    public void setChunkSize(long chunkSize) {
        this.chunkSize = chunkSize;
    }

    public String getGcid() {
        return gcid;
    }

    public void setGcid(String gcid) {
        this.gcid = gcid;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public ChunkTransferredListener getChunkTransferredListener() {
        return chunkTransferredListener;
    }
}
