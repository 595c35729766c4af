/*
 * Stand-in for the django file client's FilesDownReq (not served by any registry): download of one file by its django id (or, with source "nornevik", by its gcid); range is an HTTP Range value such as "bytes=100-", urlParameter extra query text.
 */
package com.taobao.django.client.module.req;

public class FilesDownReq {
    private String fileIds;
    private String source;
    private String range;
    private String urlParameter;

    public FilesDownReq(String fileIds) {
        this.fileIds = fileIds;
    }

    public String getFileIds() {
        return fileIds;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public String getUrlParameter() {
        return urlParameter;
    }

    public void setUrlParameter(String urlParameter) {
        this.urlParameter = urlParameter;
    }
}
