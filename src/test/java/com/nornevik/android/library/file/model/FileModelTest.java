/*
 * Checks that a directory listing fetched from the local JSON server is written to SQLite and
 * announced on the event bus. Every call to FileModel.asyncGetFileList requests "/handset1",
 * whatever the directory. A test therefore stores the reply first, registers this object with
 * EventBus, and then pumps the main looper until onFileListGot has stored a FileListGotEvent. Rows
 * are then read back per directory with createCursorFromDB, which lets the tests see both the
 * parsed fields and the removal of rows the server no longer lists.
 */
package com.nornevik.android.library.file.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.nornevik.android.library.EventBus;
import com.nornevik.android.library.LocalJsonServer;
import com.nornevik.android.library.file.event.FileListGotEvent;
import com.nornevik.android.library.legacy.NorneVikApp;
import com.squareup.otto.Subscribe;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = NorneVikApp.class)
public class FileModelTest {

    /**
     * Null until the bus delivers an event; list() clears it before each request so that a wait
     * never ends on an older event.
     */
    private FileListGotEvent mEvent;

    @BeforeClass
    public static void startServer() throws Exception {
        LocalJsonServer.start();
    }

    @Subscribe
    public void onFileListGot(FileListGotEvent event) {
        mEvent = event;
    }

    @Test
    public void fileListFromServerLandsInSqliteAndIsAnnounced() throws Exception {
        // Names are Base64 ("a.txt", "docs"); slots: name, type, -, -, gcid, size, mtime, share, host, -, django id.
        LocalJsonServer.REPLIES.put("/handset1", "{\"ERRNO\":0,\"DATA\":{\"acInfo\":{\"total\":\"100\",\"used\":\"5\"},"
                + "\"modiTime\":\"77\",\"fList\":[[\"YS50eHQ=\",\"0\",\"\",\"\",\"g1\",\"5\",\"1000\",\"\",\"\",\"\",\"d1\"],"
                + "[\"ZG9jcw==\",\"1\",\"\",\"\",\"\",\"0\",\"0\",\"\",\"\",\"\",\"\"]]}}");
        // Registering before the request means the event cannot arrive before a subscriber exists.
        EventBus.getInstance().register(this);

        FileModel.asyncGetFileList("/", 0, 0);
        LocalJsonServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mEvent != null;
            }
        });

        assertTrue(mEvent.success);
        Cursor c = FileModel.createCursorFromDB("/", FileModel.ALL, FileModel.COL_FILE_NAME, true);
        assertEquals(2, c.getCount());
        c.moveToFirst(); // folders first
        assertEquals("docs", c.getString(c.getColumnIndex(FileModel.COL_FILE_NAME)));
        // The entry whose type slot is "1" is the one stored as DIR.
        assertEquals(FileModel.DIR, c.getInt(c.getColumnIndex(FileModel.COL_FILE_TYPE)));
        c.moveToNext();
        assertEquals("a.txt", c.getString(c.getColumnIndex(FileModel.COL_FILE_NAME)));
        // Taken from the size slot of the file entry, "5".
        assertEquals(5, c.getLong(c.getColumnIndex(FileModel.COL_FILE_LENGTH)));
        c.close();
        EventBus.getInstance().unregister(this);
    }

    @Test
    public void subfolderRemovedOnServerLosesItsStoredChildren() throws Exception {
        EventBus.getInstance().register(this);
        list("/docs", "[[\"c3Vi\",\"1\",\"\",\"\",\"\",\"0\",\"0\",\"\",\"\",\"\",\"\"]]"); // folder "sub"
        list("/docs/sub", "[[\"Yi50eHQ=\",\"0\",\"\",\"\",\"g2\",\"3\",\"1000\",\"\",\"\",\"\",\"d2\"]]"); // "b.txt"
        assertEquals(1, count("/docs/sub"));
        // Listing the parent again with an empty fList removes "sub", and the assertion below
        // shows that its stored children go with it.
        list("/docs", "[]"); // "sub" is gone on the server

        assertEquals(0, count("/docs/sub"));
        EventBus.getInstance().unregister(this);
    }

    private static int count(String dir) {
        Cursor c = FileModel.createCursorFromDB(dir, FileModel.ALL, FileModel.COL_FILE_NAME, true);
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * Every directory is served from the same path, so the reply must be replaced before each
     * request; a listing that fails stops the test at the success check.
     */
    private void list(String dir, String fList) throws Exception {
        LocalJsonServer.REPLIES.put("/handset1", "{\"ERRNO\":0,\"DATA\":{\"acInfo\":{\"total\":\"100\",\"used\":\"5\"},"
                + "\"modiTime\":\"77\",\"fList\":" + fList + "}}");
        mEvent = null;
        FileModel.asyncGetFileList(dir, 0, 0);
        LocalJsonServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mEvent != null;
            }
        });
        assertTrue(mEvent.success);
    }
}
