/*
 * Stand-in for the QQ / Tencent Open SDK (com.tencent.tauth, com.tencent.connect), which no registry serves: the app's QQ credentials (app id).
 */
package com.tencent.connect.auth;

public class QQToken {
    private final String mAppId;

    public QQToken(String appId) {
        mAppId = appId;
    }

    public String getAppId() {
        return mAppId;
    }
}
