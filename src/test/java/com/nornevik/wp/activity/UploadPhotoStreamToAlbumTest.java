package com.nornevik.wp.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.nornevik.android.library.config.ConfigManager;
import com.nornevik.android.library.legacy.controller.NornevikClientHttpApi;
import com.nornevik.android.library.legacy.entity.UserInfo;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.timeline.TimelineController;
import com.nornevik.stub.server.NornevikServer;
import com.nornevik.wp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/** A picture of the photo stream, picked on the album's upload screens, goes into the new album. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UploadPhotoStreamToAlbumTest {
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
        TimelineController.getInstance(RuntimeEnvironment.getApplication()).setUidAndSid(user.getUid(), user.getSid());
        mServer.putFile("trip@example.com", "/Camera/IMG_7.jpg", new byte[] {7, 8, 9});
        long albumId = NornevikClientHttpApi.getInstance().addAlbum(user.getUid(), user.getSid(), "Trip").getAlbumsId();

        // the pictures tab loads the stream that the upload screen picks from
        Robolectric.buildActivity(MainActivity.class, MainActivity.newInstanceWithTab(
                RuntimeEnvironment.getApplication(), MainActivity.TAB_PICTUREMAIN, 0)).setup();
        UploadLocalAlbumToAlbum local = Robolectric.buildActivity(UploadLocalAlbumToAlbum.class,
                UploadLocalAlbumToAlbum.actionUploadLocalAlbumToAlbum(RuntimeEnvironment.getApplication(),
                        albumId, "Trip", true)).setup().get();
        local.findViewById(R.id.from_photo_stream).performClick();
        UploadPhotoStreamToAlbum screen = Robolectric.buildActivity(UploadPhotoStreamToAlbum.class,
                shadowOf(local).getNextStartedActivity()).setup().get();
        GridView grid = (GridView) screen.findViewById(R.id.add_photos_grid);
        UploadPhotoStreamToAlbum.PhotoStreamAdapter photos = (UploadPhotoStreamToAlbum.PhotoStreamAdapter) grid.getAdapter();
        for (int i = 0; i < 1000 && (photos.getCount() == 0 || photos.getItem(0) == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        grid.getOnItemClickListener().onItemClick(grid, photos.getView(0, null, grid), 0, 0);
        screen.findViewById(R.id.rela_upload).performClick();

        Intent album = null;
        for (int i = 0; i < 1000 && album == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            album = shadowOf(screen).getNextStartedActivity();
        }
        assertEquals(PhotosOfAlbum.class.getName(), album.getComponent().getClassName());
        assertEquals(albumId, album.getLongExtra("albumId", 0));
        assertEquals("/Camera/IMG_7.jpg", NornevikClientHttpApi.getInstance()
                .getPhotoList(user.getUid(), user.getSid(), albumId, 0).getPicList().get(0).getPath());
    }
}
