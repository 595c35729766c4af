/*
 * Factory methods that build Apache HttpPost and HttpGet requests from a URL. The overloads accept
 * a JSON string body, form pairs as varargs or a List, or query pairs. compressedEntity takes raw
 * bytes and a post.
 */
package com.nornevik.android.library.legacy.http;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

public interface NornevikHttppResponse {

    HttpPost createHttpPost(String url);

    HttpPost createHttpPost(String url, String jsonEntity);

    HttpPost createHttpPost(String url, NameValuePair... postParameters);

    HttpPost createHttpPost(String url, List<NameValuePair> extraParams);

    HttpGet createHttpGet(String url);

    HttpGet createHttpGet(String url, NameValuePair... queryParams);

    void compressedEntity(byte[] bytes, HttpPost post) throws IOException;
}
