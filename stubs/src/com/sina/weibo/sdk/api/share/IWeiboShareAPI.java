/*
 * Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which no registry serves: the link to the installed Weibo client.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboShareAPI {
    boolean registerApp();

    boolean isWeiboAppSupportAPI();

    int getWeiboAppSupportAPI();

    boolean sendRequest(BaseRequest request);
}
