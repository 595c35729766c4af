/*
 * Stand-in for the django file client's ServerAddress (not served by any registry): the hosts of
 * one environment (Env), which the endpoint tables turn into URLs.
 * Setting: the Java system property "django.host" (or setHostOverride, e.g. "127.0.0.1:8080"),
 * when set, replaces the fixed hosts of every environment, so no run or test calls them.
 */
package com.taobao.django.client.config;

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

    public String getUploadServerAddr() {
        return hostOverride != null ? hostOverride : upServerHost;
    }

    public String getDownloadServerAddr() {
        return hostOverride != null ? hostOverride : dlServerHost;
    }

    public String getApiServerAddr() {
        return hostOverride != null ? hostOverride : apiServerHost;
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
