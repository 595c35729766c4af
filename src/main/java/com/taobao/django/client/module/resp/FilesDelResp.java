/*
 * Response to a delete request; Gson maps the JSON "data" array into failedFileIds, which stays
 * null if the key is absent.
 */
package com.taobao.django.client.module.resp;

import com.taobao.django.client.module.BaseResp;
import com.google.gson.annotations.SerializedName;

public class FilesDelResp extends BaseResp {


    @SerializedName("data")
    private String[] failedFileIds;

    public String[] getFailedFileIds() {
        return failedFileIds;
    }

    public void setFailedFileIds(String[] failedFileIds) {
        this.failedFileIds = failedFileIds;
    }
}
