/*
 * Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which no registry serves: Weibo sign-in. Sign-in services are not
 * rebuilt: every sign-in answers that Weibo sign-in is not available.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

import com.sina.weibo.sdk.exception.WeiboException;

public class WeiboAuth {
    /**
     * The key, redirect URL and scope are dropped here, whereas the SDK's WeiboAuth keeps them to
     * build its sign-in page.
     */
    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
    }

    public void anthorize(WeiboAuthListener listener) {
        if (listener != null) {
            listener.onWeiboException(new WeiboException("Weibo sign-in is not available"));
        }
    }
}
