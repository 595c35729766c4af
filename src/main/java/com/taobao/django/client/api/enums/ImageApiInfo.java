/*
 * Describes image endpoints by the kind of server each one targets, its relative path and its HTTP
 * method. The full URL in api stays null until setServerAddress fills it from a ServerAddress, so
 * getApi should be read only after that call. Enum constants are shared, so a later call rewrites
 * the URL for every user at once.
 */
package com.taobao.django.client.api.enums;

import com.taobao.django.client.config.ServerAddress;
import com.taobao.django.client.config.ServerAddress.ServerType;

public enum ImageApiInfo {

    /**
     * 下载缩略图
     */
    DOWNLOAD_THUMBNAILS(ServerType.DOWNLOAD, "rest/1.0/image", HttpMethod.GET);

    /**
     * 最终的api，带上服务器地址了
     */
    private String api;

    /**
     * 是哪种类型的服务器
     */
    private ServerType serverType;

    /**
     * 没有服务器地址的api
     */
    private String apiPath;

    /**
     * 使用的Http方法
     */
    private HttpMethod httpMethod;

    public String getApi() {
        return api;
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    /**
     * 设置服务器地址
     */
    public static void setServerAddress(ServerAddress serverAddress) {
        String serverAddr = null;
        for (ImageApiInfo info : ImageApiInfo.values()) {
            // The constant's server type picks which address is used, so DOWNLOAD_THUMBNAILS takes
            // the download server address.
            switch (info.serverType) {
                case UPLOAD:
                    serverAddr = serverAddress.getUploadServerAddr();
                    break;
                case DOWNLOAD:
                    serverAddr = serverAddress.getDownloadServerAddr();
                    break;
                case API:
                    serverAddr = serverAddress.getApiServerAddr();
                    break;
            }
            info.api = String.format("http://%1$s/%2$s", serverAddr, info.apiPath);
        }
    }

    private ImageApiInfo(ServerType serverType, String apiPath, HttpMethod httpMethod) {
        this.serverType = serverType;
        this.apiPath = apiPath;
        this.httpMethod = httpMethod;
    }

}
