/*
 * Stand-in for the django file client's FileUpReq (not served by any registry): upload of a whole file in one request, with its md5, gcid and extension.
 */
package com.taobao.django.client.module.req;

import com.taobao.django.client.io.TransferredListener;

import java.io.File;

public class FileUpReq {
    private File file;
    private TransferredListener transferredListener;
    private String ext;
    private String gcid;
    private String md5;

    public FileUpReq(File file, TransferredListener transferredListener) {
        this.file = file;
        this.transferredListener = transferredListener;
    }

    public File getFile() {
        return file;
    }

    public TransferredListener getTransferredListener() {
        return transferredListener;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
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
}
