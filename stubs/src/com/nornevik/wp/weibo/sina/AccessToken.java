// Stand-in for the Sina Weibo OAuth 1.0 client the app bundled (weibo4j-style): an access
// token/secret pair.
package com.nornevik.wp.weibo.sina;

public class AccessToken {
    private final String mToken;
    private final String mTokenSecret;

    public AccessToken(String token, String tokenSecret) {
        mToken = token;
        mTokenSecret = tokenSecret;
    }

    public String getToken() {
        return mToken;
    }

    public String getTokenSecret() {
        return mTokenSecret;
    }
}
