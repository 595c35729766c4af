/*
 * Stands in for the app's JSON server in JVM tests. A test fills REPLIES with a body per request
 * path, and start() binds an HttpServer to a free local port once per process and publishes its
 * URL through the ConfigManager system property. idleUntil pumps the Robolectric main looper while
 * background requests complete.
 */
package com.nornevik.android.library;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nornevik.android.library.config.ConfigManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Test helper: an HTTP server on 127.0.0.1 answering each path with the JSON a test put there, and
 * the setting that points the app at it. start() must run before the Application is created
 * (a @BeforeClass), because ConfigManager reads the setting once.
 */
public final class LocalJsonServer {

    /**
     * Concurrent because the server's handler thread reads it while the test thread writes it;
     * keys are paths without query strings, such as "/handset1".
     */
    public static final Map<String, String> REPLIES = new ConcurrentHashMap<String, String>();
    private static HttpServer sServer;

    public static synchronized void start() throws IOException {
        // Later calls keep the first server, so the property keeps pointing at the port that was
        // already read.
        if (sServer != null) {
            return;
        }
        sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        sServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String reply = REPLIES.get(ex.getRequestURI().getPath());
                // A path with no stored reply gets the body "{}" with status 404.
                byte[] body = (reply == null ? "{}" : reply).getBytes("UTF-8");
                ex.sendResponseHeaders(reply == null ? 404 : 200, body.length);
                OutputStream out = ex.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        sServer.start();
        System.setProperty(ConfigManager.PROP_SERVER_URL, "http://127.0.0.1:" + sServer.getAddress().getPort());
    }

    /** Runs the main looper until done says true (or 10 s pass), letting worker threads finish. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        // Timing out does not throw; the caller's next assertion then fails instead.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            // Runs the tasks queued on the main looper, so results posted back from worker threads
            // reach subscribers.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private LocalJsonServer() {
    }
}
