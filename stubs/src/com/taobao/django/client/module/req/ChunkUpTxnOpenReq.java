/*
 * Stand-in for the django file client's ChunkUpTxnOpenReq (not served by any registry): opens a chunked upload of a file of the given size.
 */
package com.taobao.django.client.module.req;

public class ChunkUpTxnOpenReq {
    private long size;
    private String extension;

    public ChunkUpTxnOpenReq(long size) {
        this.size = size;
    }

    public long getSize() {
        return size;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
