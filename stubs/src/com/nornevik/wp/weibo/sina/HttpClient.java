// Stand-in for the Sina Weibo OAuth 1.0 client the app bundled (weibo4j-style). The Weibo
// sign-in service cannot be had, so getting an access token or calling the API always refuses
// with a WeiboException; the caller then reports the sign-in as failed.
package com.nornevik.wp.weibo.sina;

public class HttpClient {
    private String mConsumerKey;
    private String mConsumerSecret;
    private String mRequestTokenURL;
    private String mAuthorizationURL;
    private String mAccessTokenURL;

    public void setOAuthConsumer(String consumerKey, String consumerSecret) {
        mConsumerKey = consumerKey;
        mConsumerSecret = consumerSecret;
    }

    public void setRequestTokenURL(String url) {
        mRequestTokenURL = url;
    }

    public void setAuthorizationURL(String url) {
        mAuthorizationURL = url;
    }

    public void setAccessTokenURL(String url) {
        mAccessTokenURL = url;
    }

    public AccessToken getOAuthAccessToken(RequestToken token, String pin) throws WeiboException {
        throw new WeiboException("Weibo sign-in is not available: " + mAccessTokenURL);
    }

    public Response get(String url, boolean authenticated) throws WeiboException {
        throw new WeiboException("Weibo API is not available: " + url);
    }
}
