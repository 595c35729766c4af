/*
 * Runs the whole first-use path against a NornevikServer started with port 0 and seeded with one
 * user and one file. The path covers the welcome screen's login, the auto-upload offer, the main
 * screen's file list and a new folder. Before each test the server's base URL and host-and-port
 * are put in system properties, and they are cleared afterwards. Each screen is built from the
 * intent the previous one started, found with nextStarted. List contents are awaited through
 * idleUntil polling the shows check.
 */
package com.nornevik.wp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.nornevik.android.library.LocalJsonServer.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nornevik.android.library.config.ConfigManager;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.stub.server.NornevikServer;
import com.nornevik.wp.activity.AutoUploadSetting;
import com.nornevik.wp.activity.MainActivity;
import com.nornevik.wp.activity.entrance.Welcome;
import com.nornevik.wp.activity.fragment.NornevikSlidingMenuFragement;
import com.nornevik.wp.file.FileListFragment;
import com.nornevik.wp.host.Device;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/** The main job: log in on the welcome screen, see the cloud's files, make a folder. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoginToFileListTest {
    private NornevikServer mServer;

    @Before
    public void startApp() throws Exception {
        mServer = new NornevikServer().start(0);
        mServer.addUser("demo@example.com", "demo1234");
        mServer.putFile("demo@example.com", "/a.txt", "hello".getBytes(StandardCharsets.UTF_8));
        // The properties are set from the running server, so they carry the port it actually bound
        // rather than 0.
        System.setProperty(ConfigManager.PROP_SERVER_URL, mServer.baseUrl());
        System.setProperty("django.host", mServer.hostAndPort());
        Device.sendStickyBattery();
        // With LazyApplication on, this call creates the application. It therefore comes after the
        // properties and the sticky battery broadcast are in place.
        RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        mServer.stop();
        // Clears both properties so that a later test does not point at this stopped server.
        System.clearProperty(ConfigManager.PROP_SERVER_URL);
        System.clearProperty("django.host");
    }

    @Test
    public void loginShowsFilesAndMakesFolder() throws Exception {
        final Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        // Runs work posted to the main thread so the welcome screen has settled before its buttons
        // are clicked.
        shadowOf(Looper.getMainLooper()).idle();
        // This click opens the login form. The mail and password fields are filled only after it,
        // and then submitted.
        welcome.findViewById(R.id.welcome_btn_login).performClick();
        ((TextView) welcome.findViewById(R.id.welcome_login_mail)).setText("demo@example.com");
        ((TextView) welcome.findViewById(R.id.welcome_login_pwd)).setText("demo1234");
        welcome.findViewById(R.id.welcome_login_login).performClick();
        // The login goes through the server, so the next screen is waited for instead of being
        // read at once.
        Intent next = nextStarted(welcome);
        assertTrue(NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo().isLogin());
        // A first login offers the photo auto-upload; the user declines it.
        assertEquals(AutoUploadSetting.class.getName(), next.getComponent().getClassName());
        AutoUploadSetting offer = Robolectric.buildActivity(AutoUploadSetting.class, next).setup().get();
        offer.findViewById(R.id.btn_not_open).performClick();
        next = nextStarted(offer);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The file list is found by the sliding menu's tag. This relies on MainActivity having
        // added the fragment during setup.
        final FileListFragment files = (FileListFragment) main.getSupportFragmentManager()
                .findFragmentByTag(NornevikSlidingMenuFragement.SLIDING_MENU_ITEM_KANBOXLIST);
        final ListView list = (ListView) files.getView().findViewById(R.id.lv_kanboxlist);
        // Waits until the seeded file shows, then checks again, so a wait that ends without the
        // condition holding still fails the test.
        idleUntil(shows(list, "a.txt"));
        assertTrue(shows(list, "a.txt").call());

        // makeDir is called directly instead of through the UI. The new folder must appear beside
        // a.txt, not replace the listing.
        files.makeDir("Photos");
        idleUntil(shows(list, "Photos"));
        assertTrue(shows(list, "Photos").call());
        assertTrue(shows(list, "a.txt").call());
    }

    private static Intent nextStarted(final Activity from) throws Exception {
        // A one-element array lets the anonymous Callable hand the intent out, since it can
        // capture only final locals.
        final Intent[] next = new Intent[1];
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so the intent is kept from
                // the first poll that yields one.
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        });
        // Fails here if the wait ended without any activity having been started.
        assertNotNull(next[0]);
        return next[0];
    }

    private static Callable<Boolean> shows(final ListView list, final String name) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListAdapter sAdapter = list.getAdapter();
                // A null adapter counts as an empty list, so the check can be polled before the
                // fragment has set one.
                for (int i = 0; sAdapter != null && i < sAdapter.getCount(); i++) {
                    // Each row is inflated fresh, with no convert view, and searched for its name
                    // view; rows without that view are passed over.
                    TextView sName = (TextView) sAdapter.getView(i, null, list).findViewById(R.id.tv_file_name);
                    if (sName != null && name.equals(sName.getText().toString())) {
                        return true;
                    }
                }
                return false;
            }
        };
    }
}
