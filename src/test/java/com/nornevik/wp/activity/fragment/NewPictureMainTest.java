/*
 * Robolectric tests of the main screen opened on its pictures tab, run against a stub server that
 * serves every test in the class. Before each test, a fresh user signs in and its uid and sid go
 * to the timeline controller, so the stream lists only that user's files. Each test puts files on
 * the server, opens the tab and then polls the main looper with short sleeps until the grid or
 * dialog it needs appears. From there it clicks through the photo viewer, album creation or
 * add-to-album, and checks either the views or the albums the server reports over the HTTP API.
 */
package com.nornevik.wp.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.nornevik.android.library.LocalJsonServer;
import com.nornevik.android.library.config.ConfigManager;
import com.nornevik.android.library.legacy.controller.NornevikClientHttpApi;
import com.nornevik.android.library.legacy.entity.albums.Albums;
import com.nornevik.android.library.legacy.entity.UserInfo;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.timeline.TimelineController;
import com.nornevik.stub.server.NornevikServer;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.ImagePreview;
import com.nornevik.wp.activity.MainActivity;
import com.nornevik.wp.activity.SignedIn;
import com.nornevik.wp.activity.UploadLocalAlbumToAlbum;
import com.nornevik.wp.activity.adapter.StickyGridAdapter.PictureStreamInfo;
import com.nornevik.wp.host.Device;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** The pictures tab of the home screen: albums are made on the server and filled from the phone. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NewPictureMainTest {
    /**
     * Shared by every test and started lazily in the first set-up, because the app reads the
     * server URL only once; the shown code never stops it.
     */
    private static NornevikServer sServer;
    /**
     * Counts the users made so far, so each test signs in as a new user and sees none of the files
     * or albums an earlier test left on the shared server.
     */
    private static int sUsers;
    private String mUser;

    @Before
    public void signedIn() throws Exception {
        // The app reads the server's address once, so one server serves the class, a user a test.
        if (sServer == null) {
            // The base URL is read back from the started server rather than fixed, and it is set
            // as a system property only here, before any test has made the app read it.
            sServer = new NornevikServer().start(0);
            System.setProperty(ConfigManager.PROP_SERVER_URL, sServer.baseUrl());
        }
        Device.sendStickyBattery();
        // With lazy application loading on, this call creates the application at this point, after
        // the server URL and the battery broadcast are in place.
        RuntimeEnvironment.getApplication();
        // Pre-increment, so the first test's user carries the number 1, the second's 2, and so on.
        mUser = "pics" + (++sUsers) + "@example.com";
        SignedIn.as(sServer, mUser);
        // the session the login hands to the native SDK (NornevikController.login)
        UserInfo user = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo();
        // Reads back the user info that the sign-in stored and gives its uid and sid to the
        // timeline controller, so the photo stream is fetched for this test's user.
        TimelineController.getInstance(RuntimeEnvironment.getApplication()).setUidAndSid(user.getUid(), user.getSid());
    }

    @Test
    public void picturesTabShowsThePhotosOfTheUsersCloud() throws Exception {
        sServer.putFile(mUser, "/Camera/IMG_1.jpg", new byte[] {1, 2, 3});
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.newInstanceWithTab(RuntimeEnvironment.getApplication(), MainActivity.TAB_PICTUREMAIN, 0))
                .setup().get();
        PictureStreamInfo photo = shownPhoto(main, "/Camera/IMG_1.jpg");
        // A null photo (the wait ran out) makes the comparison fail with a readable message
        // instead of throwing on the field access.
        assertEquals("/Camera/IMG_1.jpg", photo == null ? null : photo.filePath);
    }

    /** The second of three photos opens in the viewer with its counter "2/" "3" on one line, and no print count while the print list is empty. */
    @Test
    public void streamPhotoOpensInTheViewerWithItsPlaceAmongThem() throws Exception {
        // Puts three photos whose numbers run 11 to 13, each with a different one-byte content.
        for (int i = 1; i <= 3; i++) {
            sServer.putFile(mUser, "/Camera/IMG_" + (10 + i) + ".jpg", new byte[] {(byte) i});
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.newInstanceWithTab(RuntimeEnvironment.getApplication(), MainActivity.TAB_PICTUREMAIN, 0))
                .setup().get();
        // Waits for the last photo put, as the sign that the stream has loaded; the returned item
        // itself is not needed.
        shownPhoto(main, "/Camera/IMG_13.jpg");
        GridView grid = (GridView) main.findViewById(R.id.gv_picture_stream);
        // The grid can hold items that are not photos, so the loop counts only photo items and
        // stops at the adapter position of the second one. For example, if position 0 is not a
        // photo and 1 and 2 are, then second ends as 2.
        int second = -1;
        for (int p = 0, photos = 0; photos < 2; p++) {
            if (grid.getAdapter().getItem(p) instanceof PictureStreamInfo && ++photos == 2) {
                second = p;
            }
        }
        shadowOf(main).clearNextStartedActivities(); // the print-and-share guide of a first start
        // The click uses a freshly built view for that position, as the grid would pass for a
        // tapped cell.
        grid.performItemClick(grid.getAdapter().getView(second, null, grid), second, second);
        // The intent the click started is used to build the viewer activity, so the viewer gets
        // the same extras the tap gave it.
        ImagePreview viewer = Robolectric.buildActivity(ImagePreview.class, SignedIn.nextStarted(main, 500)).setup().get();
        TextView position = (TextView) viewer.findViewById(R.id.tv_position);
        TextView count = (TextView) viewer.findViewById(R.id.tv_count);
        // The count is filled in after the viewer starts, so the test waits until it is non-empty
        // before reading either field.
        LocalJsonServer.idleUntil(() -> count.getText().length() > 0);
        assertEquals("2/3", position.getText() + "" + count.getText());
        // Screen positions show the layout: an equal y means the counter sits on the same line as
        // the position, and a larger x means it sits to its right.
        int[] at = new int[2];
        int[] countAt = new int[2];
        position.getLocationOnScreen(at);
        count.getLocationOnScreen(countAt);
        assertEquals(at[1], countAt[1]);
        assertTrue(countAt[0] > at[0]);
        assertFalse(viewer.findViewById(R.id.tv_print_count).isShown());
    }

    /** The stream's photo of this path once the grid shows it (not an earlier test's user's), else null. */
    private static PictureStreamInfo shownPhoto(MainActivity main, String path) throws InterruptedException {
        GridView grid = (GridView) main.findViewById(R.id.gv_picture_stream);
        // Up to 500 rounds of a 20 ms sleep, so at least ten seconds in all. The sleep gives
        // background loading time, and the idle runs whatever it posted to the main thread.
        for (int i = 0; i < 500; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            // The adapter can still be null before the stream fragment attaches it, so it is
            // checked on every pass.
            for (int p = 0; grid.getAdapter() != null && p < grid.getAdapter().getCount(); p++) {
                PictureStreamInfo shown = (PictureStreamInfo) grid.getAdapter().getItem(p);
                if (shown != null && path.equals(shown.filePath)) {
                    return shown;
                }
            }
        }
        // Null only after all rounds pass without the path appearing; callers assert on it.
        return null;
    }

    @Test
    public void newAlbumIsCreatedOnTheServerAndOpensTheUploadScreen() throws Exception {
        // The controller is kept so the activity can later be paused and resumed as if the user
        // came back to it.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                MainActivity.newInstanceWithTab(RuntimeEnvironment.getApplication(), MainActivity.TAB_PICTUREMAIN, 0))
                .setup();
        MainActivity main = screen.get();
        // Lets the tab finish its start-up work before the guide intent it started is cleared.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(main).clearNextStartedActivities(); // the print-and-share guide of a first start
        // Opens the albums view and then its create button, which shows the name dialog.
        main.findViewById(R.id.btn_album).performClick();
        main.findViewById(R.id.btn_create_new_album).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_fileOperation_input)).setText("Holiday");
        // button1 is the dialog's positive button, which sends the typed name to be created.
        dialog.findViewById(R.id.button1).performClick();

        // The first activity started after the confirmation must be the upload screen.
        Intent next = SignedIn.nextStarted(main, 500);
        assertEquals(UploadLocalAlbumToAlbum.class.getName(), next.getComponent().getClassName());

        // back on the albums tab (as after the upload screen), the grid lists the new album
        main.sendBroadcast(new Intent(AlbumsGrid.ACTION_REFRESH));
        screen.pause().resume();
        GridView grid = (GridView) main.findViewById(R.id.albums_grid);
        // Polls, at most ten seconds, until the album grid has at least one entry.
        for (int i = 0; i < 500 && grid.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The fresh user has no other album, so position 0 must be the one just made.
        View album = grid.getAdapter().getView(0, null, grid);
        assertEquals("Holiday", ((TextView) album.findViewById(R.id.album_name)).getText().toString());
    }

    @Test
    public void streamPhotosAreAddedToANewAlbum() throws Exception {
        sServer.putFile(mUser, "/Camera/IMG_5.jpg", new byte[] {1, 2, 3});
        sServer.putFile(mUser, "/Camera/IMG_6.jpg", new byte[] {4, 5});
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.newInstanceWithTab(RuntimeEnvironment.getApplication(), MainActivity.TAB_PICTUREMAIN, 0))
                .setup().get();
        // The stream must show the photos before edit mode and the header checkbox can act on
        // them.
        shownPhoto(main, "/Camera/IMG_5.jpg");
        View header = main.findViewById(R.id.iv_header_checkbox);
        main.findViewById(R.id.btn_edit).performClick();
        header.performClick(); // the day's photos, both
        main.findViewById(R.id.btn_add_to_album).performClick();
        Dialog dialog = null;
        // Polls until the latest dialog is one holding the name field, not just any dialog, since
        // add-to-album only reaches the name dialog after its own work on the main thread.
        for (int i = 0; i < 500 && (dialog == null || dialog.findViewById(R.id.et_dialog_fileOperation_input) == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
        }
        ((EditText) dialog.findViewById(R.id.et_dialog_fileOperation_input)).setText("Trip");
        // Confirming the name creates the album and adds the checked photos to it.
        dialog.findViewById(R.id.button1).performClick();

        // the card that tells of the added photos shows on the main screen
        ViewGroup cards = null;
        // Polls until the card container exists and has a child, which happens only once the add
        // has finished.
        for (int i = 0; i < 500 && (cards == null || cards.getChildCount() == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            cards = (ViewGroup) main.findViewById(R.id.card_container);
        }
        assertEquals(1, cards.getChildCount());
        UserInfo user = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo();
        // Asks the server directly with this user's session; the fresh user's first album is the
        // one just made.
        Albums album = NornevikClientHttpApi.getInstance().getAlbumList(user.getUid(), user.getSid()).getPicList().get(0);
        assertEquals("Trip", album.getAlbumsName());
        // Page 0 of the album's photos must hold both photos the header checkbox picked.
        assertEquals(2, NornevikClientHttpApi.getInstance()
                .getPhotoList(user.getUid(), user.getSid(), album.getAlbumsId(), 0).getPicList().size());
    }
}
