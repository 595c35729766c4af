/*
 * Holds the file identifiers whose metadata is requested as one string, stored unchanged and
 * unchecked.
 */
package com.taobao.django.client.module.req;

public class GetFilesMetaReq {

    private String fileIds;

    public GetFilesMetaReq(String fileIds) {
        this.fileIds = fileIds;
    }

    public String getFileIds() {
        return fileIds;
    }

    public void setFileIds(String fileIds) {
        this.fileIds = fileIds;
    }

}
