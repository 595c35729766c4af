/*
 * Drives the local upload flow under Robolectric against a stub server. The first test starts the
 * server, points the app at it through system properties and binds the real NornevikService
 * through the shadow application. It then makes one mounted card holding one file and walks, in
 * order, through the files list's menu, the upload dialog, the card browser, the finish
 * notification and the upload task screen. Each asynchronous step is awaited through waitFor,
 * which polls while running the main looper. The second test checks only the photo grid picker,
 * using two indexed camera files. shows looks up a name in a list's adapter rows.
 */
package com.nornevik.wp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.nornevik.android.library.config.ConfigManager;
import com.nornevik.android.library.legacy.controller.NornevikClientHttpApi;
import com.nornevik.stub.server.NornevikServer;
import com.nornevik.wp.R;
import com.nornevik.wp.file.FileListFragment;
import com.nornevik.wp.host.Device;
import com.nornevik.wp.service.NornevikBindService;
import com.nornevik.wp.service.NornevikService;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

/** Upload a local file from the files list's upload dialog through the SD card browser: the server gets it, the files list and the upload list show it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UploadLocalFileTest {

    @Test
    public void uploadedFileShowsInTheFilesListAndTheUploadList() throws Exception {
        // The server is started first because baseUrl and hostAndPort are read from the running
        // instance.
        NornevikServer sServer = new NornevikServer().start(0);
        System.setProperty(ConfigManager.PROP_SERVER_URL, sServer.baseUrl());
        System.setProperty("django.host", sServer.hostAndPort());
        // The battery broadcast and the mounted state are set before getApplication below; with
        // LazyApplication ON, the application is only created at that call, so it starts with them
        // in place.
        Device.sendStickyBattery();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application sApp = RuntimeEnvironment.getApplication();
        SignedIn.as(sServer, "up@example.com");
        // the app's own login reply carries the upload host the uploader needs
        NornevikClientHttpApi.getInstance().login("up@example.com", String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest("secret12".getBytes(StandardCharsets.UTF_8)))), "1.0");
        // The service is built directly and its binder is registered for its component name. The
        // app's bindService then connects to this instance, and the idle below delivers the
        // connection callback posted on the main looper.
        NornevikService sService = Robolectric.buildService(NornevikService.class).create().get();
        shadowOf(sApp).setComponentNameAndServiceForBindService(
                new ComponentName(sApp, NornevikService.class), sService.onBind(new Intent()));
        NornevikBindService.getInstance().bindService();
        shadowOf(Looper.getMainLooper()).idle();

        // one mounted card, at a path under "storage" as the app's card list wants
        File sCard = new File(sApp.getExternalFilesDir(null), "storage/card");
        sCard.mkdirs();
        // The card holds exactly one file. The browser's wait below expects a count of exactly 1,
        // so any extra file on the card would stall that wait until it times out.
        Files.write(new File(sCard, "up.txt").toPath(), "uploaded".getBytes(StandardCharsets.UTF_8));
        // Registers the folder with the StorageManager shadow as a mounted volume, so the app's
        // volume list includes it.
        shadowOf(sApp.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "card", sCard, "card", Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());

        // A bare host activity is enough. executePendingTransactions runs the commit at once, so
        // the fragment's view exists before its menu handler is called.
        SherlockFragmentActivity sHost = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
        final FileListFragment sFiles = new FileListFragment();
        sHost.getSupportFragmentManager().beginTransaction().add(android.R.id.content, sFiles).commit();
        sHost.getSupportFragmentManager().executePendingTransactions();
        // upload menu item -> upload dialog -> "from SD card" (the last entry) -> the card's browser
        sFiles.onOptionsItemSelected(new ActionMenuItem(sHost, 0, R.id.menu_kanboxlist_upload, 0, 0, ""));
        // The dialog is shown through a fragment transaction, so it must be executed before
        // findFragmentByTag("upload") can find it.
        sHost.getSupportFragmentManager().executePendingTransactions();
        GridView sSources = (GridView) ((DialogFragment) sHost.getSupportFragmentManager().findFragmentByTag("upload"))
                .getDialog().findViewById(R.id.gridview);
        // The index is count minus one, so with four sources the click goes to position 3. getView
        // with a null convert view builds a fresh row, because performItemClick needs a view to
        // pass to the listener.
        int sSdCard = sSources.getAdapter().getCount() - 1;
        sSources.performItemClick(sSources.getAdapter().getView(sSdCard, null, sSources), sSdCard, 0);
        // Under Robolectric the click only records the intent. Building the browser from that same
        // intent keeps whatever extras the dialog put on it.
        Intent sOpened = shadowOf(sHost).getNextStartedActivity();
        assertEquals(UploadLocalSdcardFile.class.getName(), sOpened.getComponent().getClassName());
        final UploadLocalSdcardFile sBrowser = Robolectric.buildActivity(UploadLocalSdcardFile.class, sOpened).setup().get();
        final ListView sLocal = (ListView) sBrowser.findViewById(R.id.file_local_list);
        // The card listing fills in asynchronously; the wait ends once the single file appears.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sLocal.getAdapter().getCount() == 1;
            }
        });
        // Selects the file, then the upload button queues it.
        sLocal.performItemClick(sLocal.getAdapter().getView(0, null, sLocal), 0, 0);
        sBrowser.findViewById(R.id.rela_upload).performClick();
        // The browser finishes after queueing. Its result must report one selected file, which
        // checks that the click actually selected the row.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sBrowser.isFinishing();
            }
        });
        assertEquals(1, shadowOf(sBrowser).getResultIntent().getIntExtra(UploadLocalSdcardFile.RESULT_SELECTED_FILE_COUNT, 0));

        final ListView sCloud = (ListView) sFiles.getView().findViewById(R.id.lv_kanboxlist);
        waitFor(new Callable<Boolean>() { // the list fetches the folder again once the uploads end
            @Override
            public Boolean call() {
                return shows(sCloud, R.id.tv_file_name, "up.txt");
            }
        });
        boolean sAnnounced = false; // the queue's end is announced
        // The results are OR-combined, so one notification with the finish title anywhere in the
        // list is enough. String.valueOf turns a missing title into "null", which never equals the
        // title string.
        for (Notification sNote : shadowOf(sApp.getSystemService(NotificationManager.class)).getAllNotifications()) {
            sAnnounced |= sApp.getString(R.string.notification_upload_finish).equals(
                    String.valueOf(sNote.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        assertTrue(sAnnounced);

        // The upload task menu item only records a start intent; the screen is then built from it.
        sFiles.onOptionsItemSelected(new ActionMenuItem(sHost, 0, R.id.menu_kanboxlist_uploadtask, 0, 0, ""));
        Intent sNext = shadowOf(sHost).getNextStartedActivity();
        assertEquals(UploadTask.class.getName(), sNext.getComponent().getClassName());
        UploadTask sTransfers = Robolectric.buildActivity(UploadTask.class, sNext).setup().get();
        final ListView sUploads = (ListView) sTransfers.findViewById(R.id.uploadtask_listview);
        // The upload list also loads asynchronously, so the test waits for a row named after the
        // file.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(sUploads, R.id.file_name, "up.txt");
            }
        });
        // Unbinding goes through the same singleton that bound the service at the start.
        NornevikBindService.getInstance().unBindService();
        sServer.stop();
    }

    @Test
    public void photosOfTheCameraAlbumArePickedInTheGrid() throws Exception {
        Device.sendStickyBattery();
        // Both paths lie under DCIM/Camera, matching the "Camera" album the picker is opened on at
        // "/".
        Device.putFiles("DCIM/Camera/IMG_1.jpg,DCIM/Camera/IMG_2.jpg");
        Device.indexMedia(RuntimeEnvironment.getApplication());
        UploadLocalPicture sPicker = Robolectric.buildActivity(UploadLocalPicture.class, UploadLocalPicture
                .actionUploadLocalPicture(RuntimeEnvironment.getApplication(), "Camera", "/")).setup().get();
        final GridView sGrid = (GridView) sPicker.findViewById(R.id.photo_local_grid);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Robolectric draws no frames here, so the grid has no child views until it is
                // measured and laid out. Each poll does this again at a fixed 480 by 800 size, and
                // two children mean both cells are present.
                sGrid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                sGrid.layout(0, 0, 480, 800); // the cells are laid out as a frame does
                return sGrid.getChildCount() == 2;
            }
        });
        // The clicks go to the laid-out child views at positions 0 and 1, after which the title
        // reports two selected pictures.
        sGrid.performItemClick(sGrid.getChildAt(0), 0, 0);
        sGrid.performItemClick(sGrid.getChildAt(1), 1, 0);
        assertEquals("2 pictures selected", ((TextView) sPicker.findViewById(R.id.tv_title_selectedcount)).getText().toString());
    }

    private static boolean shows(ListView list, int nameId, String name) {
        // The condition re-reads the adapter on each round, so a null adapter just returns false
        // and the caller's next poll tries again. Each row is built fresh with getView, so the
        // check follows the adapter's data rather than what is on screen.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View sName = list.getAdapter().getView(i, null, list).findViewById(nameId);
            // The instanceof test also covers rows where findViewById finds nothing and returns
            // null.
            if (sName instanceof TextView && name.equals(((TextView) sName).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper until done holds; generous, as four test JVMs may share the CPU. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // The deadline is 60000 ms from the first call. The condition is checked before any
        // idling, so a condition that is already true returns at once.
        long sEnd = System.currentTimeMillis() + 60000;
        while (!done.call()) {
            // The assertion fails with "timed out" once a poll comes after the deadline.
            assertTrue("timed out", System.currentTimeMillis() < sEnd);
            // Idling runs the tasks posted to the main looper. The 50 ms sleep gives background
            // threads, such as the server and the loaders, time to progress. A condition that
            // turns true on the third poll returns after about 150 ms.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
