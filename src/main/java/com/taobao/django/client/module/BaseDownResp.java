/*
 * Carries a raw HTTP response and the request that produced it on top of the base response fields;
 * both stay null until their setters run.
 */
package com.taobao.django.client.module;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

public class BaseDownResp extends BaseResp {
    private HttpResponse resp;
    private HttpRequestBase method;

    public HttpResponse getResp() {
        return resp;
    }

    public void setResp(HttpResponse resp) {
        this.resp = resp;
    }

    public HttpRequestBase getMethod() {
        return method;
    }

    public void setMethod(HttpRequestBase method) {
        this.method = method;
    }
}
