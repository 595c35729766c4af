/*
 * Robolectric test of binding a scanned TV. The bind screen gets a serial as if from a QR scan, a
 * name is typed and confirmed, and the album screen started next is checked for the TV's note and
 * an album name built from the kb_share_to_devc string. Finally the server's device list is read
 * with the signed-in session to confirm the serial was bound.
 */
package com.nornevik.wp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.nornevik.android.library.config.ConfigManager;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.stub.server.NornevikServer;
import com.nornevik.wp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/** A TV found by its QR code is named, bound to the account and gets a new album shared to it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class QrCodeShareToTVTest {
    private NornevikServer mServer;

    @Before
    public void signedIn() throws Exception {
        mServer = SignedIn.appWithServer();
        SignedIn.as(mServer, "tv@example.com");
    }

    @After
    public void stopServer() {
        mServer.stop();
        System.clearProperty(ConfigManager.PROP_SERVER_URL);
    }

    @Test
    public void scannedTvIsBoundAndANewAlbumIsSharedToIt() throws Exception {
        Intent scanned = new Intent(RuntimeEnvironment.getApplication(), QrCodeShareToTV.class)
                .putExtra("devc_serial", "AB12CD34E");
        QrCodeShareToTV screen = Robolectric.buildActivity(QrCodeShareToTV.class, scanned).setup().get();
        ((EditText) screen.findViewById(R.id.et_shared_tv_name)).setText("Hall");
        screen.findViewById(R.id.rela_ok).performClick();

        // This user has no albums, so the confirm leads straight to the album screen, not to the
        // album picker seen in ShareAlbumsToDevcActivityTest.
        Intent album = SignedIn.nextStarted(screen, 500);
        assertEquals(PhotosOfAlbum.class.getName(), album.getComponent().getClassName());
        assertEquals("Hall", album.getStringExtra("tvNote"));
        // Formatting kb_share_to_devc with "Hall" gives the expected album name, so the check
        // holds in any locale.
        assertEquals(screen.getString(R.string.kb_share_to_devc, "Hall"), album.getStringExtra("albumName"));
        String uid = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo().getUid();
        String sid = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo().getSid();
        String devices = SignedIn.post(mServer, "{\"ACTION\":\"getDevcList\",\"PARA\":{\"uid\":\"" + uid
                + "\",\"sid\":\"" + sid + "\"}}").toString();
        // Raw substring check on the whole JSON reply, so the serial may appear anywhere in it.
        assertTrue(devices.contains("AB12CD34E"));
    }
}
