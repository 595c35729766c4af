/*
 * Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which no registry serves: makes the link to the Weibo client. No Weibo
 * client is reached here: the link reports none installed and sends nothing.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public class WeiboShareSDK {
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return false;
            }

            @Override
            public boolean isWeiboAppSupportAPI() {
                return false;
            }

            @Override
            public int getWeiboAppSupportAPI() {
                return 0;
            }

            @Override
            public boolean sendRequest(BaseRequest request) {
                return false;
            }
        };
    }
}
