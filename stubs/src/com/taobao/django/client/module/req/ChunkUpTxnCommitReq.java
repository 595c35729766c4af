/*
 * Stand-in for the django file client's ChunkUpTxnCommitReq (not served by any registry): closes the chunked upload fileId once every chunk is sent.
 */
package com.taobao.django.client.module.req;

public class ChunkUpTxnCommitReq {
    private String fileId;

    public ChunkUpTxnCommitReq(String fileId) {
        this.fileId = fileId;
    }

    public String getFileId() {
        return fileId;
    }
}
