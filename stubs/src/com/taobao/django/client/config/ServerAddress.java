/*
 * Stand-in for the django file client's ServerAddress (not served by any registry): the hosts of
 * one environment (Env), which the endpoint tables turn into URLs.
 * Setting: setHostOverride / the Java system property "django.host" (e.g. "127.0.0.1:8080"), or
 * else the app's local-server setting ConfigManager.SERVER_URL (system property
 * "nornevik.server.url" or its preference); when set, it replaces the fixed hosts of every
 * environment, so no run or test calls them.
 */
package com.taobao.django.client.config;

import com.nornevik.android.library.config.ConfigManager;

public abstract class ServerAddress {

    public enum ServerType {
        UPLOAD, DOWNLOAD, API
    }

    private static String hostOverride = System.getProperty("django.host");

    protected String upServerHost;
    protected String dlServerHost;
    protected String apiServerHost;

    /** Points every environment at host[:port]; null goes back to the environment's own hosts. */
    public static void setHostOverride(String host) {
        hostOverride = host;
    }

    /** host[:port][/path] of the local server, or null when none is set. */
    private static String localHost() {
        if (hostOverride != null) {
            return hostOverride;
        }
        String url = ConfigManager.SERVER_URL;
        return url == null ? null : url.replaceFirst("^[A-Za-z]+://", "").replaceFirst("/+$", "");
    }

    public String getUploadServerAddr() {
        return localHost() != null ? localHost() : upServerHost;
    }

    public String getDownloadServerAddr() {
        return localHost() != null ? localHost() : dlServerHost;
    }

    public String getApiServerAddr() {
        return localHost() != null ? localHost() : apiServerHost;
    }

    public String getAddr(ServerType type) {
        switch (type) {
            case UPLOAD:
                return getUploadServerAddr();
            case DOWNLOAD:
                return getDownloadServerAddr();
            default:
                return getApiServerAddr();
        }
    }
}
