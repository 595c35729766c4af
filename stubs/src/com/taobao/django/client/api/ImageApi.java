/*
 * Stand-in for the django file client's ImageApi (not served by any registry): image thumbnails.
 */
package com.taobao.django.client.api;

import com.taobao.django.client.module.req.ThumbnailsDownReq;
import com.taobao.django.client.module.resp.ThumbnailsDownResp;

public interface ImageApi {
    ThumbnailsDownResp downloadThumbnails(ThumbnailsDownReq req);
}
