/*
 * Robolectric tests of the settings screen. They check that the auto-upload preference's change
 * listener saves the backup setting, and that tapping its row opens the auto-upload screen with
 * backup still on. They also check that logging out starts the welcome screen and then finishes
 * Settings. The public tap helper, which the auto-upload tests use too, taps a preference's row
 * through the list adapter.
 */
package com.nornevik.wp.activity.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.legacy.service.NornevikServiceManager;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.SignedIn;
import com.nornevik.wp.activity.entrance.Welcome;
import com.nornevik.wp.host.Device;
import com.nornevik.wp.service.NornevikService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** The auto-upload switch of the settings screen turns auto backup on and off; its row opens its settings. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingPreferenceTest {

    @Before
    public void startApp() throws Exception {
        Device.sendStickyBattery();
        RuntimeEnvironment.getApplication();
    }

    /** Taps the row of the preference with this key, as a finger on the settings list does. */
    public static void tap(PreferenceActivity screen, int key) {
        // Finds the preference's row by comparing each adapter item with the preference object
        // itself. It clicks every matching row, and does nothing if no row holds the preference.
        // No view is passed to the click, only the position and the adapter's item id.
        ListView list = screen.getListView();
        Preference pref = screen.findPreference(screen.getString(key));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == pref) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
            }
        }
    }

    @Test
    public void autoUploadSwitchChangesTheSetting() {
        SettingPreference settings = Robolectric.buildActivity(SettingPreference.class).setup().get();
        Preference autoUpload = settings.findPreference(settings.getString(R.string.key_pref_autoupload));

        // Calls the change listener directly with the new value, so the test sees the setting the
        // listener saves, not a widget's state.
        autoUpload.getOnPreferenceChangeListener().onPreferenceChange(autoUpload, true);
        assertTrue(NornevikAppRuntime.getInstance().getUserInfoPreference().getAutoBackupSettingInfo().isOpenAutoBackup());

        autoUpload.getOnPreferenceChangeListener().onPreferenceChange(autoUpload, false);
        assertFalse(NornevikAppRuntime.getInstance().getUserInfoPreference().getAutoBackupSettingInfo().isOpenAutoBackup());
    }

    @Test
    public void autoUploadRowOpensItsSettingsWithBackupOn() {
        UserInfoPreference pref = NornevikAppRuntime.getInstance().getUserInfoPreference();
        pref.getAutoBackupSettingInfo().setOpenAutoBackup(true);
        pref.save();
        SettingPreference settings = Robolectric.buildActivity(SettingPreference.class).setup().get();

        tap(settings, R.string.key_pref_autoupload);
        // The row's tap starts the next activity through the application, so it is read from the
        // application's shadow.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AutouploadPreference.class.getName(), next.getComponent().getClassName());
        // Opening the row must leave backup on, not toggle it.
        assertTrue(pref.getAutoBackupSettingInfo().isOpenAutoBackup());
        // Building the screen from the started intent shows what that screen presents when opened
        // from Settings: switch checked and network row enabled.
        AutouploadPreference auto = Robolectric.buildActivity(AutouploadPreference.class, next).setup().get();
        assertTrue(((CompoundButton) auto.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_checkbox)).isChecked());
        assertTrue(auto.findPreference(auto.getString(R.string.key_pref_autoupload_network)).isEnabled());
    }

    /** Log out shows the login page and closes Settings, so Back there does not show it again. */
    @Test
    public void logOutClosesSettings() throws Exception {
        SignedIn.locally();
        // The logout works through the service manager, so a created service is registered with it
        // before the tap.
        NornevikServiceManager.getInstance().setNornevikService(Robolectric.buildService(NornevikService.class).create().get());
        SettingPreference settings = Robolectric.buildActivity(SettingPreference.class).setup().get();
        tap(settings, R.string.key_pref_userinfo_logout);
        // Confirms the logout dialog through its positive button.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();

        assertEquals(Welcome.class.getName(), SignedIn.nextStarted(settings, 500).getComponent().getClassName());
        // Waits at most ten seconds, as the finish comes from another thread after Welcome has
        // started.
        for (int i = 0; i < 500 && !settings.isFinishing(); i++) { // the logout's thread closes the screens after it starts Welcome
            Thread.sleep(20);
        }
        assertTrue(settings.isFinishing());
    }
}
