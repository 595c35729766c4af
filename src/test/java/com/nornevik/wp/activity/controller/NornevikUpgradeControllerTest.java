/*
 * Runs the settings screen against a stub server that offers release 2.0. The test checks that the
 * current-version preference announces it, accepts the update dialog, and waits for a view intent
 * on the downloaded package, whose bytes must match the release. startApp sets the server URL
 * property and the device state before fetching the application, which with LazyApplication ON is
 * created at that call; stopServer clears the property again.
 */
package com.nornevik.wp.activity.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;

import com.nornevik.android.library.config.ConfigManager;
import com.nornevik.stub.server.NornevikServer;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.preference.SettingPreference;
import com.nornevik.wp.host.Device;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The settings screen finds a newer build on the server; accepting it downloads and opens the package. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NornevikUpgradeControllerTest {
    private NornevikServer mServer;

    @Before
    public void startApp() throws Exception {
        mServer = new NornevikServer().start(0);
        System.setProperty(ConfigManager.PROP_SERVER_URL, mServer.baseUrl());
        Device.sendStickyBattery();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Called only to create the application now, after the property and device state above are
        // in place.
        RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        mServer.stop();
        System.clearProperty(ConfigManager.PROP_SERVER_URL);
    }

    @Test
    public void newerBuildIsOfferedDownloadedAndOpened() throws Exception {
        byte[] apk = "build 2".getBytes(StandardCharsets.UTF_8);
        // The apk bytes are kept so the downloaded file can be compared with them at the end.
        mServer.addRelease(2, "2.0", false, apk);
        SettingPreference settings = Robolectric.buildActivity(SettingPreference.class).setup().get();
        Preference version = settings.findPreference(settings.getString(R.string.key_pref_about_current_version));
        // The expected summary is the update string formatted with "1.0" as the installed version.
        String offered = settings.getString(R.string.about_current_version_update, "1.0");
        // Polls for up to 20 s. The assertEquals after the loop reports the actual summary if the
        // wait timed out.
        for (long end = System.currentTimeMillis() + 20000; !offered.equals(String.valueOf(version.getSummary()))
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(offered, String.valueOf(version.getSummary()));

        // The preference's click listener is called directly, then the dialog's button1 accepts
        // the update.
        version.getOnPreferenceClickListener().onPreferenceClick(version);
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        Intent install = null;
        // Each round moves the looper clock 100 ms so delayed download tasks run. Only an
        // ACTION_VIEW start is kept; any other started intent is taken off the list and dropped.
        for (long end = System.currentTimeMillis() + 20000; install == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            install = next != null && Intent.ACTION_VIEW.equals(next.getAction()) ? next : null;
        }
        assertNotNull(install);
        // The path of the intent's data URI is read back and must hold exactly the release bytes.
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }
}
