package com.taobao.django.client.util;

import java.net.URLEncoder;

public class DjangoEncoder {
    /**
     * 使用URLEncoder.encode进行编码,默认是UTF-8
     *
     * @param value 需要编码的串
     * @return
     * @throws Exception
     */
    public static String encode(String value) throws Exception {
        return encode(value,null);
    }

    /**
     * 使用URLEncoder.encode进行编码
     *
     * @param value 需要编码的串
     * @param charSetName 字符编码格式
     * @return
     * @throws Exception
     */
    public static String encode(String value, String charSetName) throws Exception {
        String encoded = null;
        // Null input, or any value containing '%', returns null instead of an encoded string.
        if (null != value && !value.contains("%")) {
            if (null == charSetName) {
                // A null charset name falls back to UTF-8.
                encoded = URLEncoder.encode(value, "utf-8");
            } else {
                encoded = URLEncoder.encode(value, charSetName);
            }
        }
        return encoded;
    }
}
