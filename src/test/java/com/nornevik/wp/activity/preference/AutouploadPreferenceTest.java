/*
 * Robolectric tests of the auto-upload settings screen. Before each test, a signed-in user with
 * auto backup off is saved in the user preference store. The tests then flip the action-bar
 * switch, or tap the notification row through the settings test's helper. They check that the
 * saved setting follows, and that the network row is enabled only while backup is on.
 */
package com.nornevik.wp.activity.preference;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.TwoStatePreference;
import android.widget.CompoundButton;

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

/** The switch in the auto-upload settings' action bar turns camera backup on and off, and its rows with it; the notification row too. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AutouploadPreferenceTest {

    @Before
    public void signedIn() throws Exception {
        Device.sendStickyBattery();
        RuntimeEnvironment.getApplication();
        // Uid, sid and refresh token make the user appear signed in. Backup is saved as off, so
        // the action-bar switch starts unchecked.
        UserInfoPreference pref = NornevikAppRuntime.getInstance().getUserInfoPreference();
        pref.getUserInfo().setUid("1001");
        pref.getUserInfo().setSid("sid1");
        pref.getHawanaReturnedTokenInfo().setRefresh_token("rt1");
        pref.getAutoBackupSettingInfo().setOpenAutoBackup(false);
        pref.save();
    }

    @Test
    public void actionBarSwitchTurnsAutoBackupOnAndOff() {
        AutouploadPreference screen = Robolectric.buildActivity(AutouploadPreference.class).setup().get();
        // The switch is in the action bar's custom view, not in the preference list, so it is
        // looked up there.
        CompoundButton toggle = (CompoundButton) screen.getSupportActionBar().getCustomView()
                .findViewById(R.id.actionbar_checkbox);
        UserInfoPreference pref = NornevikAppRuntime.getInstance().getUserInfoPreference();
        assertFalse(toggle.isChecked());

        // The first click turns backup on and must enable the network row. The second click turns
        // both back off.
        toggle.performClick();
        assertTrue(pref.getAutoBackupSettingInfo().isOpenAutoBackup());
        assertTrue(screen.findPreference(screen.getString(R.string.key_pref_autoupload_network)).isEnabled());
        toggle.performClick();
        assertFalse(pref.getAutoBackupSettingInfo().isOpenAutoBackup());
        assertFalse(screen.findPreference(screen.getString(R.string.key_pref_autoupload_network)).isEnabled());
    }

    @Test
    public void notificationRowTurnsOnAndOff() {
        UserInfoPreference pref = NornevikAppRuntime.getInstance().getUserInfoPreference();
        // The screen reads these values when it is set up, so they are changed and saved before it
        // is built.
        pref.getAutoBackupSettingInfo().setOpenAutoBackup(true);
        pref.getAutoBackupSettingInfo().setNotifyBackup(false);
        pref.save();
        AutouploadPreference screen = Robolectric.buildActivity(AutouploadPreference.class).setup().get();

        // Taps the row through the list, as a finger does, rather than setting the preference
        // directly.
        SettingPreferenceTest.tap(screen, R.string.key_pref_autoupload_notify);
        assertTrue(pref.getAutoBackupSettingInfo().isNotifyBackup());
        // The row's checked state must match the saved notification setting.
        assertTrue(((TwoStatePreference) screen.findPreference(screen.getString(R.string.key_pref_autoupload_notify))).isChecked());
        SettingPreferenceTest.tap(screen, R.string.key_pref_autoupload_notify);
        assertFalse(pref.getAutoBackupSettingInfo().isNotifyBackup());
    }
}
