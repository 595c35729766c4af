/*
 * Persists a Weibo OAuth token in its own private preferences file. writeAccessToken stores the
 * uid, token and expiry time, and readAccessToken rebuilds a token from them, using defaults for
 * any key that was never written.
 */
package com.nornevik.wp.share;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo access token obtained by the share authorization, so later shares need no new
 * authorization until it expires. A token never stored reads back with expiry time 0.
 */
public class WeiboAccessTokenKeeper {

    private static final String PREFERENCES_NAME = "nornevik_weibo_token";
    private static final String KEY_UID = "uid";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_EXPIRES_TIME = "expires_time";

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        // A null context or token writes nothing and keeps whatever token was stored before.
        if (context == null || token == null) {
            return;
        }
        // commit writes synchronously, so a readAccessToken right after sees the new values.
        prefs(context).edit()
                .putString(KEY_UID, token.getUid())
                .putString(KEY_ACCESS_TOKEN, token.getToken())
                .putLong(KEY_EXPIRES_TIME, token.getExpiresTime())
                .commit();
    }

    public static Oauth2AccessToken readAccessToken(Context context) {
        Oauth2AccessToken sToken = new Oauth2AccessToken();
        // Without a context an unfilled token is returned rather than null, so callers never get
        // null from this method.
        if (context == null) {
            return sToken;
        }
        SharedPreferences sPrefs = prefs(context);
        sToken.setUid(sPrefs.getString(KEY_UID, ""));
        sToken.setToken(sPrefs.getString(KEY_ACCESS_TOKEN, ""));
        sToken.setExpiresTime(sPrefs.getLong(KEY_EXPIRES_TIME, 0));
        return sToken;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
