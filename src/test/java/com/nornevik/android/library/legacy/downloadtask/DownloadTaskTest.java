/*
 * These Robolectric tests run the download code against a JDK HttpServer bound to a random
 * loopback port. Each network test calls startRuntime first, which points the host override at
 * that server, rebuilds the runtime, empties the provider tables and fakes mounted storage. Each
 * finally block clears the override and stops the server. The queue test inserts a waiting task
 * row and polls the provider until the row reads finished. The single-download test holds the
 * first response on a latch so it can be replaced while still in flight. The preview test checks
 * CRLF line splitting, and the thumbnail test checks the statistics string with no server at all.
 */
package com.nornevik.android.library.legacy.downloadtask;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.controller.NornevikController;
import com.nornevik.android.library.legacy.controller.NornevikListener;
import com.nornevik.android.library.legacy.downloadtask.single.SingleDownloadTask;
import com.nornevik.android.library.legacy.downloadtask.single.SingleDownloadTasklistener;
import com.nornevik.android.library.legacy.downloadthumbnail.DownloadThumbnailTask;
import com.nornevik.android.library.legacy.entity.UserInfo;
import com.nornevik.android.library.legacy.entity.VideoOnlineResultInfo;
import com.nornevik.android.library.legacy.exception.DownloadException;
import com.nornevik.android.library.legacy.exception.MessagingException;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.legacy.provider.NornevikProvider;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.sun.net.httpserver.HttpServer;
import com.taobao.django.client.config.ServerAddress;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The download queue takes a waiting task row, fetches the file and marks the row finished; the
 * single download and the video preview answer against a local server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NorneVikApp.class)
public class DownloadTaskTest {

