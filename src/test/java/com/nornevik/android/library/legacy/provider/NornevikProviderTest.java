/*
 * Checks the content provider's task and favorites tables through the ContentResolver. Each test
 * first clears the tables with clearDBTable, inserts rows built as ContentValues, and then reads
 * them back through the NornevikContent helpers. The first test checks that loadOneRunningTask
 * picks tasks by type and state and that count() honours a selection. The second checks that
 * deleting a folder's favorites removes the folder and its subfolders but not a sibling whose name
 * only starts the same way.
 */
package com.nornevik.android.library.legacy.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.nornevik.android.library.legacy.NorneVikApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Task rows go into the provider's database and the queues read them back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NornevikProviderTest {

    /**
     * Builds a task with fixed path and length values so the reads can check that serverPath and
     * fileLength survive the round trip.
     */
    private static NornevikContent.Task task(int type, String name, int state) {
        NornevikContent.Task t = new NornevikContent.Task();
        t.taskType = type;
        t.fileName = name;
        t.filePath = "/docs";
        t.serverPath = "/docs/" + name;
        t.fileLength = 1234;
        t.state = state;
        return t;
    }

    @Test
    public void insertedTasksComeBackByTypeAndState() {
        Context ctx = RuntimeEnvironment.getApplication();
        // the provider keeps one database handle for the process: start from empty tables
        NornevikProvider.clearDBTable(ctx);
        ctx.getContentResolver().insert(NornevikContent.Task.CONTENT_URI,
                task(NornevikContent.Task.TYPE_UPLOAD, "up.txt", NornevikContent.Task.STATE_WAIT).toContentValues());
        ctx.getContentResolver().insert(NornevikContent.Task.CONTENT_URI,
                task(NornevikContent.Task.TYPE_DOWNLOAD, "paused.txt", NornevikContent.Task.STATE_PAUSE).toContentValues());
        // The only download at this point is paused, and the waiting task is an upload, so neither
        // the state filter nor the type filter may let a row through.
        assertNull(NornevikContent.Task.loadOneRunningTask(ctx, NornevikContent.Task.TYPE_DOWNLOAD));

        ctx.getContentResolver().insert(NornevikContent.Task.CONTENT_URI,
                task(NornevikContent.Task.TYPE_DOWNLOAD, "down.txt", NornevikContent.Task.STATE_WAIT).toContentValues());
        NornevikContent.Task next = NornevikContent.Task.loadOneRunningTask(ctx, NornevikContent.Task.TYPE_DOWNLOAD);
        assertEquals("down.txt", next.fileName);
        assertEquals("/docs/down.txt", next.serverPath);
        assertEquals(1234, next.fileLength);
        // A null selection counts every row: one upload and two downloads.
        assertEquals(3, NornevikContent.count(ctx, NornevikContent.Task.CONTENT_URI, null, null));
        // "ttype" is the task-type column name as stored in the table.
        assertEquals(1, NornevikContent.count(ctx, NornevikContent.Task.CONTENT_URI, "ttype = ?",
                new String[] {String.valueOf(NornevikContent.Task.TYPE_UPLOAD)}));
    }

    @Test
    @Config(application = NorneVikApp.class)
    public void deletingAFolderKeepsTheFavoritesOfASiblingNamedLikeIt() {
        Context ctx = RuntimeEnvironment.getApplication();
        NornevikProvider.clearDBTable(ctx);
        for (String dir : new String[] {"/a", "/a/b", "/ab"}) {
            NornevikContent.Favorites f = new NornevikContent.Favorites();
            f.parentPath = dir;
            f.fileName = "x.txt";
            ctx.getContentResolver().insert(NornevikContent.Favorites.CONTENT_URI, f.toContentValues());
        }
        NornevikContent.Favorites.deleteFileDir("/a");
        assertEquals(1, NornevikContent.count(ctx, NornevikContent.Favorites.CONTENT_URI, null, null));
        assertEquals(1, NornevikContent.count(ctx, NornevikContent.Favorites.CONTENT_URI, "ppath = ?",
                new String[] {"/ab"}));
    }
}
