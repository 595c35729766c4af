/*
 * Stand-in for the django file client's ChunkApiInfo endpoint table (not served by any registry): the
 * same shape as TokenApiInfo/ImageApiInfo; the chunked upload transaction (open, send one chunk, commit).
 * The paths are the ones the server replacement serves (NornevikServer, its django part).
 */
package com.taobao.django.client.api.enums;

import com.taobao.django.client.config.ServerAddress;
import com.taobao.django.client.config.ServerAddress.ServerType;

public enum ChunkApiInfo {
    CHUNK_OPEN(ServerType.UPLOAD, "rest/1.0/chunk/open", HttpMethod.POST),
    CHUNK_PROCESS(ServerType.UPLOAD, "rest/1.0/chunk/process", HttpMethod.POST),
    CHUNK_COMMIT(ServerType.UPLOAD, "rest/1.0/chunk/commit", HttpMethod.POST);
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
        for (ChunkApiInfo info : ChunkApiInfo.values()) {
            info.api = String.format("http://%1$s/%2$s", serverAddress.getAddr(info.serverType), info.apiPath);
        }
    }

    private ChunkApiInfo(ServerType serverType, String apiPath, HttpMethod httpMethod) {
        this.serverType = serverType;
        this.apiPath = apiPath;
        this.httpMethod = httpMethod;
    }
}
