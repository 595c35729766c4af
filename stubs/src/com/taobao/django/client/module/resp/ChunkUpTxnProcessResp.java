/*
 * Stand-in for the django file client's ChunkUpTxnProcessResp (not served by any registry): the
 * answer to one uploaded chunk, {"code":0,"isRapid":bool,"data":{"md5":"<md5 the server got>"}}.
 */
package com.taobao.django.client.module.resp;

import com.taobao.django.client.module.BaseResp;

public class ChunkUpTxnProcessResp extends BaseResp {
    private boolean isRapid;
    private DjangoFileInfoResp data;

    public boolean isRapid() {
        return isRapid;
    }

    public DjangoFileInfoResp getData() {
        return data;
    }
}
