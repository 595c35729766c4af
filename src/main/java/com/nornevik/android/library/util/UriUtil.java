/*
 * Builds an activity URI from alternating key and value arguments, joining the pairs as key=value
 * with & after a fixed scheme base.
 */
package com.nornevik.android.library.util;

import android.net.Uri;

public class UriUtil {

    public static Uri getUri(String... host_query) {
        // An odd count returns null. Values are appended verbatim, so ("id","5") yields a query of
        // id=5.
        if ((host_query.length & 1) != 0) {
            // 不够一对
            return null;
        }
        String query_base = "banbox://activity?";
        StringBuilder query = new StringBuilder();
        int i = 0;
        for (String s : host_query) {
            if ((i & 1) == 0) {
                if (query.length() > 0) {
                    query.append("&");
                }
                query.append(s).append("=");
            } else {
                query.append(s);
            }
            i++;
        }
        return Uri.parse(query_base + query.toString());
    }


}
