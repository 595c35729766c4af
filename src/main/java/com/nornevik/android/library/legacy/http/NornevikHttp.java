/*
 * Contract for running Nornevik HTTP requests. It extends the request factories in
 * NornevikHttppResponse. The doHttpPost and doHttpGet convenience calls return a String,
 * doHttpRequest with a parser returns a typed NornevikType, and executeHttpRequest returns the raw
 * HttpResponse.
 */
package com.nornevik.android.library.legacy.http;

import com.nornevik.android.library.legacy.entity.NornevikType;
import com.nornevik.android.library.legacy.exception.NornevikCredentialsException;
import com.nornevik.android.library.legacy.exception.NornevikException;
import com.nornevik.android.library.legacy.exception.NornevikParseException;
import com.nornevik.android.library.legacy.parsers.Parser;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Call contract for Nornevik HTTP requests, built on the request factories it inherits.
 */
public interface NornevikHttp extends NornevikHttppResponse {

    /**
     * NornevikCredentialsException and NornevikParseException both extend NornevikException, so
     * catching NornevikException and IOException covers every checked failure declared here.
     */
    String doHttpPost(String url) throws NornevikCredentialsException,
            NornevikParseException, NornevikException, IOException;

    String doHttpPost(String url, String content)
            throws NornevikCredentialsException, NornevikParseException,
            NornevikException, IOException;

    /**
     * A call that passes only a URL binds to the one-argument overload, because Java tries
     * non-varargs matches before varargs ones.
     */
    String doHttpPost(String url, NameValuePair... postParameters)
            throws NornevikCredentialsException, NornevikParseException,
            NornevikException, IOException;

    String doHttpGet(String url) throws NornevikCredentialsException,
            NornevikParseException, NornevikException, IOException;

    String doHttpGet(String url, NameValuePair... queryParams)
            throws NornevikCredentialsException, NornevikParseException,
            NornevikException, IOException;

    <T extends NornevikType> T doHttpRequest(HttpRequestBase httpRequest,
            Parser<? extends NornevikType> parser)
            throws NornevikCredentialsException, NornevikParseException,
            NornevikException, IOException;

    /**
     * Unlike the parser overload, this one returns a String and declares only IOException and
     * NornevikException.
     */
    String doHttpRequest(HttpRequestBase httpRequest) throws IOException,
            NornevikException;

    /**
     * Declares only IOException, so implementations cannot report Nornevik-specific checked
     * exceptions from this method.
     */
    HttpResponse executeHttpRequest(HttpRequestBase httpRequest)
            throws IOException;

}
