/*
 * Shared constants for charset, status codes, URL and cookie formats.
 */
package com.taobao.django.client.util;

import java.nio.charset.Charset;

public class DjangoConstant {
    public static final Charset DEFAULT_CHARSET = Charset.forName("UTF-8"); //避免从字符串到字节编码时需要字符集名称参数会抛出java.io.UnsupportedEncodingException
    public static final String DEFAULT_CHARSET_NAME = "UTF-8"; //当需要字符集名称参数时使用,避免要处理java.io.UnsupportedEncodingException

    public static int DJANGO_OK = 0;

    public static int DJANGO_400 = 400;

    public final static String API_URL_FORMAT_HTTP = "http://%1$s/%2$s";

    public final static String COOKIE_FORMAT = "DJANGO_UID=%s;DJANGO_ACL=%s";
}
