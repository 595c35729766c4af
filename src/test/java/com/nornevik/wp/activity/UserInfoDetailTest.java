package com.nornevik.wp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.nornevik.android.library.config.ConfigManager;
import com.nornevik.android.library.legacy.service.NornevikServiceManager;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.stub.server.NornevikServer;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.entrance.Welcome;
import com.nornevik.wp.service.NornevikService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** From the user info screen the user logs out after confirming, and lands on the login page. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UserInfoDetailTest {

    private NornevikServer mServer;

    @Before
    public void loggedIn() throws Exception {
        mServer = SignedIn.appWithServer();
        SignedIn.locally();
        NornevikServiceManager.getInstance().setNornevikService(
                Robolectric.buildService(NornevikService.class).create().get());
    }

    @After
    public void stopServer() {
        mServer.stop();
        System.clearProperty(ConfigManager.PROP_SERVER_URL);
    }

    @Test
    public void logOut() throws Exception {
        UserInfoDetail info = Robolectric.buildActivity(UserInfoDetail.class).setup().get();
        info.findViewById(R.id.iv_menu_sign_out).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();

        Intent next = SignedIn.nextStarted(info, 500);
        assertEquals(Welcome.class.getName(), next.getComponent().getClassName());
        assertFalse(NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo().isLogin());
    }
}
