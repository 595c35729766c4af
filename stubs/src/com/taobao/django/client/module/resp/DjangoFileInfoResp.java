/*
 * Stand-in for the django file client's DjangoFileInfoResp (not served by any registry): the
 * "data" object of the upload answers, {"id","md5","size","chunkNumber","createTime","ext"}.
 */
package com.taobao.django.client.module.resp;

import java.util.Map;

public class DjangoFileInfoResp {
    private String id;
    private String md5;
    private long size;
    private int chunkNumber;
    private long createTime;
    private Map<String, Object> ext;

    public String getId() {
        return id;
    }

    public String getMd5() {
        return md5;
    }

    public long getSize() {
        return size;
    }

    public int getChunkNumber() {
        return chunkNumber;
    }

    public long getCreateTime() {
        return createTime;
    }

    public Map<String, Object> getExt() {
        return ext;
    }
}
