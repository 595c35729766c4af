/*
 * Stand-in for the django file client's entry point DjangoClient (not served by any registry): the
 * file, image and stream APIs of the django file service, made by HttpDjangoClient.regeisterClient.
 * A class rather than an interface because callers assign DEBUG.
 */
package com.taobao.django.client;

import com.taobao.django.client.api.FileApi;
import com.taobao.django.client.api.ImageApi;
import com.taobao.django.client.api.StreamApi;
import com.taobao.django.client.module.BaseDownResp;

public abstract class DjangoClient {
    public static boolean DEBUG = false;

    public abstract FileApi getFileApi();

    public abstract ImageApi getImageApi();

    public abstract StreamApi getStreamApi();

    /** Gives the connection of a download answer back (its body unread or read). */
    public abstract void release(BaseDownResp resp);

    /** The server's clock in ms; throws DjangoClientException when the server cannot be asked. */
    public abstract long getCorrectServerTime();
}
