/*
 * Runs photo stream flows against a stub NornevikServer shared by the class, using the real app
 * started lazily. The first test logs in through TimelineController and uploads a small picture
 * with NativeTransferClient. It then follows the picture through the moment list, the moment's
 * photos, hiding, the hidden page and unhiding, where each request's answer arrives as an Otto
 * event. All subscribers store into one field, and await() pumps the main looper until that field
 * is set, then takes and clears it, so each request needs its own await before the next is sent.
 * The second test signs in directly and calls NornevikClientHttpApi synchronously to make an
 * album, add a photo and list it.
 */
package com.nornevik.android.library.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nornevik.android.library.EventBus;
import com.nornevik.android.library.LocalJsonServer;
import com.nornevik.android.library.config.ConfigManager;
import com.nornevik.android.library.legacy.controller.NornevikClientHttpApi;
import com.nornevik.android.library.legacy.entity.albums.Albums;
import com.nornevik.android.library.legacy.event.GetHiddenPhotoEvent;
import com.nornevik.android.library.legacy.event.GetMomentListEvent;
import com.nornevik.android.library.legacy.event.GetMomentPhotosEvent;
import com.nornevik.android.library.legacy.event.LoginEvent;
import com.nornevik.android.library.legacy.event.SetPhotoHiddenEvent;
import com.nornevik.android.library.platform.NativeTransferClient;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.user.UserInfo;
import com.nornevik.sdk.NornevikTransferAPIDelegate;
import com.nornevik.stub.server.NornevikServer;
import com.nornevik.wp.activity.SignedIn;
import com.nornevik.wp.activity.adapter.MomentPhotoDataSource;
import com.nornevik.wp.host.Device;
import com.nornevik.wp.imagepreview.ImageInfo;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The photo stream: a picture uploaded from the phone shows as a moment, can be hidden and unhidden;
 * albums are made and filled from the stream.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PhotoStreamJobTest {
    private static NornevikServer sServer;
    /**
     * Holds the last event delivered for any subscribed type; null means nothing is pending.
     */
    private Object mEvent;
    /**
     * Set only by Uploaded.onComplete.
     */
    private boolean mUploaded;

    /** One server for the class: ConfigManager reads its address once per process. */
    @BeforeClass
    public static void startServer() throws Exception {
        sServer = new NornevikServer().start(0);
        System.setProperty(ConfigManager.PROP_SERVER_URL, sServer.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
        System.clearProperty(ConfigManager.PROP_SERVER_URL);
    }

    @Before
    public void startApp() throws Exception {
        Device.sendStickyBattery();
        // With LazyApplication ON, this call creates the application, after startServer has set
        // the server URL.
        RuntimeEnvironment.getApplication();
        // Registered before any request in the test, so no answer is posted to a bus without this
        // subscriber.
        EventBus.getInstance().register(this);
    }

    @After
    public void stop() {
        EventBus.getInstance().unregister(this);
    }

    @Subscribe
    public void on(LoginEvent e) {
        mEvent = e;
    }

    @Subscribe
    public void on(GetMomentListEvent e) {
        mEvent = e;
    }

    @Subscribe
    public void on(GetMomentPhotosEvent e) {
        mEvent = e;
    }

    @Subscribe
    public void on(SetPhotoHiddenEvent e) {
        mEvent = e;
    }

    @Subscribe
    public void on(GetHiddenPhotoEvent e) {
        mEvent = e;
    }

    /**
     * Waits up to 10 s for any event, then clears the field; if a different event type arrived the
     * cast throws ClassCastException, and if none arrived it returns null.
     */
    private <T> T await(Class<T> type) throws Exception {
        LocalJsonServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mEvent != null;
            }
        });
        Object e = mEvent;
        mEvent = null;
        return type.cast(e);
    }

    /**
     * Asks for the moment list, fails unless the error code is 0, and returns the raw array.
     */
    private Object[] moments(TimelineController timeline) throws Exception {
        timeline.getMomentList();
        GetMomentListEvent list = await(GetMomentListEvent.class);
        assertEquals(0, list.getErrorCode());
        return list.getMomentList();
    }

    @Test
    public void uploadedPictureIsAMomentAndCanBeHidden() throws Exception {
        sServer.addUser("photo@example.com", "secret12");
        TimelineController timeline = TimelineController.getInstance(RuntimeEnvironment.getApplication());
        timeline.login("photo@example.com", "secret12", "email");
        assertEquals(0, await(LoginEvent.class).getErrorCode());
        assertTrue(UserInfo.getInstance().getSid().length() > 0);

        File picture = File.createTempFile("beach", ".jpg");
        // Five bytes, which is the size checked on the stored photo below.
        Files.write(picture.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        // Uploads the local file to the remote path "/Camera/beach.jpg"; the Uploaded delegate
        // sets mUploaded when the upload completes.
        NativeTransferClient.getInstance(RuntimeEnvironment.getApplication()).addUploadTask(picture.getPath(),
                "/Camera/beach.jpg", new Uploaded());
        LocalJsonServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mUploaded;
            }
        });
        // If the upload reported an error or never finished, idleUntil gave up after 10 s and this
        // assertion fails.
        assertTrue(mUploaded);

        MomentPhotoDataSource source = MomentPhotoDataSource.getInstance();
        source.updateMoments(moments(timeline));
        assertEquals(1, source.getMomentListSize());
        assertEquals(1, source.getMoment(0).count);
        timeline.getMomentPhotos(source.getMoment(0).id);
        Object[] photos = await(GetMomentPhotosEvent.class).getPhotoList();
        // Turns the raw photo object into an ImageInfo, whose path, size, database id and photo id
        // the later steps use.
        ImageInfo photo = ImageInfo.createByPhotoObject(photos[0]);
        assertEquals("/Camera/beach.jpg", photo.path);
        assertEquals(5L, photo.size);

        // A first argument of 0 hides the photo by its dbId; once hidden, it no longer appears in
        // any moment.
        timeline.setPhotoHidden(0, new long[] {photo.dbId});
        assertTrue(await(SetPhotoHiddenEvent.class).isSuccess());
        assertEquals(0, moments(timeline).length);
        timeline.getHiddenPhotoPage(0, 500, 2);
        GetHiddenPhotoEvent hidden = await(GetHiddenPhotoEvent.class);
        assertEquals(1, hidden.getTotalCount());
        // The hidden list carries the photo id at index 9 of each row.
        assertEquals(photo.photoId, ((Object[]) hidden.getPhotoList()[0])[9]);

        // 1 is what the hidden-photo screens pass to take a photo back into the stream
        timeline.setPhotoHidden(1, new long[] {photo.dbId});
        await(SetPhotoHiddenEvent.class);
        assertEquals(1, moments(timeline).length);
    }

    @Test
    public void albumIsMadeFilledAndListed() throws Exception {
        SignedIn.as(sServer, "albums@example.com");
        // Fully qualified because the imported UserInfo is a different class.
        com.nornevik.android.library.legacy.entity.UserInfo me = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo();
        String uid = me.getUid();
        String sid = me.getSid();
        // Puts the file on the server directly, bypassing the upload path, so the stream's first
        // entry is this file.
        sServer.putFile("albums@example.com", "/Camera/cat.png", new byte[] {1, 2, 3});
        NornevikClientHttpApi api = NornevikClientHttpApi.getInstance();
        String photoId = api.getPhotoStreamPage(uid, sid, 0, 0).getPicList().get(0).getPhotoId();

        long albumId = api.addAlbum(uid, sid, "Pets").getAlbumsId();
        // addAlbumPhoto takes a mutable list of photo ids; here the list holds one.
        assertTrue(api.addAlbumPhoto(uid, sid, albumId, new ArrayList<String>(Arrays.asList(photoId))));
        Albums album = api.getAlbumList(uid, sid).getPicList().get(0);
        assertEquals("Pets", album.getAlbumsName());
        assertEquals(1, album.getAlbumsPicCount());
        assertEquals(photoId, api.getPhotoList(uid, sid, albumId, 0).getPicList().get(0).getPhotoId());
        // a second album of the same name is refused with the code the screens show as "exists"
        assertEquals(11703, api.addAlbum(uid, sid, "Pets").getErrno());
    }

    /**
     * Only completion is acted on and every other callback is ignored, so a failed upload shows up
     * as the 10-second wait running out.
     */
    private class Uploaded implements NornevikTransferAPIDelegate {
        public void onComplete() {
            mUploaded = true;
        }

        public void onError(int errCode) {
        }

        public void onStart() {
        }

        public void onCancel() {
        }

        public void onPause() {
        }

        public void onConflict() {
        }

        public void onProgress(int speed, double progress) {
        }
    }
}
