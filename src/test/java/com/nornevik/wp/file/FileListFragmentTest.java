/*
 * Robolectric tests of the file list fragment against a local JSON server whose replies are set
 * per path. Each test sets the folder listing, shows the fragment on a bare host activity and
 * waits for the expected rows. It then taps rows, detaches and reattaches the fragment as a tab
 * switch does, recreates the host, or drives downloads through the download manager and the
 * connectivity state. Rows are read by building a fresh view for a position. Sync status is
 * cleared where an earlier test's download could change how a file row behaves.
 */
package com.nornevik.wp.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.nornevik.android.library.EventBus;
import com.nornevik.android.library.LocalJsonServer;
import com.nornevik.android.library.connectivity.ConnManager;
import com.nornevik.android.library.file.controller.FileController;
import com.nornevik.android.library.file.model.FileModel;
import com.nornevik.android.library.legacy.uploadtask.UploadTask;
import com.nornevik.android.library.message.event.DealedWithMessageEvent;
import com.nornevik.android.library.transfer.download.DownloadManager;
import com.nornevik.wp.R;
import com.nornevik.wp.file.dialog.FileDownloadProgressDialog;
import com.nornevik.wp.host.Device;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

/** The files tab shows the folder the server lists, folders first, and opens a folder on tap. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FileListFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The JSON server is started once for the class; tests change only the replies it holds
        // per path.
        LocalJsonServer.start();
    }

    @Before
    public void startApp() throws Exception {
        Device.sendStickyBattery();
        RuntimeEnvironment.getApplication();
    }

    // Server rows; names are Base64 ("a.txt", "docs", "New"); slots: name, type, -, -, gcid, size,
    // mtime, share, host, -, django id.
    private static final String FILE_A = "[\"YS50eHQ=\",\"0\",\"\",\"\",\"g1\",\"5\",\"1000\",\"\",\"\",\"\",\"d1\"]";
    /**
     * FILE_ZIP and FILE_B_ZIP differ from FILE_A in name, gcid and last slot, so each test's
     * downloads apply to a file of its own.
     */
    private static final String FILE_ZIP = "[\"YS56aXA=\",\"0\",\"\",\"\",\"g2\",\"5\",\"1000\",\"\",\"\",\"\",\"d2\"]";
    private static final String FILE_B_ZIP = "[\"Yi56aXA=\",\"0\",\"\",\"\",\"g3\",\"5\",\"1000\",\"\",\"\",\"\",\"d3\"]";
    /**
     * Folder rows have empty gcid and last slot and zero size and mtime.
     */
    private static final String DIR_DOCS = "[\"ZG9jcw==\",\"1\",\"\",\"\",\"\",\"0\",\"0\",\"\",\"\",\"\",\"\"]";
    private static final String DIR_NEW = "[\"TmV3\",\"1\",\"\",\"\",\"\",\"0\",\"0\",\"\",\"\",\"\",\"\"]";

    private ActivityController<SherlockFragmentActivity> mHost;
    private FileListFragment mFragment;
    private ListView mList;

    /**
     * Joins the rows with commas, so two rows give "r1,r2". The result replaces the single listing
     * reply, so each call overrides the listing of the last one.
     */
    private static void serverHolds(String... rows) {
        StringBuilder sRows = new StringBuilder();
        for (String sRow : rows) {
            sRows.append(sRows.length() == 0 ? "" : ",").append(sRow);
        }
        LocalJsonServer.REPLIES.put("/handset1", "{\"ERRNO\":0,\"DATA\":{\"acInfo\":{\"total\":\"100\",\"used\":\"5\"},"
                + "\"modiTime\":\"77\",\"fList\":[" + sRows + "]}}");
    }

    /**
     * The controller is kept in a field so a test can recreate the host activity later.
     */
    private void showRootListing(final int rows) throws Exception {
        mHost = Robolectric.buildActivity(SherlockFragmentActivity.class).setup();
        SherlockFragmentActivity sHost = mHost.get();
        mFragment = new FileListFragment();
        sHost.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mFragment).commit();
        // Runs the add now, so the fragment's view exists before the list is looked up.
        sHost.getSupportFragmentManager().executePendingTransactions();
        mList = (ListView) mFragment.getView().findViewById(R.id.lv_kanboxlist);
        waitForRows(rows);
    }

    /**
     * The assertion after the wait gives a clear count mismatch if the wait ran out.
     */
    private void waitForRows(final int rows) throws Exception {
        LocalJsonServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mList.getAdapter().getCount() == rows;
            }
        });
        assertEquals(rows, mList.getAdapter().getCount());
    }

    @Test
    public void showsServerListingAndEntersFolder() throws Exception {
        // The server lists the file before the folder, and the next assertions expect the folder
        // first.
        serverHolds(FILE_A, DIR_DOCS);
        showRootListing(2);
        final FileListFragment sFragment = mFragment;
        final ListView sList = mList;
        assertEquals("docs", name(sList, 0));
        assertEquals("a.txt", name(sList, 1));

        // Tapping the folder row changes the current path; the idle runs the work it posts.
        sList.performItemClick(sList.getAdapter().getView(0, null, sList), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("/docs", sFragment.getCurrentPath());
        // Back returns true while a level can be left, and brings the path to the root.
        assertTrue(sFragment.onBackPressed());
        assertEquals(FileListFragment.ROOT_PATH, sFragment.getCurrentPath());
    }

    @Test
    public void tappingFileNotYetDownloadedStartsItsDownload() throws Exception {
        serverHolds(FILE_ZIP, DIR_DOCS);
        // Clears download status that an earlier test may have left for the same file.
        FileController.getInstance().getSyncStatus().clear();
        showRootListing(2);
        // Waits until row 1 has the archive's name before connectivity changes and the row is
        // tapped.
        LocalJsonServer.idleUntil(() -> "a.zip".equals(name(mList, 1)));
        // On Wi-Fi the download starts without the mobile-data question.
        ConnManager.getInstance().onConnectivityChange(true, false);
        assertEquals("a.zip", ((FileListAdapter) mList.getAdapter()).getFileItem(1).fileName);
        // Tapping a file with no local copy must show the download progress dialog.
        mList.performItemClick(mList.getAdapter().getView(1, null, mList), 1, 1);
        LocalJsonServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mFragment.getFragmentManager().findFragmentByTag("FileDownloadProgressDialog") != null;
            }
        });
        assertTrue(mFragment.getFragmentManager().findFragmentByTag("FileDownloadProgressDialog") != null);
    }

    /** Back from another tab, a file tapped before is not offered for download again. */
    @Test
    public void fileTappedBeforeIsNotOfferedAgainOnReturn() throws Exception {
        serverHolds(FILE_ZIP, DIR_DOCS);
        FileController.getInstance().getSyncStatus().clear();
        showRootListing(2);
        LocalJsonServer.idleUntil(() -> "a.zip".equals(name(mList, 1)));
        ConnManager.getInstance().onConnectivityChange(true, false);
        mList.performItemClick(mList.getAdapter().getView(1, null, mList), 1, 1);
        LocalJsonServer.idleUntil(() -> mFragment.getFragmentManager().findFragmentByTag("FileDownloadProgressDialog") != null);
        ((DialogFragment) mFragment.getFragmentManager().findFragmentByTag("FileDownloadProgressDialog")).dismiss();
        FragmentManager sFm = mFragment.getFragmentManager();
        // Detach and attach copy leaving for another tab and coming back.
        sFm.beginTransaction().detach(mFragment).commit();
        sFm.executePendingTransactions();
        sFm.beginTransaction().attach(mFragment).commit();
        sFm.executePendingTransactions();
        // This wait should run out, as the dialog must not come back; the next line fails if it
        // does.
        LocalJsonServer.idleUntil(() -> mFragment.getFragmentManager().findFragmentByTag("FileDownloadProgressDialog") != null);
        assertNull(mFragment.getFragmentManager().findFragmentByTag("FileDownloadProgressDialog"));
    }

    /** Turning the device while a file waits for its download keeps the download, which then ends and closes the dialog. */
    @Test
    public void downloadGoesOnWhenTheScreenTurns() throws Exception {
        // A file of its own, so the earlier tests' status for the other archive cannot affect this
        // one.
        serverHolds(FILE_B_ZIP, DIR_DOCS);
        FileController.getInstance().getSyncStatus().clear();
        showRootListing(2);
        LocalJsonServer.idleUntil(() -> "b.zip".equals(name(mList, 1)));
        // Offline, so the queued download waits instead of running at once.
        ConnManager.getInstance().onConnectivityChange(false, false);
        FileModel sZip = ((FileListAdapter) mList.getAdapter()).getFileItem(1);
        FileDownloadProgressDialog.showDialog(mFragment.getFragmentManager(), sZip, false);
        DownloadManager.getInstance().addDownloadTask(sZip);
        // The host is recreated while the download waits, as a rotation does.
        mHost.recreate();
        // The download reply is set only after the recreation, so the download can only finish
        // once back online.
        LocalJsonServer.REPLIES.put("/sdk/download", "hello");
        ConnManager.getInstance().onConnectivityChange(true, false);
        // The dialog is looked up in the recreated activity's manager; it must close when the
        // download ends.
        LocalJsonServer.idleUntil(() -> mHost.get().getSupportFragmentManager().findFragmentByTag("FileDownloadProgressDialog") == null);
        // Removes the reply so later tests do not download by accident.
        LocalJsonServer.REPLIES.remove("/sdk/download");
        assertNull(mHost.get().getSupportFragmentManager().findFragmentByTag("FileDownloadProgressDialog"));
    }

    @Test
    public void makesFolderOnlyWithNewValidName() throws Exception {
        serverHolds(FILE_A, DIR_DOCS);
        showRootListing(2);
        // A name that is already in the listing must give the exists toast.
        mFragment.makeDir("docs");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.makedir_exists, "docs"), ShadowToast.getTextOfLatestToast());

        // The listing is set before the create, so the refresh after it brings three rows.
        serverHolds(FILE_A, DIR_DOCS, DIR_NEW);
        mFragment.makeDir(" New ");
        waitForRows(3);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.message_make_dir_ok), ShadowToast.getTextOfLatestToast());
        // The new folder can be at either of the first two rows, since the test does not fix how
        // folders are ordered among themselves.
        assertTrue("New".equals(name(mList, 0)) || "New".equals(name(mList, 1)));
    }

    /** A reply with another top-level object before DATA still lists the rows of DATA. */
    @Test
    public void listsRowsWhenAnotherObjectComesBeforeData() throws Exception {
        // An extra object stands between the error code and the data, and the rows must still be
        // found.
        LocalJsonServer.REPLIES.put("/handset1", "{\"ERRNO\":0,\"info\":{\"note\":\"x\"},\"DATA\":{\"acInfo\":"
                + "{\"total\":\"100\",\"used\":\"5\"},\"modiTime\":\"77\",\"fList\":[" + FILE_A + "," + DIR_DOCS + "]}}");
        FileController.getInstance().getSyncStatus().clear();
        showRootListing(2);
        assertEquals("docs", name(mList, 0));
    }

    /** Another tab detaches the list and My files attaches it again, as MainActivity.switchContent does. */
    @Test
    public void showsListAgainAfterAnotherTab() throws Exception {
        serverHolds(FILE_A, DIR_DOCS);
        showRootListing(2);
        FragmentManager sFm = mFragment.getFragmentManager();
        sFm.beginTransaction().detach(mFragment).commit();
        sFm.executePendingTransactions();
        sFm.beginTransaction().attach(mFragment).commit();
        sFm.executePendingTransactions();
        mList = (ListView) mFragment.getView().findViewById(R.id.lv_kanboxlist);
        // After reattaching, the adapter's cursor must not be a closed one; none at all is allowed
        // too.
        Cursor sShown = ((FileListAdapter) mList.getAdapter()).getCursor();
        assertTrue(sShown == null || !sShown.isClosed());
        waitForRows(2);
        assertEquals("docs", name(mList, 0));
    }

    /** Away on another screen: a shared folder is accepted, then the upload queue ends; the list fetches each again. */
    @Test
    public void fetchesAgainWhatChangedWhileAway() throws Exception {
        serverHolds(FILE_A);
        FileController.getInstance().getSyncStatus().clear();
        showRootListing(1);
        FragmentManager sFm = mFragment.getFragmentManager();
        sFm.beginTransaction().detach(mFragment).commit();
        sFm.executePendingTransactions();
        // The server listing changes while the fragment is detached, so only a fresh fetch can
        // show the new row.
        serverHolds(FILE_A, DIR_DOCS);
        // The event of an accepted share comes while the list is away; on reattach it must fetch
        // again.
        EventBus.getInstance().post(new DealedWithMessageEvent(true, 1));
        sFm.beginTransaction().attach(mFragment).commit();
        sFm.executePendingTransactions();
        mList = (ListView) mFragment.getView().findViewById(R.id.lv_kanboxlist);
        waitForRows(2);

        sFm.beginTransaction().detach(mFragment).commit();
        sFm.executePendingTransactions();
        serverHolds(FILE_A, DIR_DOCS, DIR_NEW);
        // The broadcast of the upload queue ending comes while detached; the idle delivers it
        // before the reattach.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UploadTask.ACTION_BROADCAST_UNUPLOADTASK));
        shadowOf(Looper.getMainLooper()).idle();
        sFm.beginTransaction().attach(mFragment).commit();
        sFm.executePendingTransactions();
        mList = (ListView) mFragment.getView().findViewById(R.id.lv_kanboxlist);
        waitForRows(3);
    }

    /** A row picked in edit mode shows the more-actions guide, once. */
    @Test
    public void rowPickedInEditModeShowsTheMoreActionsGuideOnce() throws Exception {
        serverHolds(FILE_A, DIR_DOCS);
        showRootListing(2);
        // A long click on row 0 enters edit mode.
        mList.getOnItemLongClickListener().onItemLongClick(mList, mList.getAdapter().getView(0, null, mList), 0, 0);
        mList.performItemClick(mList.getAdapter().getView(1, null, mList), 1, 1);
        // The first pick in edit mode starts the guide. Taking the intent here removes it, so the
        // second pick's check sees only new starts.
        Intent sGuide = shadowOf(mFragment.getActivity()).getNextStartedActivity();
        assertEquals(FileMoreActionGuideActivity.class.getName(), sGuide.getComponent().getClassName());
        mList.performItemClick(mList.getAdapter().getView(1, null, mList), 1, 1);
        assertNull(shadowOf(mFragment.getActivity()).getNextStartedActivity());
    }

    /** In edit mode a refresh that brings more rows draws the new ones unchecked. */
    @Test
    public void rowsAddedInEditModeAreDrawnUnchecked() throws Exception {
        serverHolds(FILE_A, DIR_DOCS);
        FileController.getInstance().getSyncStatus().clear();
        showRootListing(2);
        // A long click enters edit mode before the refresh brings a third row.
        mList.getOnItemLongClickListener().onItemLongClick(mList, mList.getAdapter().getView(0, null, mList), 0, 0);
        serverHolds(FILE_A, DIR_DOCS, DIR_NEW);
        mFragment.refresh();
        waitForRows(3);
        // The new row at position 2 must be drawn with its checkbox clear.
        assertTrue(!((CheckBox) mList.getAdapter().getView(2, null, mList).findViewById(R.id.cb_file_select)).isChecked());
    }

    /** A download's state changes redraw the rows; once it ends, the row reads the file's size again, not its progress. */
    @Test
    public void rowsAreRedrawnWhenADownloadEnds() throws Exception {
        serverHolds(FILE_A, DIR_DOCS);
        showRootListing(2);
        // The download reply and Wi-Fi let the queued download run to the end.
        LocalJsonServer.REPLIES.put("/sdk/download", "hello");
        ConnManager.getInstance().onConnectivityChange(true, false);
        final List<String> sDrawn = new ArrayList<String>();
        // On every data change, records the size text of row 1, which is the file, since the
        // folder comes first.
        DataSetObserver sRedraw = new DataSetObserver() {
            @Override
            public void onChanged() {
                sDrawn.add(((TextView) mList.getAdapter().getView(1, null, mList).findViewById(R.id.tv_file_size)).getText().toString());
            }
        };
        mList.getAdapter().registerDataSetObserver(sRedraw);
        DownloadManager.getInstance().addDownloadTask(((FileListAdapter) mList.getAdapter()).getFileItem(1));
        // Waits until the latest redraw shows the file's five bytes as its size, which happens
        // only after the download has ended.
        LocalJsonServer.idleUntil(() -> !sDrawn.isEmpty() && "5B".equals(sDrawn.get(sDrawn.size() - 1)));
        mList.getAdapter().unregisterDataSetObserver(sRedraw);
        LocalJsonServer.REPLIES.remove("/sdk/download");
        // The message tells an empty record, with no redraw at all, apart from a wrong last text.
        assertEquals("5B", sDrawn.isEmpty() ? "not redrawn" : sDrawn.get(sDrawn.size() - 1));
    }

    /**
     * Builds a new row view for the position and returns its name text.
     */
    private static String name(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_file_name)).getText().toString();
    }
}
