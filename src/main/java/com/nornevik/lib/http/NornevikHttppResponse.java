/*
 * Factory contract for building HttpGet and HttpPost requests from a URL and optional content or
 * name/value pairs. NornevikHttp extends it, so every NornevikHttp implementation must provide
 * these builders.
 */
package com.nornevik.lib.http;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

public interface NornevikHttppResponse {
    /**
     * 根据URL地址创建一个HttpPost实体
     * 
     * @param url
     *            访问url地址
     * @return HttpPost
     */
    public HttpPost createHttpPost(String url);
    
    /**
     * 根据URL地址创建一个HttpPost实体， 并设置内容
     * 
     * @param url
     *            访问url地址
     * @param content
     *            内容
     * @return HttpPost
     */
    public HttpPost createHttpPost(String url, String content);

    /**
     * The List and varargs overloads take the same name/value pairs in different forms.
     */
    public HttpPost createHttpPost(String url, List<NameValuePair> parameters);

    public HttpPost createHttpPost(String url, NameValuePair... parameters);

    public HttpGet createHttpGet(String url, NameValuePair... parameters);

    public HttpGet createHttpGet(String url);
    
    /**
     * Writes the given bytes into an existing post as its body; it can fail with IOException.
     */
    public void compressedEntity(byte[] content,HttpPost httpPost) throws IOException;
}
