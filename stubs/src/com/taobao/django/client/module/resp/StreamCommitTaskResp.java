/*
 * Stand-in for the django file client's StreamCommitTaskResp (not served by any registry): the
 * answer to a transcoding task, {"code":0,"data":"<file id of the converted content>"}.
 */
package com.taobao.django.client.module.resp;

import com.taobao.django.client.module.BaseResp;

public class StreamCommitTaskResp extends BaseResp {
    private String data;

    public String getData() {
        return data;
    }
}
