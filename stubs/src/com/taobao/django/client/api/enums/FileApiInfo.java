/*
 * Stand-in for the django file client's FileApiInfo endpoint table (not served by any registry): the
 * same shape as TokenApiInfo/ImageApiInfo; single-request upload and download of whole files.
 * The paths are the ones the server replacement serves (NornevikServer, its django part).
 */
package com.taobao.django.client.api.enums;

import com.taobao.django.client.config.ServerAddress;
import com.taobao.django.client.config.ServerAddress.ServerType;

public enum FileApiInfo {
    UPLOAD_DIRECT(ServerType.UPLOAD, "rest/1.0/file", HttpMethod.POST),
    DOWNLOAD_BATCH(ServerType.DOWNLOAD, "rest/1.0/file", HttpMethod.GET);
    private String api;
    private ServerType serverType;
    private String apiPath;
    private HttpMethod httpMethod;

    public String getApi() {
        return api;
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    public static void setServerAddress(ServerAddress serverAddress) {
        for (FileApiInfo info : FileApiInfo.values()) {
            info.api = String.format("http://%1$s/%2$s", serverAddress.getAddr(info.serverType), info.apiPath);
        }
    }

    private FileApiInfo(ServerType serverType, String apiPath, HttpMethod httpMethod) {
        this.serverType = serverType;
        this.apiPath = apiPath;
        this.httpMethod = httpMethod;
    }
}
