/*
 * Thumbnail download result; adds nothing to the base download response.
 */
package com.taobao.django.client.module.resp;

import com.taobao.django.client.module.BaseDownResp;

public class ThumbnailsDownResp extends BaseDownResp {
}
