/*
 * Chunked-upload open result; adds nothing to the wrapped file info.
 */
package com.taobao.django.client.module.resp;

public class ChunkUpTxnOpenResp extends DjangoFileInfoRespWrapper {


}
