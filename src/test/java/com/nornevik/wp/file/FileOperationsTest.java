/*
 * Drives the files list fragment, hosted in a bare SherlockFragmentActivity, against a local stub
 * server, acting as a user does: it taps a row's option button, popup menu items and dialog
 * buttons, then checks rows, toasts and started intents. Setup starts one server for the whole
 * class the first time it runs and points the app's properties at it. It then signs in a freshly
 * numbered user, uploads /a.txt, attaches the fragment and waits for that row. The helpers find
 * views by their exact text, open a row's menu across its two pages, fetch dialogs by tag after
 * draining the main looper, and answer the folder picker. Waits go through
 * LocalJsonServer.idleUntil until a row or toast matches; tests that add server files after setup
 * call refresh first.
 */
package com.nornevik.wp.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.nornevik.android.library.LocalJsonServer;
import com.nornevik.android.library.config.ConfigManager;
import com.nornevik.android.library.file.controller.FileController;
import com.nornevik.stub.server.NornevikServer;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.MainActivity;
import com.nornevik.wp.activity.SharedFileOrDir;
import com.nornevik.wp.activity.SignedIn;
import com.nornevik.wp.activity.fragment.NornevikSlidingMenuFragement;
import com.nornevik.wp.dir.DirSelectionActivity;
import com.nornevik.wp.preview.doc.DocPreviewActivity;
import com.nornevik.wp.preview.doc.DocPreviewFragment;
import com.nornevik.wp.preview.video.VideoPreviewActivity;
import com.nornevik.wp.host.Device;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

