package com.nornevik.wp.activity.preference;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.Preference;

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

/** The auto-upload switch of the settings screen turns auto backup on and off. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingPreferenceTest {

    @Before
    public void startApp() throws Exception {
        Device.sendStickyBattery();
        RuntimeEnvironment.getApplication();
    }

    @Test
    public void autoUploadSwitchChangesTheSetting() {
        SettingPreference settings = Robolectric.buildActivity(SettingPreference.class).setup().get();
        Preference autoUpload = settings.findPreference(settings.getString(R.string.key_pref_autoupload));

        autoUpload.getOnPreferenceChangeListener().onPreferenceChange(autoUpload, true);
        assertTrue(NornevikAppRuntime.getInstance().getUserInfoPreference().getAutoBackupSettingInfo().isOpenAutoBackup());

        autoUpload.getOnPreferenceChangeListener().onPreferenceChange(autoUpload, false);
        assertFalse(NornevikAppRuntime.getInstance().getUserInfoPreference().getAutoBackupSettingInfo().isOpenAutoBackup());
    }
}
