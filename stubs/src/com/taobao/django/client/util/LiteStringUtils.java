/*
 * Stand-in for the django file client's LiteStringUtils (not served by any registry): splits a
 * string at one separator char, dropping empty parts (so "/a//b/" gives ["a","b"]).
 */
package com.taobao.django.client.util;

import java.util.ArrayList;
import java.util.List;

public class LiteStringUtils {

    public static String[] split(String str, char separator) {
        if (str == null) {
            return null;
        }
        List<String> parts = new ArrayList<String>();
        int start = 0;
        for (int i = 0; i <= str.length(); i++) {
            if (i == str.length() || str.charAt(i) == separator) {
                if (i > start) {
                    parts.add(str.substring(start, i));
                }
                start = i + 1;
            }
        }
        return parts.toArray(new String[parts.size()]);
    }
}
