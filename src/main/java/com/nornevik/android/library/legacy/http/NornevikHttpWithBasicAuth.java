/*
 * Concrete client built on a DefaultHttpClient that is handed to NornevikAbstractHttp. It
 * implements the parser-based doHttpRequest by delegating to executeHttpRequest with the parser
 * and casting the result.
 */
package com.nornevik.android.library.legacy.http;

import com.fasterxml.jackson.core.JsonParseException;
import com.nornevik.android.library.legacy.entity.NornevikType;
import com.nornevik.android.library.legacy.exception.NornevikCredentialsException;
import com.nornevik.android.library.legacy.exception.NornevikException;
import com.nornevik.android.library.legacy.exception.NornevikParseException;
import com.nornevik.android.library.legacy.parsers.Parser;

import java.io.IOException;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

public class NornevikHttpWithBasicAuth extends NornevikAbstractHttp {

    public NornevikHttpWithBasicAuth(DefaultHttpClient httpClient) {
        super(httpClient);
    }

    /**
     * Jackson's JsonParseException is an IOException subtype, so listing it does not widen the
     * interface's throws clause.
     */
    @Override
    public <T extends NornevikType> T doHttpRequest(HttpRequestBase httpRequest,
            Parser<? extends NornevikType> parser)
            throws NornevikCredentialsException, NornevikParseException,
            NornevikException, IOException, JsonParseException {
        // The cast to T is unchecked. A parser result of the wrong type fails with
        // ClassCastException at the caller's assignment, not here.
        return (T) executeHttpRequest(httpRequest, parser);
    }
}
