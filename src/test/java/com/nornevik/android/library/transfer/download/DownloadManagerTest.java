/*
 * Checks that a download queued through DownloadManager ends as a file on disk holding the bytes
 * the local server returns. The test registers itself on the EventBus and queues one FileModel. It
 * then idles until a state-change event reports STATUS_COMPLETED, and that event's task gives the
 * path the file was written to.
 */
package com.nornevik.android.library.transfer.download;

import static org.junit.Assert.assertEquals;

import com.nornevik.android.library.EventBus;
import com.nornevik.android.library.LocalJsonServer;
import com.nornevik.android.library.file.model.FileModel;
import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.transfer.download.event.DownloadStateChangeEvent;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A download runs through the Dispatcher and the native transfer engine (its stand-in here). */
@RunWith(RobolectricTestRunner.class)
@Config(application = NorneVikApp.class)
public class DownloadManagerTest {

    /**
     * Set only by an event in the completed state. It stays null through earlier states, which
     * keeps the wait going.
     */
    private DownloadTaskModel mTask;

    @BeforeClass
    public static void startServer() throws Exception {
        LocalJsonServer.start();
    }

    @Subscribe
    public void onStateChange(DownloadStateChangeEvent event) {
        // Events for every other status are ignored, so only a finished task ends the wait.
        if (event.task.mStatus == DownloadTaskModel.STATUS_COMPLETED) {
            mTask = event.task;
        }
    }

    @Test
    public void downloadedFileLandsInTheTargetFolder() throws Exception {
        // The body is five bytes long, which matches the fileLength set below.
        LocalJsonServer.REPLIES.put("/sdk/download", "hello");
        FileModel file = new FileModel();
        file.filePath = "/docs";
        file.fileName = "a.txt";
        file.fileLength = 5;
        EventBus.getInstance().register(this);

        // Queues the single file with "dl" as the target. The test never builds the expected path
        // itself; it reads the path back from the completed task.
        DownloadManager.getInstance().addDownloadTask(Arrays.asList(file), "dl");
        LocalJsonServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mTask != null;
            }
        });

        // Decodes the written bytes as UTF-8 and compares them with the exact text the server
        // sent.
        assertEquals("hello", new String(Files.readAllBytes(new File(mTask.getTargetFullPath()).toPath()), "UTF-8"));
        EventBus.getInstance().unregister(this);
    }
}
