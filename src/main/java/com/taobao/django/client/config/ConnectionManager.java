/*
 * Holds the settings every connection manager shares: pool limits, a socket read timeout,
 * credential strings and the chosen Env. Construction picks the environment, using ONLINE when
 * none is given. It then pushes that environment's ServerAddress into the static server address of
 * seven API enums, so the most recently constructed manager decides which hosts those enums point
 * at for the whole process. Subclasses supply getConnection and read the protected limits and
 * timeout when they build their connections.
 */
package com.taobao.django.client.config;

import android.annotation.SuppressLint;

import com.taobao.django.client.api.enums.ChunkApiInfo;
import com.taobao.django.client.api.enums.CodeApiInfo;
import com.taobao.django.client.api.enums.FileApiInfo;
import com.taobao.django.client.api.enums.ImageApiInfo;
import com.taobao.django.client.api.enums.PackageApiInfo;
import com.taobao.django.client.api.enums.StreamApiInfo;
import com.taobao.django.client.api.enums.TokenApiInfo;

/**
 * 连接管理的抽象基类
 *
 * @param <T> 连接类型
 */
@SuppressLint("DefaultLocale")
abstract public class ConnectionManager<T> {
    /**
     * 最大总连接数
     */
    protected int maxConnection = 1000;
    /**
     * 每个路由默认最大连接数
     */
    protected int maxRouteConnection = 1000;
    /**
     * 请求时的内容read超时的最大时间
     */
    protected int socketTimeout = 15000;

    /**
     * 英文表达为:access key
     */
    private String appKey = "test1234";
    /**
     * 英文表达为:secrect key
     */
    private String appSecret = "test1234";
    /**
     * 权限控制key
     */
    private String acl = "acl";
    /**
     * uid，可以唯一表示用户
     */
    private String uid = "uid";

    /**
     * Never null after construction, because a null Env passed in is replaced by ONLINE.
     */
    private Env environment;

    public ConnectionManager(Env env) {
        this.environment = env;
        if (this.environment == null) {
            this.environment = Env.ONLINE;
        }
        // The enums are updated through static setters, so this is process-wide state rather than
        // per-instance state.
        initApiEnums(this.environment.getServerAddress());
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getAcl() {
        return acl;
    }

    public void setAcl(String acl) {
        this.acl = acl;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Env getEnvironment() {
        return environment;
    }

    /**
     * 获取连接
     */
    abstract public T getConnection();

    /**
     * Protected, so a subclass may override it. It runs from the base constructor, before any
     * subclass constructor body.
     */
    protected void initApiEnums(ServerAddress address) {
        TokenApiInfo.setServerAddress(address);
        FileApiInfo.setServerAddress(address);
        ChunkApiInfo.setServerAddress(address);
        CodeApiInfo.setServerAddress(address);
        ImageApiInfo.setServerAddress(address);
        PackageApiInfo.setServerAddress(address);
        StreamApiInfo.setServerAddress(address);
    }
}
