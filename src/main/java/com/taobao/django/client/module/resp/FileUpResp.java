/*
 * Adds a boolean flag to the file-info response, false unless set or deserialized.
 */
package com.taobao.django.client.module.resp;

public class FileUpResp extends DjangoFileInfoRespWrapper {


    /**
     * 是否秒传
     */
    private boolean isRapid;


    public boolean isRapid() {
        return isRapid;
    }

    public void setRapid(boolean isRapid) {
        this.isRapid = isRapid;
    }
}
