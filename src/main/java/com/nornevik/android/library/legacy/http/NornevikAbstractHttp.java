/*
 * Wraps one DefaultHttpClient, either passed in by the subclass or built by createHttpClient, and
 * builds GET and POST requests for it. Every call runs through one path: executeHttpRequest sends
 * the request, checkStatus rejects anything but 200, and getContent unwraps a gzip body. The
 * caller then gets either a UTF-8 string from doHttpRequest or a NornevikType read by a Parser.
 * Each reading path ends by consuming the entity, so the pooled connection goes back to the
 * manager. The doHttpPost and doHttpGet shortcuts only pair a request factory with doHttpRequest.
 */
package com.nornevik.android.library.legacy.http;

import com.fasterxml.jackson.core.JsonParser;
import com.nornevik.android.library.legacy.entity.NornevikType;
import com.nornevik.android.library.legacy.exception.NornevikCredentialsException;
import com.nornevik.android.library.legacy.exception.NornevikException;
import com.nornevik.android.library.legacy.exception.NornevikParseException;
import com.nornevik.android.library.legacy.parsers.AbstractParser;
import com.nornevik.android.library.legacy.parsers.Parser;
import com.nornevik.cloud.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * The HTTP calls of the server API over one shared HttpClient: request factories, gzip request
 * bodies, and responses either as text or read by a Parser. A 401 answer raises
 * NornevikCredentialsException, any other non-200 answer NornevikException.
 */
public abstract class NornevikAbstractHttp implements NornevikHttp {
    private static final String TAG = "NornevikAbstractHttp";

    /**
     * Used for both the connect timeout and the socket read timeout: 60 000 ms each.
     */
    private static final int TIMEOUT = 60 * 1000;

    private static final String CHARSET = "UTF-8";

    /**
     * Shared by every call made on this object, so it must allow concurrent use, as the pooled
     * client from createHttpClient does.
     */
    private final DefaultHttpClient mHttpClient;

    public NornevikAbstractHttp(DefaultHttpClient httpClient) {
        mHttpClient = httpClient;
    }

