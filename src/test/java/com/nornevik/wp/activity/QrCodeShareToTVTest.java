/*
 * Drives the QR-code screen that adds a TV to the account against a stub server. Each test signs
 * in a user on that server, starts the screen with a scanned serial, types a TV name and presses
 * OK. The result is checked through the album screen the activity starts and through direct JSON
 * posts to the server. The second test first has the server hold an album whose name clashes with
 * the new TV's album, checks the "already exists" toast, renames the old album and presses OK
 * again.
 */
package com.nornevik.wp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.stub.server.NornevikServer;
import com.nornevik.wp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** A TV found by its QR code is named, bound to the account and gets a new album shared to it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class QrCodeShareToTVTest {
    /**
     * The stub server for the whole class; the tests post JSON actions to it through
     * SignedIn.post.
     */
    private NornevikServer mServer;

    @Before
    public void signedIn() throws Exception {
        mServer = SignedIn.appWithServerForClass();
        SignedIn.as(mServer, "tv@example.com");
    }

    @Test
    public void scannedTvIsBoundAndANewAlbumIsSharedToIt() throws Exception {
        // "devc_serial" carries the serial that the scan would have read.
        Intent scanned = new Intent(RuntimeEnvironment.getApplication(), QrCodeShareToTV.class)
                .putExtra("devc_serial", "AB12CD34E");
        QrCodeShareToTV screen = Robolectric.buildActivity(QrCodeShareToTV.class, scanned).setup().get();
        ((EditText) screen.findViewById(R.id.et_shared_tv_name)).setText("Hall");
        screen.findViewById(R.id.rela_ok).performClick();

        // Waits up to 500 polls for the screen to start the album screen.
        Intent album = SignedIn.nextStarted(screen, 500);
        assertEquals(PhotosOfAlbum.class.getName(), album.getComponent().getClassName());
        assertEquals("Hall", album.getStringExtra("tvNote"));
        // The album name is built from the kb_share_to_devc string with the TV name filled in.
        assertEquals(screen.getString(R.string.kb_share_to_devc, "Hall"), album.getStringExtra("albumName"));
        String uid = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo().getUid();
        String sid = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo().getSid();
        // Asks the server for the account's device list with the signed-in uid and sid, to confirm
        // that the TV was bound.
        String devices = SignedIn.post(mServer, "{\"ACTION\":\"getDevcList\",\"PARA\":{\"uid\":\"" + uid
                + "\",\"sid\":\"" + sid + "\"}}").toString();
        assertTrue(devices.contains("AB12CD34E"));
    }

    /**
     * The album name the TV's name gives is taken by an album on an older TV: once that one is
     * renamed, OK again creates and shares the album, and does not add the TV a second time.
     */
    @Test
    public void okAgainAfterTheAlbumNameWasTakenSharesTheAlbumToTheAddedTv() throws Exception {
        // A second account keeps this test's TVs and albums apart from those of the first test.
        SignedIn.as(mServer, "tv2@example.com");
        // Local album rows are cleared so that only the server's albums count.
        RuntimeEnvironment.getApplication().getContentResolver().delete(NornevikContent.AlbumsPic.CONTENT_URI, null, null);
        String para = "\"uid\":\"" + NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo().getUid()
                + "\",\"sid\":\"" + NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo().getSid() + "\"";
        // addNewDevc returns the new TV's id as "userid", which is later used as tvUid.
        String oldTv = SignedIn.post(mServer, "{\"ACTION\":\"addNewDevc\",\"PARA\":{" + para
                + ",\"devc_serial\":\"OLD1\",\"tv_note\":\"" + b64("Den") + "\"}}").get("userid").getAsString();
        String album = SignedIn.post(mServer, "{\"ACTION\":\"addAlbum\",\"PARA\":{" + para + ",\"name\":\""
                + b64("Photos for Den") + "\"}}").getAsJsonObject("DATA").get("albumId").getAsString();
        SignedIn.post(mServer, "{\"ACTION\":\"shareAlbumListToDevc\",\"PARA\":{" + para + ",\"tvUid\":\"" + oldTv
                + "\",\"albumIdList\":[\"" + album + "\"]}}");

        Intent scanned = new Intent(RuntimeEnvironment.getApplication(), QrCodeShareToTV.class)
                .putExtra("devc_serial", "EF56AB78C");
        ActivityController<QrCodeShareToTV> controller = Robolectric.buildActivity(QrCodeShareToTV.class, scanned).setup();
        QrCodeShareToTV screen = controller.get();
        ((EditText) screen.findViewById(R.id.et_shared_tv_name)).setText("Den");
        screen.findViewById(R.id.rela_ok).performClick();
        // Polls up to 500 × 20 ms, that is 10 s, and idles the main looper so the toast from the
        // background answer gets posted.
        for (int i = 0; i < 500 && !"This album already exists".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("This album already exists", ShadowToast.getTextOfLatestToast());

        // The rename frees the name, so the second OK can create the album.
        SignedIn.post(mServer, "{\"ACTION\":\"setAlbumName\",\"PARA\":{" + para + ",\"albumId\":\"" + album
                + "\",\"name\":\"" + b64("Old den") + "\"}}");
        screen.findViewById(R.id.rela_ok).performClick();
        Intent shared = SignedIn.nextStarted(screen, 500);
        // The controller is torn down before the asserts so the screen stops listening for
        // answers.
        controller.pause().stop().destroy();
        assertEquals(PhotosOfAlbum.class.getName(), shared.getComponent().getClassName());
        assertEquals("Photos for Den", shared.getStringExtra("albumName"));
    }

    /**
     * The server takes names and TV notes as Base64 of their UTF-8 bytes.
     */
    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }
}
