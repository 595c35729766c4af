/*
 * Stand-in for the django file client's StreamApi (not served by any registry): transcoded video
 * and document previews. Answer codes the callers test: 0, 400, 524/526 (not transcoded yet), 525
 * (format not supported).
 */
package com.taobao.django.client.api;

import com.taobao.django.client.module.BaseDownResp;
import com.taobao.django.client.module.req.StreamApiReq;
import com.taobao.django.client.module.resp.StreamCommitTaskResp;

public interface StreamApi {
    BaseDownResp getContent(StreamApiReq req);

    StreamCommitTaskResp commitTask(StreamApiReq req);
}
