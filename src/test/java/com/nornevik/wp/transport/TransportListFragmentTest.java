/*
 * Hosts TransportListFragment in a bare activity and checks that its child list follows
 * TransportListController's singleton tab index. Tapping the download tab swaps in
 * DownloadListFragment and writes the new index back to the controller. The index must be set
 * before show(), which creates the fragment. A second test shows a download task's dialog,
 * recreates the activity and checks that the dialog's tag is gone.
 */
package com.nornevik.wp.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.nornevik.android.library.file.model.FileModel;
import com.nornevik.android.library.transfer.download.DownloadTaskModel;
import com.nornevik.wp.R;
import com.nornevik.wp.host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

/** The transfer screen opens the tab the menu chose and switches lists from its tab bar. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TransportListFragmentTest {

    private SherlockFragmentActivity mHost;
    private TransportListFragment mFragment;

    @Before
    public void startApp() throws Exception {
        // Runs before the first getApplication call, which under LazyApplication ON creates the
        // application.
        Device.sendStickyBattery();
        RuntimeEnvironment.getApplication();
    }

    private void show() {
        mHost = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
        mFragment = new TransportListFragment();
        mHost.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mFragment).commit();
        mHost.getSupportFragmentManager().executePendingTransactions();
        // The add runs at once; idling then finishes the child-list work posted to the main
        // looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shownList() {
        // Reads the child manager, where the tabs put their list.
        return mFragment.getChildFragmentManager().findFragmentById(R.id.transport_container);
    }

    @Test
    public void opensUploadTabWhenMenuChoseItThenSwitchesToDownloads() {
        // Chosen before show(), since the fragment is created inside it.
        TransportListController.getInstance().setTabIndex(TransportListController.TAB_UPLOAD);
        show();
        assertTrue(shownList() instanceof UploadListFragment);
        assertTrue(mFragment.getView().findViewById(R.id.tv_tab_upload).isSelected());

        mFragment.getView().findViewById(R.id.tv_tab_download).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownList() instanceof DownloadListFragment);
        // The controller keeps the new tab for the next time the screen opens.
        assertEquals(TransportListController.TAB_DOWNLOAD, TransportListController.getInstance().getTabIndex());
    }

    /** A task's menu left open while the screen is recreated (a rotation) closes instead of crashing. */
    @Test
    public void taskMenuClosesWhenTheScreenIsRecreated() {
        ActivityController<SherlockFragmentActivity> screen = Robolectric.buildActivity(SherlockFragmentActivity.class).setup();
        FileModel file = new FileModel();
        file.fileName = "report.txt";
        file.filePath = "/";
        // Task id 1 for a file named report.txt at the root.
        DownloadListContextualDialog.showDialog(screen.get().getSupportFragmentManager(), new DownloadTaskModel(1, file));
        // Makes sure the dialog is added before the recreate.
        screen.get().getSupportFragmentManager().executePendingTransactions();

        // screen.get() now returns the new activity, with its own restored fragment manager.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("DownloadListContextualDialog"));
    }
}
