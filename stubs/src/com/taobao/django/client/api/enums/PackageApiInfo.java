/*
 * Stand-in for the django file client's PackageApiInfo endpoint table (not served by any registry). No call
 * of the app uses one of its endpoints, so it holds none; ConnectionManager only hands it the
 * server address, as it does for the other tables.
 */
package com.taobao.django.client.api.enums;

import com.taobao.django.client.config.ServerAddress;

public enum PackageApiInfo {
    ;

    public static void setServerAddress(ServerAddress serverAddress) {
    }
}
