/*
 * Runs the django client's file API against a local com.sun.net.httpserver that plays the file
 * service. Before each test the server binds to a free port and ServerAddress is given that port;
 * after each test the override is cleared and the server stopped. One handler serves both paths. A
 * multipart POST to the file path stores the file part under a new id and answers with its md5. A
 * POST to the chunk path answers with the md5 of the chunk part. A GET returns the stored bytes
 * named by fileIds, starting at an offset when a Range header comes. The tests then compare what
 * the server received or sent with the local file.
 */
package com.taobao.django.client.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.taobao.django.client.DjangoClient;
import com.taobao.django.client.config.Env;
import com.taobao.django.client.config.ServerAddress;
import com.taobao.django.client.io.ChunkTransferredListener;
import com.taobao.django.client.io.DownloadResponseHelper;
import com.taobao.django.client.io.TransferredListener;
import com.taobao.django.client.module.req.ChunkUpTxnProcessReq;
import com.taobao.django.client.module.req.FileUpReq;
import com.taobao.django.client.module.req.FilesDownReq;
import com.taobao.django.client.module.resp.ChunkUpTxnProcessResp;
import com.taobao.django.client.module.resp.FileUpResp;
import com.taobao.django.client.module.resp.FilesDownResp;
import com.taobao.django.client.util.MD5Utils;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/** Files go up (whole or by chunks) and come back down (resumed from an offset) through the django client. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpDjangoClientTest {
    private HttpServer server;
    /**
     * Maps each id the handler hands out ("d0", "d1", ...) to the bytes uploaded under it; JUnit
     * makes a new test instance per test, so each test starts with an empty map.
     */
    private final Map<String, byte[]> stored = new HashMap<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, so runs never collide on a fixed one; the real
        // port is read back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/rest/1.0/file", this::handle);
        server.createContext("/rest/1.0/chunk/process", this::handle);
        server.start();
        // The override carries the port that was actually bound, which is known only after binding
        // to port 0.
        ServerAddress.setHostOverride("127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        // The override is cleared before the server goes away, so nothing afterwards keeps a host
        // that no longer answers.
        ServerAddress.setHostOverride(null);
        server.stop(0);
    }

    /** Stores part "file"; answers a "chunk" with its md5; serves stored bytes by fileIds, honouring "Range: bytes=N-". */
    private void handle(HttpExchange ex) throws java.io.IOException {
        // The whole body is read first, because both the multipart parsing and the choice of reply
        // need it.
        byte[] body = IOUtils.toByteArray(ex.getRequestBody());
        String query = ex.getRequestURI().getQuery();
        if ("POST".equals(ex.getRequestMethod())) {
            // ISO-8859-1 maps every byte to exactly one char and back, so the binary file and
            // chunk parts survive the trip through a String in part.
            String text = new String(body, StandardCharsets.ISO_8859_1);
            // Multipart delimiter lines are "--" followed by the boundary, so
            // "multipart/form-data; boundary=abc" gives "--abc".
            String boundary = "--" + ex.getRequestHeaders().getFirst("Content-Type").replaceAll(".*boundary=([^;]+).*", "$1");
            if (ex.getRequestURI().getPath().endsWith("process")) {
                byte[] data = part(text, boundary, "chunk");
                // The received chunk goes to a temp file so that its md5 comes from the same
                // MD5Utils call the test uses on its side.
                File chunk = File.createTempFile("chunk", ".bin");
                Files.write(chunk.toPath(), data);
                reply(ex, 200, ("{\"code\":0,\"isRapid\":false,\"data\":{\"md5\":\""
                        + MD5Utils.getFileMD5String(chunk) + "\"}}").getBytes());
                return;
            }
            byte[] data = part(text, boundary, "file");
            String md5 = new String(part(text, boundary, "md5"), StandardCharsets.ISO_8859_1);
            // Ids follow the map size: the first upload gets "d0" and the next "d1"; they stay
            // unique because nothing is ever removed.
            String id = "d" + stored.size();
            stored.put(id, data);
            // The md5 field is echoed from the request rather than computed, and ext carries the
            // gcid "G1" that the first test looks for.
            reply(ex, 200, ("{\"code\":0,\"isRapid\":false,\"data\":{\"id\":\"" + id + "\",\"md5\":\"" + md5
                    + "\",\"size\":" + data.length + ",\"ext\":{\"nornevik\":{\"gcid\":\"G1\"}}}}").getBytes());
            return;
        }
        // A query such as "fileIds=d0&..." selects key "d0", wherever fileIds stands in the query.
        byte[] data = stored.get(query.replaceAll(".*fileIds=([^&]*).*", "$1"));
        String range = ex.getRequestHeaders().getFirst("Range");
        if (data == null) {
            // The HTTP status is 404, but the body's code is 400, and the first test expects
            // getCode to give 400.
            reply(ex, 404, "{\"code\":400,\"msg\":\"not found\"}".getBytes());
        } else if (range != null) {
            // Only the open-ended form "bytes=N-" is handled: "bytes=1000-" gives 1000, and the
            // reply is a 206 carrying everything from byte 1000 to the end.
            int from = Integer.parseInt(range.replaceAll("bytes=(\\d+)-", "$1"));
            reply(ex, 206, java.util.Arrays.copyOfRange(data, from, data.length));
        } else {
            reply(ex, 200, data);
        }
    }

    private static byte[] part(String text, String boundary, String name) {
        // The search starts at the part's name="..." header, finds the blank line that ends that
        // part's headers and skips its 4 characters; the content then runs up to the CRLF in front
        // of the next delimiter.
        int start = text.indexOf("\r\n\r\n", text.indexOf("name=\"" + name + "\"")) + 4;
        return text.substring(start, text.indexOf("\r\n" + boundary, start)).getBytes(StandardCharsets.ISO_8859_1);
    }

    private static void reply(HttpExchange ex, int status, byte[] bytes) throws java.io.IOException {
        // The exact body length is declared up front, so the client reads a fixed-length response.
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Test
    public void uploadsThenDownloadsResumingAtOffset() throws Exception {
        // The key, secret and account values are not looked at by this handler; only the host
        // override matters here.
        DjangoClient client = HttpDjangoClient.regeisterClient(RuntimeEnvironment.getApplication(),
                "key", "secret", "kanboxacl", "kanboxuid", Env.DAILY);
        // A fixed seed makes the 300 KiB content the same on every run.
        byte[] content = new byte[300 * 1024];
        new Random(7).nextBytes(content);
        File src = File.createTempFile("upload", ".bin");
        Files.write(src.toPath(), content);

        // A one-element array lets the anonymous listener write a value the test can read; it
        // keeps only the last count reported.
        final long[] sent = {0};
        FileUpReq up = new FileUpReq(src, new TransferredListener() {
            @Override
            public void onTransferred(long transferred) {
                sent[0] = transferred;
            }
        });
        up.setMd5(MD5Utils.getFileMD5String(src));
        FileUpResp upResp = client.getFileApi().uploadDirect(up);
        assertTrue(upResp.isSuccess());
        // The last progress value reported must equal the whole file, 300 * 1024 bytes.
        assertEquals(content.length, sent[0]);
        // This passes only because the handler sends back the md5 it received.
        assertEquals(up.getMd5(), upResp.getFileInfo().getMd5());
        assertEquals("G1", ((Map<?, ?>) upResp.getFileInfo().getExt().get("nornevik")).get("gcid"));

        // resume: the first 1000 bytes are already on disk
        File part = File.createTempFile("down", ".kb");
        try (FileOutputStream out = new FileOutputStream(part)) {
            out.write(content, 0, 1000);
        }
        FilesDownReq down = new FilesDownReq(upResp.getFileInfo().getId());
        // This matches the only Range form the handler parses, so the server sends bytes 1000 to
        // the end.
        down.setRange("bytes=1000-");
        // The parameter carries a space and a bare '&'; the handler's regex still finds fileIds
        // anywhere in the query.
        down.setUrlParameter("model=Robo Phone&x");
        FilesDownResp downResp = client.getFileApi().downloadBatch(down);
        assertTrue(downResp.isSuccess());
        // The remaining 300 * 1024 - 1000 bytes are written from offset 1000, and the assertion
        // below expects the file to end up byte for byte equal to content.
        new DownloadResponseHelper().writeSingleFile(downResp.getResp().getEntity().getContent(), part, 1000, null);
        // The response is released before the file is read back.
        client.release(downResp);
        assertArrayEquals(content, Files.readAllBytes(part.toPath()));

        // No upload was stored under "nope", so the handler takes its not-found branch.
        FilesDownResp missing = client.getFileApi().downloadBatch(new FilesDownReq("nope"));
        assertFalse(missing.isSuccess());
        assertEquals(400, missing.getCode());
        client.release(missing);
    }

    /** Chunk sequence n (1-based) carries bytes [(n-1)*size, n*size): the md5 the server got matches the client's. */
    @Test
    public void chunkUploadSendsTheChunkOfItsSequence() throws Exception {
        DjangoClient client = HttpDjangoClient.regeisterClient(RuntimeEnvironment.getApplication(),
                "key", "secret", "kanboxacl", "kanboxuid", Env.DAILY);
        // 2500 bytes in chunks of 1000 make three chunks; the last holds the remaining 500 bytes.
        byte[] content = new byte[2500];
        new Random(3).nextBytes(content);
        File src = File.createTempFile("chunked", ".bin");
        Files.write(src.toPath(), content);
        final long[] progress = {0, 0};
        // The request starts at sequence 1, but the loop sets the sequence before each send, so
        // only sequences 2 and 3 go out.
        ChunkUpTxnProcessReq req = new ChunkUpTxnProcessReq("d9", src, 1, new ChunkTransferredListener() {
            @Override
            public void onChunkTransferred(int sequence, long transferred) {
                progress[0] = sequence;
                progress[1] = transferred;
            }
        });
        req.setChunkSize(1000);
        // Sequence 2 should carry bytes 1000 to 2000 and sequence 3 bytes 2000 to 2500; the chunk
        // handler never looks at the id "d9".
        for (int sequence = 2; sequence <= 3; sequence++) {
            req.setSequence(sequence);
            ChunkUpTxnProcessResp resp = client.getFileApi().uploadChunkProcess(req);
            assertTrue(resp.isSuccess());
            // The server hashes exactly the bytes it received, so a match shows that the client
            // sent the slice belonging to that sequence.
            assertEquals(MD5Utils.getFileChunkMD5String(src, sequence, 1000), resp.getData().getMd5());
        }
        // The listener's last call came from sequence 3.
        assertEquals(3, progress[0]);
        assertEquals(500, progress[1]); // the last chunk is the rest of the file
    }
}
