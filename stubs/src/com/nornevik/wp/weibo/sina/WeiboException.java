// Stand-in for the Sina Weibo OAuth 1.0 client the app bundled (weibo4j-style, package
// com.nornevik.wp.weibo.sina). The Weibo sign-in service cannot be had: every call refuses.
package com.nornevik.wp.weibo.sina;

public class WeiboException extends Exception {
    public WeiboException(String message) {
        super(message);
    }
}
