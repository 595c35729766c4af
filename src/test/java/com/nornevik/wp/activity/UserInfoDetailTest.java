/*
 * Checks the user info screen against a stub server: the photo count of the backup that it loads,
 * and logging out through a confirm dialog. Before each test a server is obtained through
 * SignedIn, a local sign-in is applied, and a NornevikService built by Robolectric is handed to
 * NornevikServiceManager so the screen can reach it without binding.
 */
package com.nornevik.wp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.nornevik.android.library.legacy.service.NornevikServiceManager;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.stub.server.NornevikServer;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.entrance.Welcome;
import com.nornevik.wp.service.NornevikService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** The user info screen shows the backed-up photos; from it the user logs out after confirming, and lands on the login page. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UserInfoDetailTest {

    private NornevikServer mServer;

    @Before
    public void loggedIn() throws Exception {
        mServer = SignedIn.appWithServerForClass();
        SignedIn.locally();
        NornevikServiceManager.getInstance().setNornevikService(
                Robolectric.buildService(NornevikService.class).create().get());
    }

    @Test
    public void photoCountOfTheBackup() throws Exception {
        SignedIn.as(mServer, "pics@example.com");
        // The username is set to the account that the two files are put under, so the screen asks
        // the server for that account's photos.
        NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo().setUsername("pics@example.com");
        mServer.putFile("pics@example.com", "/Camera/IMG_1.jpg", new byte[] {1, 2, 3});
        mServer.putFile("pics@example.com", "/Camera/IMG_2.jpg", new byte[] {4, 5, 6});
        UserInfoDetail info = Robolectric.buildActivity(UserInfoDetail.class).setup().get();
        TextView photos = (TextView) info.findViewById(R.id.iv_pciture_text);
        // Waits up to 500 rounds of 20 ms. The comma in "Photos: 2," keeps a count such as 20 from
        // matching, since "Photos: 20" has a 0 after the 2.
        for (int i = 0; i < 500 && !photos.getText().toString().startsWith("Photos: 2,"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The actual text is the failure message, so a timeout shows what the screen displayed.
        assertTrue(photos.getText().toString(), photos.getText().toString().startsWith("Photos: 2,"));
    }

    @Test
    public void logOut() throws Exception {
        UserInfoDetail info = Robolectric.buildActivity(UserInfoDetail.class).setup().get();
        info.findViewById(R.id.iv_menu_sign_out).performClick();
        // button1 of the latest dialog is the confirm button; without it, logout does not go
        // ahead.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();

        Intent next = SignedIn.nextStarted(info, 500);
        assertEquals(Welcome.class.getName(), next.getComponent().getClassName());
        // Logging out must both open Welcome and clear the stored login flag.
        assertFalse(NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo().isLogin());
    }
}
