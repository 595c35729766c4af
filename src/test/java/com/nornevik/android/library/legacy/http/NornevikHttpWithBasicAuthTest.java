/*
 * Exercises the HTTP client wrapper against a local HttpServer whose handlers answer on four
 * paths: a token JSON, an echo that unzips a gzip request body, a 404 and a bare 401. The server
 * starts before each test and stops after it, and every test builds its own client from
 * NornevikAbstractHttp.createHttpClient(). The tests check that a token answer goes through the
 * parser into typed fields, that a compressed POST body reaches the server intact, and that a 401
 * surfaces as NornevikCredentialsException. A further test runs more refused downloads than the
 * client's per-host connection limit to show that each refused download returns its pooled
 * connection.
 */
package com.nornevik.android.library.legacy.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.nornevik.android.library.legacy.download.HttpDownloader;
import com.nornevik.android.library.legacy.entity.hawana.HawanaReturnedTokenInfo;
import com.nornevik.android.library.legacy.exception.DownloadException;
import com.nornevik.android.library.legacy.exception.NornevikCredentialsException;
import com.nornevik.android.library.legacy.exception.ResumeException;
import com.nornevik.android.library.legacy.parsers.hawana.HawanaReturnedTokenInfoParser;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Server calls over HttpClient against a local server: parsed answers, gzip bodies, 401. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NornevikHttpWithBasicAuthTest {

    private HttpServer server;
    private String base;
    /**
     * Written by the server's handler thread and read by the test thread after the request
     * returns, hence volatile.
     */
    private volatile String received;

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/oauth", ex -> {
            byte[] body = ("{\"access_token\":\"AT1\",\"expire_in\":\"3600\",\"member_id\":\"42\","
                    + "\"refresh_token\":\"RT1\",\"username\":\"li\"}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.createContext("/handset1", ex -> {
            InputStream in = ex.getRequestBody();
            if ("gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // Reads until read() returns -1 at the end of the body; the loop also stops if read()
            // ever returns 0.
            for (int n; (n = in.read(buf)) > 0;) {
                bos.write(buf, 0, n);
            }
            received = bos.toString("UTF-8");
            byte[] body = "{\"err\":0}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            OutputStream os = ex.getResponseBody();
            os.write(body);
            ex.close();
        });
        server.createContext("/missing", ex -> {
            byte[] body = "not here".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(404, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.createContext("/denied", ex -> {
            // A length of -1 sends the 401 with no body at all.
            ex.sendResponseHeaders(401, -1);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void tokenAnswerIsParsedAndGzipBodyArrives() throws Exception {
        NornevikHttp http = new NornevikHttpWithBasicAuth(NornevikAbstractHttp.createHttpClient());
        HttpPost post = http.createHttpPost(base + "/oauth", "grant_type=password&username=li");
        HawanaReturnedTokenInfo token = http.doHttpRequest(post, new HawanaReturnedTokenInfoParser());
        assertEquals("AT1", token.getAccess_token());
        assertEquals(3600, token.getExpire_in());
        assertEquals(42, token.getMember_id());
        assertEquals("RT1", token.getRefresh_token());

        HttpPost gz = http.createHttpPost(base + "/handset1");
        http.compressedEntity("{\"action\":\"getcontactcount\"}".getBytes(StandardCharsets.UTF_8), gz);
        assertEquals("{\"err\":0}", http.doHttpRequest(gz));
        assertEquals("{\"action\":\"getcontactcount\"}", received);
    }

    @Test
    public void unauthorizedAnswerRaisesCredentialsException() throws Exception {
        NornevikHttp http = new NornevikHttpWithBasicAuth(NornevikAbstractHttp.createHttpClient());
        try {
            http.doHttpPost(base + "/denied", "{}");
            fail("401 must raise");
        } catch (NornevikCredentialsException expected) {
            // the caller asks the user to log in again
        }
    }

    @Test
    public void refusedDownloadsGiveTheirConnectionsBack() throws Exception {
        NornevikHttp http = new NornevikHttpWithBasicAuth(NornevikAbstractHttp.createHttpClient());
        // the client keeps at most 10 connections to one host
        for (int i = 0; i < 12; i++) {
            HttpGet get = http.createHttpGet(base + "/missing");
            // Caps the wait for a pooled connection at 2000 ms, so a leaked connection makes a
            // later iteration fail quickly instead of hanging the run.
            get.getParams().setLongParameter(ClientPNames.CONN_MANAGER_TIMEOUT, 2000);
            try {
                // Twelve iterations go past the limit noted above, so if any refused download kept
                // its connection, the pool would run dry before the loop ends. Even iterations
                // pass -1 and odd ones pass 5.
                new HttpDownloader(http, get).download(new ByteArrayOutputStream(), i % 2 == 0 ? -1 : 5);
                fail("404 must raise");
            } catch (DownloadException e) {
                assertEquals(i + ": ", "HTTP error code: 404", e.getMessage());
            } catch (ResumeException e) {
                // Only the odd iterations, those that pass 5, may end in ResumeException instead
                // of the 404 DownloadException.
                assertEquals(1, i % 2);
            }
        }
    }
}
