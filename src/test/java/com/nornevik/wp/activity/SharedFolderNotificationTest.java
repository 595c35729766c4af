package com.nornevik.wp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.nornevik.android.library.config.ConfigManager;
import com.nornevik.android.library.legacy.controller.NornevikClientHttpApi;
import com.nornevik.android.library.legacy.entity.UserInfo;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.stub.server.NornevikServer;
import com.nornevik.wp.notification.NornevikNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/** A folder another user shares is announced when the main screen finds the invitation. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SharedFolderNotificationTest {
    private NornevikServer mServer;

    @After
    public void stopServer() {
        mServer.stop();
        System.clearProperty(ConfigManager.PROP_SERVER_URL);
    }

    @Test
    public void invitationPostsANotification() throws Exception {
        mServer = SignedIn.appWithServer();
        SignedIn.as(mServer, "guest@example.com");
        UserInfoPreference pref = NornevikAppRuntime.getInstance().getUserInfoPreference();
        String guestUid = pref.getUserInfo().getUid();
        String guestSid = pref.getUserInfo().getSid();
        SignedIn.as(mServer, "owner@example.com");
        UserInfo owner = pref.getUserInfo();
        NornevikClientHttpApi.getInstance().makeDir(owner.getSid(), owner.getUid(), "/Trip");
        assertEquals(0, NornevikClientHttpApi.getInstance().createShareGroup(owner.getUid(), owner.getSid(), "/Trip",
                "", new ArrayList<String>(Arrays.asList("guest@example.com"))));
        pref.getUserInfo().setUid(guestUid);
        pref.getUserInfo().setSid(guestSid);
        pref.save();

        Robolectric.buildActivity(MainActivity.class, MainActivity.newInstanceWithTab(
                RuntimeEnvironment.getApplication(), MainActivity.TAB_FILE_MAIN, 0)).setup();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = null;
        for (int i = 0; i < 500 && n == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            n = shadowOf(nm).getNotification(NornevikNotificationManager.NOTIFICATION_ID_MESSAGEBOX);
        }
        assertNotNull(n);
        assertEquals("Invitation to the folder Trip", shadowOf(n).getContentTitle().toString());
    }
}
