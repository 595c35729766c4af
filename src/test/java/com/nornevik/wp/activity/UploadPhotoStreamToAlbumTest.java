/*
 * Signs in against a stub server that holds two stream photos, puts two photos on the device and
 * creates an album through the HTTP API. It then walks the album's upload screens: the local
 * albums list, the photo stream grid, the return to PhotosOfAlbum and that screen's action mode.
 * mServer is set inside the test and stopped by the @After method, which also clears the server
 * URL property so later tests in the same JVM do not pick it up. Every wait is a bounded loop of
 * short sleeps and main-looper runs.
 */
package com.nornevik.wp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.nornevik.android.library.config.ConfigManager;
import com.nornevik.android.library.legacy.controller.NornevikClientHttpApi;
import com.nornevik.android.library.legacy.entity.UserInfo;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.timeline.TimelineController;
import com.nornevik.stub.server.NornevikServer;
import com.nornevik.wp.R;
import com.nornevik.wp.host.Device;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * With photos on the device listed by album, two pictures of the photo stream, picked on the album's upload screens, go into
 * the new album; there, unselect-all and select-all turn the edit menu (Delete) off and on.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UploadPhotoStreamToAlbumTest {
    /**
     * Kept in a field so stopServer can reach it after the test.
     */
    private NornevikServer mServer;

    @After
    public void stopServer() {
        mServer.stop();
        System.clearProperty(ConfigManager.PROP_SERVER_URL);
    }

    @Test
    public void pickedStreamPhotoIsAddedToTheAlbum() throws Exception {
        mServer = SignedIn.appWithServer();
        SignedIn.as(mServer, "trip@example.com");
        UserInfo user = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo();
        // TimelineController gets the signed-in user's uid and sid, which the stream screens use
        // when they load.
        TimelineController.getInstance(RuntimeEnvironment.getApplication()).setUidAndSid(user.getUid(), user.getSid());
        // Two stream photos with different contents, both under /Camera; the grid wait below
        // expects two items.
        mServer.putFile("trip@example.com", "/Camera/IMG_7.jpg", new byte[] {7, 8, 9});
        mServer.putFile("trip@example.com", "/Camera/IMG_8.jpg", new byte[] {8, 9});
        // two photos on the device, which the local albums list counts
        Device.putFiles("DCIM/Camera/IMG_1.jpg,DCIM/Camera/IMG_2.jpg");
        Device.indexMedia(RuntimeEnvironment.getApplication());
        // The server's album id is passed to the upload screen and later compared with the albumId
        // extra of the screen that opens.
        long albumId = NornevikClientHttpApi.getInstance().addAlbum(user.getUid(), user.getSid(), "Trip").getAlbumsId();

        // the pictures tab loads the stream that the upload screen picks from
        Robolectric.buildActivity(MainActivity.class, MainActivity.newInstanceWithTab(
                RuntimeEnvironment.getApplication(), MainActivity.TAB_PICTUREMAIN, 0)).setup();
        UploadLocalAlbumToAlbum local = Robolectric.buildActivity(UploadLocalAlbumToAlbum.class,
                UploadLocalAlbumToAlbum.actionUploadLocalAlbumToAlbum(RuntimeEnvironment.getApplication(),
                        albumId, "Trip", true)).setup().get();
        ListView albums = (ListView) local.findViewById(R.id.listview);
        // At most 500 rounds of 20 ms, about 10 s. idleFor also moves the looper clock forward, so
        // delayed layout work runs.
        for (int i = 0; i < 500 && albums.getChildCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // a frame lays the list out
        }
        // The first row is the device's Camera album; its count comes from the two files put under
        // DCIM/Camera.
        View camera = albums.getChildAt(0);
        assertEquals("2 photos", ((TextView) camera.findViewById(R.id.tv_album_photo_count)).getText().toString());
        local.findViewById(R.id.from_photo_stream).performClick();
        UploadPhotoStreamToAlbum screen = Robolectric.buildActivity(UploadPhotoStreamToAlbum.class,
                shadowOf(local).getNextStartedActivity()).setup().get();
        GridView grid = (GridView) screen.findViewById(R.id.add_photos_grid);
        UploadPhotoStreamToAlbum.PhotoStreamAdapter photos = (UploadPhotoStreamToAlbum.PhotoStreamAdapter) grid.getAdapter();
        // At most 1000 rounds, about 20 s. The loop also waits for item 1 to be non-null, because
        // the count can already be 2 before the second item is filled.
        for (int i = 0; i < 1000 && (photos.getCount() < 2 || photos.getItem(1) == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The listener is called directly, with fresh views taken from the adapter, since the grid
        // is never laid out here.
        grid.getOnItemClickListener().onItemClick(grid, photos.getView(0, null, grid), 0, 0);
        grid.getOnItemClickListener().onItemClick(grid, photos.getView(1, null, grid), 1, 0);
        screen.findViewById(R.id.rela_upload).performClick();

        // After the upload, the screen opens PhotosOfAlbum for the same album, and the server then
        // lists both pictures on page 0.
        Intent album = SignedIn.nextStarted(screen, 1000);
        assertEquals(PhotosOfAlbum.class.getName(), album.getComponent().getClassName());
        assertEquals(albumId, album.getLongExtra("albumId", 0));
        assertEquals(2, NornevikClientHttpApi.getInstance()
                .getPhotoList(user.getUid(), user.getSid(), albumId, 0).getPicList().size());

        PhotosOfAlbum opened = Robolectric.buildActivity(PhotosOfAlbum.class, album).setup().get();
        // The album's photos are shown in the view with id android.R.id.custom.
        AdapterView<?> shown = (AdapterView<?>) opened.findViewById(android.R.id.custom);
        for (int i = 0; i < 1000 && (shown.getAdapter() == null || shown.getAdapter().getCount() < 2); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A long press starts the action mode; the idle lets its menu be shown before the menu
        // items are sent.
        shown.getOnItemLongClickListener().onItemLongClick(shown, shown.getAdapter().getView(0, null, shown), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        opened.onMenuItemSelected(new ActionMenuItem(opened, 0, R.id.menu_kanboxlist_unselect_all, 0, 0, ""));
        // The decor view is searched again after each menu command, so the assertion reads the
        // menu as it stands at that moment.
        assertFalse(editMenu(opened.getWindow().getDecorView()).getMenu().findItem(R.id.menu_photosofalbums_del).isEnabled());
        opened.onMenuItemSelected(new ActionMenuItem(opened, 0, R.id.menu_kanboxlist_select_all, 0, 0, ""));
        assertTrue(editMenu(opened.getWindow().getDecorView()).getMenu().findItem(R.id.menu_photosofalbums_del).isEnabled());
    }

    /** The action mode's menu on show. */
    private static ActionMenuView editMenu(View v) {
        // Searches depth first and returns the first ActionMenuView holding the delete item. It
        // returns null when none is found, so the callers' getMenu would then throw a
        // NullPointerException rather than fail an assertion.
        if (v instanceof ActionMenuView && ((ActionMenuView) v).getMenu().findItem(R.id.menu_photosofalbums_del) != null) {
            return (ActionMenuView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ActionMenuView found = editMenu(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
