/*
 * Holds the chunk identifiers for a download as a single string, stored unchanged by the
 * constructor and setter.
 */
package com.taobao.django.client.module.req;

public class ChunksDownReq {

    private String chunkIds;

    public ChunksDownReq(String chunkIds) {
        this.chunkIds = chunkIds;
    }

    public String getChunkIds() {
        return chunkIds;
    }

    public void setChunkIds(String chunkIds) {
        this.chunkIds = chunkIds;
    }
}