/** The row menu of the files list against the server replacement: rename, move, copy, delete, share link. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FileOperationsTest {
    /**
     * Static, so it outlives single tests; it is created on the first setup and reused afterwards.
     */
    private static NornevikServer sServer;
    private static int sUsers;
    private NornevikServer mServer;
    private String mUser;
    /**
     * Kept so teardown can run the host through pause, stop and destroy.
     */
    private ActivityController<SherlockFragmentActivity> mHostController;
    private SherlockFragmentActivity mHost;
    /**
     * Reassigned by backInTheMainScreenGoesUpThenLeaves to the fragment inside MainActivity, so
     * the helpers read whichever list is current.
     */
    private FileListFragment mFragment;
    private ListView mList;

    @Before
    public void showFiles() throws Exception {
        // The app reads the server's address once, so one server serves the class, a user a test.
        if (sServer == null) {
            sServer = new NornevikServer().start(0);
            System.setProperty(ConfigManager.PROP_SERVER_URL, sServer.baseUrl());
            System.setProperty("django.host", sServer.hostAndPort());
        }
        mServer = sServer;
        // Runs before the first getApplication call, which under LazyApplication ON is where the
        // application is created.
        Device.sendStickyBattery();
        RuntimeEnvironment.getApplication();
        // Pre-increment, so numbering starts at 1.
        String sUser = "u" + (++sUsers) + "@example.com";
        SignedIn.as(mServer, sUser);
        mUser = sUser;
        // The controller is a singleton that outlives each test, so stale folder sync flags are
        // cleared; otherwise the wait on /docs being synced in the picker test could pass before
        // that test's own read.
        FileController.getInstance().getSyncStatus().clear();
        mServer.putFile(sUser, "/a.txt", "hello".getBytes(StandardCharsets.UTF_8));
        // setup() takes the activity through create, start and resume, so fragments can be added
        // to a live screen.
        mHostController = Robolectric.buildActivity(SherlockFragmentActivity.class).setup();
        mHost = mHostController.get();
        mFragment = new FileListFragment();
        mHost.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mFragment).commit();
        // Runs the add now, so the fragment's view exists before the list is looked up below;
        // getView would still be null otherwise.
        mHost.getSupportFragmentManager().executePendingTransactions();
        mList = (ListView) mFragment.getView().findViewById(R.id.lv_kanboxlist);
        // Blocks until the first listing from the server has arrived.
        waitFor("a.txt", true);
    }

    @After
    public void closeFiles() {
        // Destroying the host also tears down the fragment, so nothing from this test keeps
        // running into the next.
        mHostController.pause().stop().destroy();
    }

    @Test
    public void renameCopyMoveAndDeleteThroughTheRowMenu() throws Exception {
        // Creates the folder that the move below targets.
        mFragment.makeDir("docs");
        waitFor("docs", true);

        rowMenu("a.txt", "Rename");
        DialogFragment sRename = dialog("renameDialog");
        ((TextView) sRename.getDialog().findViewById(R.id.et_dialog_fileOperation_input)).setText("b.txt");
        // button1 is the dialog's confirming button; the rename goes to the server and the list
        // reloads.
        sRename.getDialog().findViewById(R.id.button1).performClick();
        waitFor("b.txt", true);
        assertFalse(shows("a.txt"));

        // rowMenu skips the first page's own More item, so this taps the second page's More, which
        // opens the dialog tagged "more".
        rowMenu("b.txt", "More");
        dialog("more").getDialog().findViewById(R.id.lin_move).performClick();
        // Answers the picker as though /docs was chosen; the moved file then leaves the root
        // listing.
        chooseFolder("/docs");
        waitFor("b.txt", false);
        assertEquals(string(R.string.message_move_file_ok), ShadowToast.getTextOfLatestToast());

        // Enters the folder so the moved file can be opened from there.
        mFragment.enterDir("/docs");
        waitFor("b.txt", true);
        rowMenu("b.txt", "More");
        dialog("more").getDialog().findViewById(R.id.lin_copy).performClick();
        chooseFolder("/");
        // A copy out of /docs leaves this listing unchanged, so only the toast shows that it
        // finished.
        waitForToast(R.string.message_copy_file_ok);
        // true means the fragment handled back by going up to the root rather than letting the
        // screen close.
        assertTrue(mFragment.onBackPressed());
        waitFor("docs", true);
        // Root now holds the folder and the copied file.
        waitFor("b.txt", true);

        rowMenu("b.txt", "Delete");
        // Confirms the delete in the dialog tagged "delete".
        dialog("delete").getDialog().findViewById(R.id.button1).performClick();
        waitFor("b.txt", false);
        assertEquals(string(R.string.message_delete_file_ok), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void folderPickerShowsNoRowsInAFolderWithoutSubfolders() throws Exception {
        // A nested path gives the root a folder, docs, with one subfolder, sub, and a file in sub.
        mServer.putFile(mUser, "/docs/sub/b.txt", "b".getBytes(StandardCharsets.UTF_8));
        // The file was put on the server after the first listing, so the list must be read again.
        mFragment.refresh();
        waitFor("docs", true);
        rowMenu("a.txt", "More");
        dialog("more").getDialog().findViewById(R.id.lin_move).performClick();
        // Robolectric does not launch the picker, so it is built from the very intent the fragment
        // asked to start for a result.
        ActivityController<DirSelectionActivity> sPicker = Robolectric.buildActivity(DirSelectionActivity.class,
                shadowOf(mHost).getNextStartedActivityForResult().intent).setup();
        final ListView sDirs = (ListView) sPicker.get().findViewById(R.id.lv_dirlist);
        TextView sTitle = (TextView) sPicker.get().findViewById(R.id.tv_title);
        // At the root the picker lists folders only, so one row means docs alone; a.txt is not
        // listed.
        LocalJsonServer.idleUntil(() -> sDirs.getAdapter().getCount() == 1);
        sDirs.performItemClick(sDirs.getAdapter().getView(0, null, sDirs), 0, 0);
        // "docs" is read from the server, then "sub" from the database, which knows no folder in it
        LocalJsonServer.idleUntil(() -> FileController.getInstance().getSyncStatus().get("/docs").isSynced);
        // Row 0 inside docs is sub.
        sDirs.performItemClick(sDirs.getAdapter().getView(0, null, sDirs), 0, 0);
        // Runs main-looper tasks one at a time with 5 ms pauses for up to 10 s, so a title that
        // never changes ends in the failed assertion below instead of hanging.
        for (long sEnd = System.currentTimeMillis() + 10000; !sTitle.getText().toString().endsWith("sub")
                && System.currentTimeMillis() < sEnd; Thread.sleep(5)) {
            shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        }
        assertTrue(sTitle.getText().toString().endsWith("sub"));
        // sub holds only a file, so the picker shows no rows.
        assertEquals(0, sDirs.getAdapter().getCount());
        // The picker was built here, so it is torn down here as well.
        sPicker.pause().stop().destroy();
    }

    @Test
    public void shareLinkShowsTheServersLinkAndClosesIt() throws Exception {
        rowMenu("a.txt", "Share link");
        // The link dialog appears only after the server has answered, so the test waits for its
        // tag.
        LocalJsonServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mHost.getSupportFragmentManager().findFragmentByTag("link") != null;
            }
        });
        TextView sLink = (TextView) dialog("link").getDialog().findViewById(R.id.et_sharelink);
        // The link's prefix is the stub server's own address followed by "/s/".
        assertTrue(sLink.getText().toString().startsWith(mServer.baseUrl() + "/s/"));
        // Closing names the link's key, and the server deletes the link.
        dialog("link").getDialog().findViewById(R.id.btn_close_link).performClick();
        waitForToast(R.string.message_link_closed_ok);
    }

    @Test
    public void backInTheMainScreenGoesUpThenLeaves() throws Exception {
        mFragment.makeDir("docs");
        waitFor("docs", true);
        // Opens the main screen on its file tab with index 0.
        ActivityController<MainActivity> sMainController = Robolectric.buildActivity(MainActivity.class,
                MainActivity.newInstanceWithTab(RuntimeEnvironment.getApplication(), MainActivity.TAB_FILE_MAIN, 0)).setup();
        MainActivity sMain = sMainController.get();
        // Lets the main screen attach its fragments before they are looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // From here on the helpers read the main screen's list instead of the one set up in
        // showFiles.
        mFragment = (FileListFragment) sMain.getSupportFragmentManager()
                .findFragmentByTag(NornevikSlidingMenuFragement.SLIDING_MENU_ITEM_KANBOXLIST);
        mList = (ListView) mFragment.getView().findViewById(R.id.lv_kanboxlist);
        waitFor("docs", true);
        // Row 0 is taken to be docs, the first row of this listing.
        mList.performItemClick(mList.getAdapter().getView(0, null, mList), 0, 0);
        // The action bar title shows the entered folder's name.
        assertEquals("docs", sMain.getActionbarTextView().getText().toString());

        // The first back only goes up to the root, so the screen stays open.
        back(sMain);
        assertEquals(FileListFragment.ROOT_PATH, mFragment.getCurrentPath());
        assertFalse(sMain.isFinishing());
        back(sMain);
        // At the root a second back closes the screen.
        assertTrue(sMain.isFinishing());
        sMainController.pause().stop().destroy();
    }

    /**
     * Sends a full press, down then up, as a hardware key does, so handlers acting on either event
     * see it.
     */
    private static void back(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void folderMenuOffersNoDownload() throws Exception {
        mFragment.makeDir("docs");
        waitFor("docs", true);
        // Row 0 is the folder; its option button opens the popup read next.
        mList.getAdapter().getView(0, null, mList).findViewById(R.id.iv_file_option).performClick();
        View sMenu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(find(sMenu, "Rename") != null);
        // A folder's menu lacks the file-only items.
        assertTrue(find(sMenu, "Favorite") == null && find(sMenu, "Save as") == null);
        find(sMenu, "Share folder").performClick(); // shared with users, not a link
        Intent sShare = shadowOf(mHost).getNextStartedActivity();
        assertEquals(SharedFileOrDir.class.getName(), sShare.getComponent().getClassName());
        // The test expects the int extra "dialogId" to be 13001.
        assertEquals(13001, sShare.getIntExtra("dialogId", 0));
        // The share screen gets the folder's full path.
        assertEquals("/docs", sShare.getStringExtra("filepath"));
    }

    @Test
    public void textAndVideoOpenInThePreviewsFromTheServersAnswer() throws Exception {
        // Four bytes, so the preview URL must serve exactly four.
        mServer.putFile(mUser, "/v.mp4", new byte[] {0, 0, 0, 24});
        mFragment.refresh();
        waitFor("v.mp4", true);

        Intent sDoc = open("a.txt");
        assertEquals(DocPreviewActivity.class.getName(), sDoc.getComponent().getClassName());
        // The preview URL given in the intent serves the file's bytes from the server.
        assertEquals("hello", read(sDoc.getStringExtra(DocPreviewFragment.KEY_PREVIEW_URL)));
        Intent sVideo = open("v.mp4");
        assertEquals(VideoPreviewActivity.TYPE_VIDEO_PREVIEW, sVideo.getIntExtra(VideoPreviewActivity.KEY_ENTER_TYPE, 0));
        // Read as ISO-8859-1, each byte becomes one char, so 4 bytes give a length of 4.
        assertEquals(4, read(sVideo.getStringArrayExtra(VideoPreviewActivity.KEY_PREVIEW_URLS)[0]).length());
    }

    /**
     * Taps each row with that name (there is no break), then waits until an activity start is
     * recorded. It returns it with getNextStartedActivity, which consumes it, unlike peek, so a
     * second open sees only its own intent.
     */
    private Intent open(String name) throws Exception {
        for (int i = 0; i < mList.getAdapter().getCount(); i++) {
            View sRow = mList.getAdapter().getView(i, null, mList);
            if (name.equals(((TextView) sRow.findViewById(R.id.tv_file_name)).getText().toString())) {
                mList.performItemClick(sRow, i, i);
            }
        }
        LocalJsonServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(mHost).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(mHost).getNextStartedActivity();
    }

    private static String read(String url) throws Exception {
        try (java.io.InputStream sIn = new java.net.URL(url).openStream()) {
            // ISO-8859-1 maps each byte to one char; "hello" is ASCII, so it reads the same as in
            // UTF-8.
            return new String(sIn.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    @Test
    public void sortDialogSortsBySizeAndByNameThroughItsLabels() throws Exception {
        // 13 bytes against the 5 of a.txt, and "0" sorts before "a", so the two sort orders put
        // different files first.
        mServer.putFile(mUser, "/0.txt", "a longer text".getBytes(StandardCharsets.UTF_8));
        mFragment.refresh();
        waitFor("0.txt", true);
        // By size a.txt comes first, being the smaller of the two.
        sortBy(R.string.operation_sort_size, "a.txt");
        assertEquals("a.txt", firstRow());
        sortBy(R.string.operation_sort_name, "0.txt");
        assertEquals("0.txt", firstRow());
    }

    /** Taps the sort dialog's label, as a user does: the row holding it takes the tap. */
    private void sortBy(int label, String first) throws Exception {
        // Opens the sort dialog by passing only the menu item's id straight to
        // onOptionsItemSelected.
        mFragment.onOptionsItemSelected(new ActionMenuItem(mHost, 0, R.id.menu_kanboxlist_sort, 0, 0, ""));
        View sLabel = find(dialog("sort").getDialog().getWindow().getDecorView(), string(label));
        // Climbs from the label to the nearest clickable parent, which is the row that takes the
        // tap.
        while (!sLabel.isClickable()) {
            sLabel = (View) sLabel.getParent();
        }
        sLabel.performClick();
        // the list is read again from the database in the new order, by a loader thread
        LocalJsonServer.idleUntil(() -> first.equals(firstRow()));
    }

    /**
     * Builds the view for position 0 fresh from the adapter, so it reflects the current data even
     * without a layout pass.
     */
    private String firstRow() {
        return ((TextView) mList.getAdapter().getView(0, null, mList).findViewById(R.id.tv_file_name)).getText().toString();
    }

    private void rowMenu(String name, String item) throws Exception {
        // Stops at the first row whose name matches.
        for (int i = 0; i < mList.getAdapter().getCount(); i++) {
            View sRow = mList.getAdapter().getView(i, null, mList);
            if (name.equals(((TextView) sRow.findViewById(R.id.tv_file_name)).getText().toString())) {
                sRow.findViewById(R.id.iv_file_option).performClick();
                break;
            }
        }
        // The menu's first page ends in its own "More" item; the file's other actions are on the next page.
        View sMenu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The last child of the first page is its page-turning item. It is tapped when the item is
        // missing or is the More label, so a label found on both pages resolves to the second
        // page.
        if (find(sMenu, item) == null || item.equals(string(R.string.menu_more))) {
            ViewGroup sPage = (ViewGroup) sMenu;
            sPage.getChildAt(sPage.getChildCount() - 1).performClick();
            sMenu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        }
        find(sMenu, item).performClick();
        // Lets the chosen action show its dialog or start its activity before the caller looks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void chooseFolder(String path) {
        // Peek leaves the request recorded; the check makes sure the last thing started for a
        // result is the folder picker.
        Intent sStarted = shadowOf(mHost).peekNextStartedActivityForResult().intent;
        assertEquals(DirSelectionActivity.class.getName(), sStarted.getComponent().getClassName());
        // Delivers RESULT_OK with the chosen path, as the picker does when a folder is picked; the
        // result starts as a copy of the request intent.
        shadowOf(mHost).receiveResult(sStarted, android.app.Activity.RESULT_OK,
                new Intent(sStarted).putExtra(DirSelectionActivity.RESULT_PATH, path));
    }

    private DialogFragment dialog(String tag) {
        // Drains the main looper so a pending dialog show is committed; returns null if no
        // fragment has the tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (DialogFragment) mHost.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Depth-first search for the first TextView, buttons included, whose text equals the given
     * text exactly; returns null if none does.
     */
    private static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View sHit = find(((ViewGroup) root).getChildAt(i), text);
                if (sHit != null) {
                    return sHit;
                }
            }
        }
        return null;
    }

    /**
     * Reads every adapter row rather than the ListView's children, so rows are found without
     * layout or scrolling.
     */
    private boolean shows(String name) {
        for (int i = 0; i < mList.getAdapter().getCount(); i++) {
            TextView sName = (TextView) mList.getAdapter().getView(i, null, mList).findViewById(R.id.tv_file_name);
            if (name.equals(sName.getText().toString())) {
                return true;
            }
        }
        return false;
    }

    private void waitFor(final String name, final boolean shown) throws Exception {
        LocalJsonServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(name) == shown;
            }
        });
        // The message includes the latest toast, so a failure shows the error the app reported.
        assertEquals(name + " " + ShadowToast.getTextOfLatestToast(), shown, shows(name));
    }

    private void waitForToast(final int res) throws Exception {
        LocalJsonServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares against the latest toast only, so an earlier toast with the same text
                // ends the wait as well.
                return string(res).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(string(res), ShadowToast.getTextOfLatestToast());
    }

    private static String string(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }
}
