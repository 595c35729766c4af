/*
 * Robolectric test of sharing an existing album to a newly bound TV. An album is first created on
 * the local server through the app's own HTTP client. Because the user now has albums, confirming
 * the QR bind screen opens the album picker instead of a new album. The picker's list is polled,
 * its first row chosen and confirmed, and the album screen started next must carry the album's id.
 * The server's device list must then show both the serial and that id.
 */
package com.nornevik.wp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.nornevik.android.library.config.ConfigManager;
import com.nornevik.android.library.legacy.controller.NornevikClientHttpApi;
import com.nornevik.android.library.legacy.entity.UserInfo;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.stub.server.NornevikServer;
import com.nornevik.wp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

/** A user who has albums binds a TV from its code and picks one of them to share to it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ShareAlbumsToDevcActivityTest {
    private NornevikServer mServer;

    @After
    public void stopServer() {
        mServer.stop();
        System.clearProperty(ConfigManager.PROP_SERVER_URL);
    }

    /**
     * Waits up to 1000 rounds of 20 ms, about 20 seconds.
     */
    private static Intent next(Activity screen) throws Exception {
        return SignedIn.nextStarted(screen, 1000);
    }

    @Test
    public void existingAlbumIsSharedToTheNewTv() throws Exception {
        mServer = SignedIn.appWithServer();
        SignedIn.as(mServer, "den@example.com");
        UserInfo user = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo();
        // addAlbum runs on the test thread and returns the created album, whose id the later
        // checks compare against.
        long albumId = NornevikClientHttpApi.getInstance().addAlbum(user.getUid(), user.getSid(), "Pets").getAlbumsId();

        ActivityController<QrCodeShareToTV> scanned = Robolectric.buildActivity(QrCodeShareToTV.class,
                new Intent(RuntimeEnvironment.getApplication(), QrCodeShareToTV.class).putExtra("devc_serial", "TV77"))
                .setup();
        QrCodeShareToTV bind = scanned.get();
        ((EditText) bind.findViewById(R.id.et_shared_tv_name)).setText("Den");
        bind.findViewById(R.id.rela_ok).performClick();
        Intent pick = next(bind);
        assertEquals(ShareAlbumsToDevcActivity.class.getName(), pick.getComponent().getClassName());

        // The bind screen's controller is kept so its lifecycle can be moved on here, before the
        // picker is built.
        scanned.pause().stop(); // the picker screen covers it
        ShareAlbumsToDevcActivity screen = Robolectric.buildActivity(ShareAlbumsToDevcActivity.class, pick).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lv_tvlist);
        for (int i = 0; i < 1000 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Calls the click listener directly with a freshly inflated row 0, handing it a real view
        // and position 0.
        list.getOnItemClickListener().onItemClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        screen.findViewById(R.id.rela_ok).performClick();
        Intent album = next(screen);
        assertEquals(PhotosOfAlbum.class.getName(), album.getComponent().getClassName());
        assertEquals(albumId, album.getLongExtra("albumId", 0));
        String devices = SignedIn.post(mServer, "{\"ACTION\":\"getDevcList\",\"PARA\":{\"uid\":\"" + user.getUid()
                + "\",\"sid\":\"" + user.getSid() + "\"}}").toString();
        // The id is searched for inside quotes, so it must appear as a JSON string value and not
        // just as digits within another number; the full list is the failure message.
        assertTrue(devices, devices.contains("TV77") && devices.contains("\"" + albumId + "\""));
    }
}