    /** A client that several threads may use at once, with connect and read timeouts. */
    public static DefaultHttpClient createHttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT);
        // Stale checking tests a pooled connection before reusing it, at a small cost per request,
        // so a connection the server has closed is not handed out.
        HttpConnectionParams.setStaleCheckingEnabled(params, true);
        PoolingClientConnectionManager cm = new PoolingClientConnectionManager();
        // At most 20 open connections overall and 10 to any one host; further requests wait for a
        // free connection.
        cm.setMaxTotal(20);
        cm.setDefaultMaxPerRoute(10);
        return new DefaultHttpClient(cm, params);
    }

    @Override
    public HttpPost createHttpPost(String url) {
        return new HttpPost(url);
    }

    /** The content goes as the body: JSON when it starts with '{' or '[', else a URL-encoded form. */
    @Override
    public HttpPost createHttpPost(String url, String jsonEntity) {
        HttpPost post = new HttpPost(url);
        // Only the choice of content type uses the trimmed text; the body is sent untrimmed. E.g.
        // "  {\"a\":1}" is sent as application/json and "a=1&b=2" as a form; a null argument
        // throws NullPointerException here.
        String trimmed = jsonEntity.trim();
        ContentType type = trimmed.startsWith("{") || trimmed.startsWith("[")
                ? ContentType.create("application/json", CHARSET)
                : ContentType.create("application/x-www-form-urlencoded", CHARSET);
        post.setEntity(new StringEntity(jsonEntity, type));
        return post;
    }

    @Override
    public HttpPost createHttpPost(String url, NameValuePair... postParameters) {
        return createHttpPost(url, Arrays.asList(postParameters));
    }

    @Override
    public HttpPost createHttpPost(String url, List<NameValuePair> extraParams) {
        HttpPost post = new HttpPost(url);
        try {
            // UTF-8 is always supported, so this checked exception is rethrown unchecked rather
            // than declared.
            post.setEntity(new UrlEncodedFormEntity(extraParams, CHARSET));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return post;
    }

    @Override
    public HttpGet createHttpGet(String url) {
        return new HttpGet(url);
    }

    @Override
    public HttpGet createHttpGet(String url, NameValuePair... queryParams) {
        // With no parameters the URL is used as is, so it gets no trailing '?'.
        if (queryParams.length == 0) {
            return new HttpGet(url);
        }
        String query = URLEncodedUtils.format(Arrays.asList(queryParams), CHARSET);
        // Uses '&' when the URL already has a query; e.g. "/a?x=1" with y=2 gives "/a?x=1&y=2".
        return new HttpGet(url + (url.contains("?") ? "&" : "?") + query);
    }

    /** Gzips the bytes into the post's body and marks it Content-Encoding: gzip. */
    @Override
    public void compressedEntity(byte[] bytes, HttpPost post) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bos);
        gzip.write(bytes);
        // close must come before reading bos, because it writes the gzip trailer; without it the
        // body would be cut short.
        gzip.close();
        // The body is always labelled application/json, whatever the bytes hold; only the
        // Content-Encoding header tells the server to unzip it.
        ByteArrayEntity entity = new ByteArrayEntity(bos.toByteArray(),
                ContentType.create("application/json", CHARSET));
        entity.setContentEncoding("gzip");
        post.setEntity(entity);
    }

    @Override
    public String doHttpPost(String url) throws NornevikCredentialsException,
            NornevikParseException, NornevikException, IOException {
        return doHttpRequest(createHttpPost(url));
    }

    @Override
    public String doHttpPost(String url, String content) throws NornevikCredentialsException,
            NornevikParseException, NornevikException, IOException {
        return doHttpRequest(createHttpPost(url, content));
    }

    @Override
    public String doHttpPost(String url, NameValuePair... postParameters)
            throws NornevikCredentialsException, NornevikParseException, NornevikException,
            IOException {
        return doHttpRequest(createHttpPost(url, postParameters));
    }

    @Override
    public String doHttpGet(String url) throws NornevikCredentialsException,
            NornevikParseException, NornevikException, IOException {
        return doHttpRequest(createHttpGet(url));
    }

    @Override
    public String doHttpGet(String url, NameValuePair... queryParams)
            throws NornevikCredentialsException, NornevikParseException, NornevikException,
            IOException {
        return doHttpRequest(createHttpGet(url, queryParams));
    }

    @Override
    public String doHttpRequest(HttpRequestBase httpRequest) throws IOException,
            NornevikException {
        // If sending fails, the request has already been aborted and the exception passes on; the
        // try below is entered only once a response exists.
        HttpResponse response = executeHttpRequest(httpRequest);
        try {
            checkStatus(response);
            InputStream in = getContent(response);
            // A response with no entity yields an empty string rather than an error.
            if (in == null) {
                return "";
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Reads in 8 KB chunks until the end of the stream, then decodes the whole buffer as
            // UTF-8 at once, so a multi-byte character split across two chunks stays intact.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            in.close();
            return bos.toString(CHARSET);
        } finally {
            // Runs on success and on failure so the connection is released to the pool; an entity
            // left unread would keep one of the 10 per-host connections busy.
            EntityUtils.consumeQuietly(response.getEntity());
        }
    }

    /** Runs the request and reads the answer with the parser. */
    protected NornevikType executeHttpRequest(HttpRequestBase httpRequest,
            Parser<? extends NornevikType> parser) throws NornevikCredentialsException,
            NornevikParseException, NornevikException, IOException {
        HttpResponse response = executeHttpRequest(httpRequest);
        try {
            checkStatus(response);
            InputStream in = getContent(response);
            // Unlike doHttpRequest, a missing body is an error here, because the parser needs
            // input.
            if (in == null) {
                throw new NornevikParseException("empty response");
            }
            // The JsonParser is closed in the inner finally and the entity in the outer one, so
            // both are released even when parse throws.
            JsonParser jp = AbstractParser.createJsonArray(in);
            try {
                return parser.parse(jp);
            } finally {
                jp.close();
            }
        } finally {
            EntityUtils.consumeQuietly(response.getEntity());
        }
    }

    @Override
    public HttpResponse executeHttpRequest(HttpRequestBase httpRequest) throws IOException {
        // Logs the method and the full URI, query string included, at debug level.
        Log.debug(TAG, "execute " + httpRequest.getMethod() + " " + httpRequest.getURI());
        try {
            return mHttpClient.execute(httpRequest);
        } catch (IOException e) {
            // Aborting releases the connection the failed request held before the exception goes
            // on to the caller.
            httpRequest.abort();
            throw e;
        }
    }

    private static void checkStatus(HttpResponse response) throws NornevikException {
        int code = response.getStatusLine().getStatusCode();
        if (code == HttpStatus.SC_OK) {
            return;
        }
        // The body of an error answer is discarded, not read into the exception; only the status
        // line is kept.
        EntityUtils.consumeQuietly(response.getEntity());
        // 401 gets its own exception type so callers can tell a credential failure from other HTTP
        // errors; e.g. a 500 ends as NornevikException "HTTP error: …".
        if (code == HttpStatus.SC_UNAUTHORIZED) {
            throw new NornevikCredentialsException(response.getStatusLine().toString());
        }
        throw new NornevikException("HTTP error: " + response.getStatusLine().toString());
    }

    private static InputStream getContent(HttpResponse response) throws IOException {
        HttpEntity entity = response.getEntity();
        if (entity == null) {
            return null;
        }
        InputStream in = entity.getContent();
        Header encoding = entity.getContentEncoding();
        // Only an explicit gzip Content-Encoding, in any letter case, is unwrapped; any other
        // encoding is passed through as raw bytes.
        if (in != null && encoding != null && "gzip".equalsIgnoreCase(encoding.getValue())) {
            in = new GZIPInputStream(in);
        }
        return in;
    }
}
