/*
 * Drives the path from a new media store row to the upload queue. The test starts a stub server,
 * signs in, switches auto backup on and binds the app's NornevikService through Robolectric's
 * shadow binder. It then inserts an image row into a FakeMediaProvider registered under the media
 * store authority. After letting the main looper's clock run past the observer's settle delay, it
 * polls the AutoUploadMapping table until a row keyed by this media id and file length appears.
 */
package com.nornevik.android.library.legacy.contentobserver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.nornevik.android.library.config.ConfigManager;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.stub.server.NornevikServer;
import com.nornevik.wp.activity.SignedIn;
import com.nornevik.wp.host.Device;
import com.nornevik.wp.host.FakeMediaProvider;
import com.nornevik.wp.service.NornevikBindService;
import com.nornevik.wp.service.NornevikService;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;

/** With auto backup on, a photo the camera adds to the media store is queued for upload. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MediaObserverTest {
    /**
     * Created inside the test, so that the server URL can be set before the lazily created
     * application reads it.
     */
    private NornevikServer mServer;

    @After
    public void stop() {
        NornevikBindService.getInstance().unBindService();
        mServer.stop();
        // Runs even when the test fails; clearing the property keeps later tests in the process
        // from reading this stopped server's URL.
        System.clearProperty(ConfigManager.PROP_SERVER_URL);
    }

    @Test
    public void newCameraPhotoIsQueuedForAutoBackup() throws Exception {
        mServer = new NornevikServer().start(0);
        // With LazyApplication ON, no application exists until the getApplication call below, so
        // the application starts with this URL.
        System.setProperty(ConfigManager.PROP_SERVER_URL, mServer.baseUrl());
        Device.sendStickyBattery();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        // Lets the insert below resolve through the media store authority without a real media
        // provider.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        SignedIn.as(mServer, "camera@example.com");
        UserInfoPreference pref = NornevikAppRuntime.getInstance().getUserInfoPreference();
        pref.getAutoBackupSettingInfo().setOpenAutoBackup(true);
        pref.save();
        // the app's service, bound after login, watches the media store
        NornevikService service = Robolectric.buildService(NornevikService.class).create().get();
        // Maps the component name to this service's own binder, so bindService below reaches this
        // instance rather than starting another.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, NornevikService.class), service.onBind(new Intent()));
        NornevikBindService.getInstance().bindService();
        // Runs the work the bind posted to the main looper, such as the connection callback.
        shadowOf(Looper.getMainLooper()).idle();

        File photo = new File(Files.createTempDirectory("sd").toFile(), "DCIM/Camera/IMG_0001.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4});
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, photo.getPath());
        row.put(MediaStore.Images.Media.SIZE, photo.length());
        row.put(MediaStore.Images.Media.DISPLAY_NAME, photo.getName());
        // parseId takes the trailing id from the returned row URI; that id is half of the key the
        // queue row is looked up by.
        long mediaId = ContentUris.parseId(app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row));
        // the observer waits for changes to settle before it reports them
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        // Up to 1000 polls of 20 ms each, about 20 seconds, stopping at the first match.
        int queued = 0;
        for (int i = 0; i < 1000 && queued == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            // For a media id of 7, the six-byte photo gives the localid "7/6".
            queued = NornevikContent.AutoUploadMapping.count(app, NornevikContent.AutoUploadMapping.CONTENT_URI,
                    "localid=? and mimetype=?", new String[] {mediaId + "/" + photo.length(), "1"});
        }
        assertEquals(1, queued);
    }
}
