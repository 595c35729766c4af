package com.nornevik.lib.http;

import com.nornevik.lib.entity.NornevikType;
import com.nornevik.lib.exception.NornevikCredentialsException;
import com.nornevik.lib.exception.NornevikException;
import com.nornevik.lib.exception.NornevikParseException;
import com.nornevik.lib.parsers.Parser;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Extends the request builder interface, so one object both builds and runs requests.
 */
public interface NornevikHttp extends NornevikHttppResponse {

    /**
     * 根据URL地址执行Http请求的方法
     * 
     * @param httpRequestBase
     *            HttpRequestBase实例
     * @param parser
     *            Parser实例
     * @return T 要求为KanboxType的实例
     * @throws NornevikCredentialsException
     * @throws NornevikParseException
     * @throws NornevikException
     * @throws IOException
     */
    public <T extends NornevikType> T doHttpRequest(HttpRequestBase httpRequestBase,
            Parser<? extends NornevikType> parser) throws NornevikCredentialsException,
            NornevikParseException, NornevikException, IOException;

    /**
     * Returns the body as a String instead of a parsed NornevikType.
     */
    public String doHttpRequest(HttpRequestBase httpRequestBase) throws IOException,
            NornevikException;

    /**
     * Returns the raw HttpResponse, so the caller must consume or release the entity.
     */
    public HttpResponse executeHttpRequest(HttpRequestBase httpRequest) throws IOException;

    /**
     * Http Get查询
     * 
     * @param url getUri
     * @return
     * @throws NornevikException
     * @throws NornevikParseException
     * @throws NornevikCredentialsException
     * @throws IOException
     */
    public String doHttpGet(String url) throws NornevikCredentialsException, NornevikParseException,
            NornevikException, IOException;

    /**
     * 带参数的Http Get查询
     * 
     * @param url getUri
     * @return
     * @throws NornevikException
     * @throws NornevikParseException
     * @throws NornevikCredentialsException
     * @throws IOException
     */
    public String doHttpGet(String url, NameValuePair... nameValuePairs)
            throws NornevikCredentialsException, NornevikParseException, NornevikException, IOException;

    /**
     * Http Post查询
     * 
     * @param url getUri
     * @return
     * @throws NornevikException
     * @throws NornevikParseException
     * @throws NornevikCredentialsException
     * @throws IOException
     */
    public String doHttpPost(String url) throws NornevikCredentialsException, NornevikParseException,
            NornevikException, IOException;
    
    /**
     * Http Post查询
     * 
     * @param url getUri
     * @return
     * @throws NornevikException
     * @throws NornevikParseException
     * @throws NornevikCredentialsException
     * @throws IOException
     */
    public String doHttpPost(String url, String content) throws NornevikCredentialsException,
            NornevikParseException, NornevikException, IOException;

    /**
     * Http Post查询
     * 
     * @param url getUri
     * @return
     * @throws NornevikException
     * @throws NornevikParseException
     * @throws NornevikCredentialsException
     * @throws IOException
     */
    public String doHttpPost(String url, NameValuePair... nameValuePairs)
            throws NornevikCredentialsException, NornevikParseException, NornevikException, IOException;
}
