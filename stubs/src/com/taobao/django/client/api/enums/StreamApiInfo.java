/*
 * Stand-in for the django file client's StreamApiInfo endpoint table (not served by any registry): the
 * same shape as TokenApiInfo/ImageApiInfo; video/document transcoding: fetch the converted content, commit a task.
 * The paths are the ones the server replacement serves (NornevikServer, its django part).
 */
package com.taobao.django.client.api.enums;

import com.taobao.django.client.config.ServerAddress;
import com.taobao.django.client.config.ServerAddress.ServerType;

public enum StreamApiInfo {
    GET_CONTENT(ServerType.DOWNLOAD, "rest/1.0/stream", HttpMethod.GET),
    COMMIT_TASK(ServerType.API, "rest/1.0/stream/commit", HttpMethod.POST);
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
        for (StreamApiInfo info : StreamApiInfo.values()) {
            info.api = String.format("http://%1$s/%2$s", serverAddress.getAddr(info.serverType), info.apiPath);
        }
    }

    private StreamApiInfo(ServerType serverType, String apiPath, HttpMethod httpMethod) {
        this.serverType = serverType;
        this.apiPath = apiPath;
        this.httpMethod = httpMethod;
    }
}
