/*
 * Base response whose JSON "data" object Gson deserializes into fileInfo, so every subclass
 * inherits the same file-info payload.
 */
package com.taobao.django.client.module.resp;

import com.taobao.django.client.module.BaseResp;
import com.google.gson.annotations.SerializedName;

public class DjangoFileInfoRespWrapper extends BaseResp {

    @SerializedName("data")
    private DjangoFileInfoResp fileInfo;


    public DjangoFileInfoResp getFileInfo() {
        return fileInfo;
    }

    public void setFileInfo(DjangoFileInfoResp fileInfo) {
        this.fileInfo = fileInfo;
    }
}
