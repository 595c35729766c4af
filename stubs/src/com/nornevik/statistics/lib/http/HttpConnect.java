// Stand-in for the statistics library's HTTP client. The usage-tracking service it posted to
// (an analytics server whose address is not in the tree) cannot be had and is not rebuilt: a post
// sends nothing and answers null, so Statistics runs without a network call.
package com.nornevik.statistics.lib.http;

public class HttpConnect {

    public static String doHttpPost(String timestamp, String data, String sign) {
        return null;
    }

    public static void parseJson(String response) {
    }
}
