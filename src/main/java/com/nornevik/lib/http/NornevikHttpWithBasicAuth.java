/*
 * HTTP client that keeps the DefaultHttpClient it is given and serves parsed requests straight
 * through the superclass. No authentication step appears before the request is sent.
 */
package com.nornevik.lib.http;

import com.fasterxml.jackson.core.JsonParseException;
import com.nornevik.lib.entity.NornevikType;
import com.nornevik.lib.exception.NornevikCredentialsException;
import com.nornevik.lib.exception.NornevikException;
import com.nornevik.lib.exception.NornevikParseException;
import com.nornevik.lib.parsers.Parser;

import java.io.IOException;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * NornevikHttpWithBasicAuth的用途：基本的Http请求，使用原始的HttpClient来进行请求
 */
public class NornevikHttpWithBasicAuth extends NornevikAbstractHttp {
    
    /**
     * 构造函数 构造一个HttpClient工具类来初始化mHttpClient
     */
    public NornevikHttpWithBasicAuth(DefaultHttpClient httpClient) {
        super(httpClient);
    }

    /**
     * JsonParseException can be added to the throws clause only because it is an IOException
     * subclass, so the override throws no new checked type.
     */
    @Override
    public <T extends NornevikType> T doHttpRequest(HttpRequestBase httpRequest,
            Parser<? extends NornevikType> parser) throws NornevikCredentialsException,
            NornevikParseException, NornevikException, IOException, JsonParseException {
        // Hands the request and parser to the superclass's two-argument executeHttpRequest, and
        // the parsed result comes back as T.
        return executeHttpRequest(httpRequest, parser);
    }

}
