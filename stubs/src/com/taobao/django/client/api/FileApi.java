/*
 * Stand-in for the django file client's FileApi (not served by any registry): whole-file download,
 * single-request upload and the chunked upload transaction. Listeners may throw
 * TransferCanceledException to stop a transfer.
 */
package com.taobao.django.client.api;

import com.taobao.django.client.module.req.ChunkUpTxnCommitReq;
import com.taobao.django.client.module.req.ChunkUpTxnOpenReq;
import com.taobao.django.client.module.req.ChunkUpTxnProcessReq;
import com.taobao.django.client.module.req.FileUpReq;
import com.taobao.django.client.module.req.FilesDownReq;
import com.taobao.django.client.module.resp.ChunkUpTxnCommitResp;
import com.taobao.django.client.module.resp.ChunkUpTxnOpenResp;
import com.taobao.django.client.module.resp.ChunkUpTxnProcessResp;
import com.taobao.django.client.module.resp.FileUpResp;
import com.taobao.django.client.module.resp.FilesDownResp;

public interface FileApi {
    FilesDownResp downloadBatch(FilesDownReq req);

    FileUpResp uploadDirect(FileUpReq req);

    ChunkUpTxnOpenResp uploadChunkOpen(ChunkUpTxnOpenReq req);

    ChunkUpTxnProcessResp uploadChunkProcess(ChunkUpTxnProcessReq req);

    ChunkUpTxnCommitResp uploadChunkCommit(ChunkUpTxnCommitReq req);
}