    @Test
    public void waitingDownloadIsFetchedAndFinished() throws Exception {
        final byte[] content = "hello nornevik".getBytes(StandardCharsets.UTF_8);
        // A one-element array lets the handler lambda, which runs on the server's thread, hand the
        // query string back to the test thread.
        final String[] query = new String[1];
        // Port 0 lets the OS pick a free port, and startRuntime reads it back through
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/rest/1.0/file", ex -> {
            query[0] = ex.getRequestURI().getQuery();
            // The exact body length is declared, so the client gets a fixed-length body of 14
            // bytes.
            ex.sendResponseHeaders(200, content.length);
            ex.getResponseBody().write(content);
            ex.close();
        });
        server.start();
        try {
            Context ctx = startRuntime(server);
            NornevikContent.Task task = new NornevikContent.Task();
            task.taskType = NornevikContent.Task.TYPE_DOWNLOAD;
            task.state = NornevikContent.Task.STATE_WAIT;
            task.fileName = "a.txt";
            task.filePath = "docs";
            task.serverPath = "/docs/a.txt";
            task.fileLength = content.length;
            task.gcid = "g1";
            // This differs from gcid "g1". The query assertion below expects gcid=dj1, so the
            // request's gcid parameter comes from this field.
            task.mFileId = "dj1";
            Uri row = ctx.getContentResolver().insert(NornevikContent.Task.CONTENT_URI, task.toContentValues());

            // This keeps the exception from endConnecting so that a failed assertion can print its
            // code and message.
            final DownloadException[] failure = new DownloadException[1];
            DownloadTask.getInstance().addListener(new DownloadTasklistener() {
                public void downloadTaskDone(int i, int j, boolean status) { }
                public void downloadStarted(NornevikContent.Task t, int a, int b, long c) { }
                public void startConnecting(NornevikContent.Task t, int a, int b) { }
                public void endConnecting(NornevikContent.Task t, int a, int b, DownloadException e) {
                    failure[0] = e;
                }
                public void downloadProgress(NornevikContent.Task t, int a, int b, long c) { }
                public void downloadEnded(NornevikContent.Task t, int a, int b) { }
                public void refreshUI() { }
            });
            DownloadTask.getInstance().startDownloadTask();
            // The queue runs on its own thread, so the test polls for up to 20 s in 100 ms steps.
            // It stops as soon as the row's tstate equals STATE_FINISH.
            long end = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < end && NornevikContent.count(ctx, row, "tstate = ?",
                    new String[] {String.valueOf(NornevikContent.Task.STATE_FINISH)}) == 0) {
                Thread.sleep(100);
            }
            // The message reads "null" when no failure was reported, and otherwise shows the code,
            // a space and the message.
            assertEquals(String.valueOf(failure[0] == null ? null : failure[0].getCode() + " " + failure[0].getMessage()),
                    1, NornevikContent.count(ctx, row, "tstate = ?",
                    new String[] {String.valueOf(NornevikContent.Task.STATE_FINISH)}));
            // The file path is built as localCacheDir / user dir / filePath / fileName, which here
            // is li/docs/a.txt.
            File file = new File(NornevikAppRuntime.getInstance().localCacheDir, "li/docs/a.txt");
            assertArrayEquals(content, Files.readAllBytes(file.toPath()));
            // the statistics parameters go by their names
            assertTrue(query[0], query[0].contains("&gcid=dj1&") && query[0].contains("&name=a.txt&"));
        } finally {
            // The singleton queue is shut down before the override is cleared and the server
            // stops.
            DownloadTask.getInstance().onDestroy();
            ServerAddress.setHostOverride(null);
            server.stop(0);
        }
    }

    /** Points the app's runtime at the local server, with storage and a signed-in user "li". */
    private static Context startRuntime(HttpServer server) {
        // The override is set before the runtime is rebuilt, because the client builds its URLs
        // when it is registered.
        ServerAddress.setHostOverride("127.0.0.1:" + server.getAddress().getPort());
        Context ctx = RuntimeEnvironment.getApplication();
        // A fresh runtime for this test's app; its django client builds its URLs when
        // registered, now with the local host.
        NornevikAppRuntime.dispose();
        NornevikAppRuntime.getInstance().init();
        // the provider keeps one database handle for the process: start from empty tables
        NornevikProvider.clearDBTable(ctx);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // StatFs for external storage is given 1000 blocks of 1000 bytes each, all free and
        // available, so a free-space check finds room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        // Robolectric's WifiLock has no binder, so its toString (logged by the runtime on the
        // first acquire) throws; taking the lock here first keeps the queue off that line.
        try {
            NornevikAppRuntime.getInstance().acquireWiFiLock();
        } catch (NullPointerException robolectricWifiLock) {
            // the lock is held by now
        }
        // The user dir "li" names the cache subfolder that downloads are written into.
        UserInfo user = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo();
        user.setloginName("li");
        user.setUserDir("li");
        return ctx;
    }

    /**
     * This builds a single-download description. gcid and djangoId share one value, so the server
     * handler can tell requests apart by "gcid=" in the query.
     */
    private static NornevikDownload.DownloadTaskInfo single(String name, String djangoId, int length) {
        NornevikDownload.DownloadTaskInfo task = new NornevikDownload.DownloadTaskInfo();
        task.fileName = name;
        task.filePath = "docs";
        task.serverPath = "/docs/" + name;
        task.fileLength = length;
        task.gcid = djangoId;
        task.djangoId = djangoId;
        return task;
    }

    @Test
    public void aReplacedSingleDownloadReportsNothingAgainstTheNewOne() throws Exception {
        final byte[] content = "hello nornevik".getBytes(StandardCharsets.UTF_8);
        final CountDownLatch firstAsked = new CountDownLatch(1);
        final CountDownLatch releaseFirst = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets the second request be answered while the first handler waits on
        // releaseFirst. On the default dispatcher thread, the held request would block every other
        // request.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/rest/1.0/file", ex -> {
            // Only the request for "dA" is held; matching the trailing "&" keeps the match to that
            // exact id.
            if (ex.getRequestURI().getQuery().contains("gcid=dA&")) {
                firstAsked.countDown();
                try {
                    // The wait is capped at 20 s, so a stuck client cannot hang the server thread
                    // forever.
                    releaseFirst.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // answer now
                }
            }
            ex.sendResponseHeaders(200, content.length);
            ex.getResponseBody().write(content);
            ex.close();
        });
        server.start();
        // This is a copy-on-write list because downloadEnded runs on download threads while the
        // test thread reads the list.
        final List<String> ended = new CopyOnWriteArrayList<String>();
        SingleDownloadTasklistener listener = new SingleDownloadTasklistener() {
            public void startConnecting(NornevikDownload.DownloadTaskInfo task) { }
            public void downloadStarted(NornevikDownload.DownloadTaskInfo task) { }
            public void downloadProgress(NornevikDownload.DownloadTaskInfo task, long progress) { }
            public void downloadEnded(NornevikDownload.DownloadTaskInfo task, DownloadException e) {
                ended.add(task.fileName + (e == null ? "" : " " + e.getCode()));
            }
        };
        try {
            startRuntime(server);
            SingleDownloadTask.getInstance().addListener(listener);
            SingleDownloadTask.getInstance().downloadFile(single("a.txt", "dA", content.length));
            // The test waits until the first request reaches the server, so the next downloadFile
            // replaces a download that is already in flight.
            assertTrue(firstAsked.await(20, TimeUnit.SECONDS));
            // a second file is opened while the first one's answer is still on its way
            SingleDownloadTask.getInstance().downloadFile(single("b.txt", "dB", content.length));
            long end = System.currentTimeMillis() + 20000;
            // The second file is not held, so it should be the first to report its end; the loop
            // waits until any end is reported.
            while (System.currentTimeMillis() < end && ended.isEmpty()) {
                Thread.sleep(100);
            }
            // Only now is the first response let through, so the replaced download can finish and
            // could still call back.
            releaseFirst.countDown();
            // Each live thread whose class name ends in SingleDownloadTask$DownloadThread is
            // joined for up to 20 s. Any late downloadEnded from the first download is therefore
            // in the list before the check.
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getClass().getName().endsWith("SingleDownloadTask$DownloadThread")) {
                    t.join(20000);
                }
            }
            // There must be exactly one entry, "b.txt" with no error code: the replaced download
            // reported neither success nor error.
            assertEquals(Arrays.asList("b.txt"), ended);
        } finally {
            // The latch is released again here so a held handler thread is freed even if an
            // assertion failed; counting down an already-open latch has no effect.
            releaseFirst.countDown();
            SingleDownloadTask.getInstance().removeListener(listener);
            SingleDownloadTask.getInstance().onDestroy();
            ServerAddress.setHostOverride(null);
            server.stop(0);
        }
    }

    @Test
    public void videoPreviewAnswerInCrlfLinesGivesOneUrlALine() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/rest/1.0/stream", ex -> {
            // Each of the two URLs ends in CRLF, including the last one.
            byte[] body = "http://h/1.ts\r\nhttp://h/2.ts\r\n".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        // The queue hands the URL array from the callback thread to the test thread.
        final BlockingQueue<String[]> urls = new ArrayBlockingQueue<String[]>(1);
        NornevikListener listener = new NornevikListener() {
            @Override
            public void getVideoPreviewURlCallback(MessagingException result, int progress,
                    VideoOnlineResultInfo info) {
                // Only the callback with progress 100 carries the finished result.
                if (progress == 100) {
                    urls.add(info.getPreVideoUrl());
                }
            }
        };
        try {
            startRuntime(server);
            NornevikController.getInstance().addListener(listener);
            NornevikController.getInstance().getVideoPreviewUrl("dj1", false);
            // Exactly two clean entries are expected, so no "\r" may remain and the trailing CRLF
            // must not add an empty entry. If no callback comes within 20 s, poll returns null and
            // the check fails.
            assertArrayEquals(new String[] {"http://h/1.ts", "http://h/2.ts"}, urls.poll(20, TimeUnit.SECONDS));
        } finally {
            NornevikController.getInstance().removeListener(listener);
            ServerAddress.setHostOverride(null);
            server.stop(0);
        }
    }

    @Test
    public void thumbnailStatisticsGoByTheirNames() {
        // An empty anonymous subclass gives an instance, and getStatistices is then called on it
        // directly.
        DownloadThumbnailTask thumbnails = new DownloadThumbnailTask() { };
        try {
            String params = thumbnails.getStatistices("g1", "a.jpg");
            // Each pair is matched with an "&" on both sides, so it has to appear by name in the
            // middle of the string.
            assertTrue(params, params.contains("&gcid=g1&") && params.contains("&name=a.jpg&"));
        } finally {
            thumbnails.onDestroy();
        }
    }
}
