/*
 * Stand-in for the QQ / Tencent Open SDK (com.tencent.tauth, com.tencent.connect), which no registry serves: the SDK entry, holding the app's QQToken.
 */
package com.tencent.tauth;

import android.content.Context;

import com.tencent.connect.auth.QQToken;

public class Tencent {
    private final QQToken mToken;

    private Tencent(String appId) {
        mToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public QQToken getQQToken() {
        return mToken;
    }
}
