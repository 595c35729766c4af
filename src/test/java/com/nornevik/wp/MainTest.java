/*
 * Checks how the Main launcher routes in onCreate by login state. Before each test the lazily
 * created application is brought up, the stored user is logged out, and the static
 * Nornevik.mIntent is reset. The reset matters because the logged-out test leaves an intent there,
 * and the logged-in test asserts that it stays null. When logged out, Main starts Welcome,
 * finishes, and keeps an intent in Nornevik.mIntent. When logged in, it starts MainActivity and
 * keeps nothing.
 */
package com.nornevik.wp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.wp.activity.MainActivity;
import com.nornevik.wp.activity.SignedIn;
import com.nornevik.wp.activity.entrance.Welcome;
import com.nornevik.wp.host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/** The launcher routes by login state and keeps an outside intent for after the login. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainTest {

    @Before
    public void startApp() throws Exception {
        Device.sendStickyBattery();
        RuntimeEnvironment.getApplication();
        NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo().logout();
        Nornevik.mIntent = null;
    }

    @Test
    public void loggedOutOpensWelcomeAndKeepsTheOutsideIntent() {
        Intent outside = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/s/1"));
        // Only create is run, so every effect checked below must happen in onCreate.
        Main main = Robolectric.buildActivity(Main.class, outside).create().get();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Welcome.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // The kept intent is not the outside one as it stands: its component is Main, while its
        // data is the outside URI.
        assertEquals(Main.class.getName(), Nornevik.mIntent.getComponent().getClassName());
        assertEquals(outside.getData(), Nornevik.mIntent.getData());
    }

    @Test
    public void loggedInOpensTheHomeScreen() {
        // Logs the user in before Main is built, which undoes the logout done in startApp.
        SignedIn.locally();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Main main = Robolectric.buildActivity(Main.class, launcher).create().get();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Null here shows the logged-in route stores nothing, given that startApp cleared the
        // field.
        assertNull(Nornevik.mIntent);
    }
}
