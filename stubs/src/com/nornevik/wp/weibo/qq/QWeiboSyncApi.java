// Stand-in for the Tencent (QQ) Weibo OAuth 1.0 client the app bundled. The QQ sign-in service
// cannot be had: exchanging the request token always refuses with an empty answer, which the
// caller treats as a failed sign-in.
package com.nornevik.wp.weibo.qq;

public class QWeiboSyncApi {
    public String getAccessToken(String customKey, String customSecret, String requestToken,
            String requestTokenSecret, String verify) {
        return "";
    }
}
