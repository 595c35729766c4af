/*
 * Stand-in for the django file client's ThumbnailsDownReq (not served by any registry): a thumbnail of one image by django id (or gcid with source "nornevik"); zoom is a size such as "270x270".
 */
package com.taobao.django.client.module.req;

public class ThumbnailsDownReq {
    private String fileIds;
    private String zoom;
    private String source;
    private String urlParameter;

    public ThumbnailsDownReq(String fileIds, String zoom) {
        this.fileIds = fileIds;
        this.zoom = zoom;
    }

    public String getFileIds() {
        return fileIds;
    }

    public String getZoom() {
        return zoom;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getUrlParameter() {
        return urlParameter;
    }

    public void setUrlParameter(String urlParameter) {
        this.urlParameter = urlParameter;
    }
}
