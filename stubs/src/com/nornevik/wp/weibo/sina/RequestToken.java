// Stand-in for the Sina Weibo OAuth 1.0 client the app bundled (weibo4j-style): the request
// token/secret pair the authorisation page handed back.
package com.nornevik.wp.weibo.sina;

public class RequestToken {
    private final String mToken;
    private final String mTokenSecret;

    public RequestToken(String token, String tokenSecret) {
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
