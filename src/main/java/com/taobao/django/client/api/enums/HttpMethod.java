/*
 * Lists the four HTTP verbs that an API entry can declare for its request.
 */
package com.taobao.django.client.api.enums;

/**
 * 请求使用的Http方法
 */
public enum HttpMethod {
    GET,
    POST,
    DELETE,
    PUT;
}
