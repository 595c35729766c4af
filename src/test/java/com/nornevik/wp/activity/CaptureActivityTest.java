/*
 * Checks how CaptureActivity routes a decoded QR text without a camera. The scan helper builds the
 * screen and hands handleDecode a ZXing Result built from the text. Before each test a user id,
 * session id and refresh token are stored and saved, and the media player shadow is given media
 * info for the scan beep. A TV link finishes the scan screen and brings up a dialog on the running
 * MainActivity; that dialog's first button starts QrCodeShareToTV. Any other text starts
 * ScanningResult, flagged as a URL or as plain text.
 */
package com.nornevik.wp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.wp.R;
import com.nornevik.wp.host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A decoded QR text (the camera is a device: the test hands the decoder's result on) is routed. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CaptureActivityTest {

    @Before
    public void signIn() throws Exception {
        Device.sendStickyBattery();
        // the scan screen's beep: the device's media player knows the sound
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(120, 0));
        // Creates the lazy application before its runtime's preferences are read.
        RuntimeEnvironment.getApplication();
        UserInfoPreference pref = NornevikAppRuntime.getInstance().getUserInfoPreference();
        pref.getUserInfo().setUid("1001");
        pref.getUserInfo().setSid("sid1");
        pref.getHawanaReturnedTokenInfo().setRefresh_token("rt1");
        pref.save();
    }

    private CaptureActivity scan(String text) {
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // Only the text and the QR format are given; the raw bytes, the result points and
        // handleDecode's second argument are all null.
        activity.handleDecode(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
        return activity;
    }

    @Test
    public void tvCodeOpensTheTvDialogOnTheMainScreenWhichBindsThatTv() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clears the launches MainActivity made during its own setup, so the next intent read from
        // it is the one the dialog starts.
        shadowOf(main).clearNextStartedActivities();
        CaptureActivity capture = scan("http://www.nornevik.com/tv?TvKey=AB12CD34E&DeviceId=42");
        assertTrue(capture.isFinishing());
        // Runs posted main-thread work before the latest dialog is fetched, so the dialog raised
        // after the scan is the one found.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        Intent bind = shadowOf(main).getNextStartedActivity();
        assertEquals(QrCodeShareToTV.class.getName(), bind.getComponent().getClassName());
        // devc_serial must carry the TvKey value from the link, not its DeviceId.
        assertEquals("AB12CD34E", bind.getStringExtra("devc_serial"));
    }

    @Test
    public void otherTextsGoToTheResultPageAsLinkOrText() {
        Intent text = shadowOf(scan("TV 42 in the hall")).getNextStartedActivity();
        assertEquals(ScanningResult.class.getName(), text.getComponent().getClassName());
        // The default of true makes this check fail if the extra is missing, so plain text must
        // set isUrl to false explicitly.
        assertFalse(text.getBooleanExtra("isUrl", true));

        Intent link = shadowOf(scan("https://example.org/albums")).getNextStartedActivity();
        // Here the default is false, so the extra must be present and true; the content extra must
        // hold the whole link unchanged.
        assertTrue(link.getBooleanExtra("isUrl", false));
        assertEquals("https://example.org/albums", link.getStringExtra("content"));
    }
}
