/*
 * Walks the PIN lock from Settings through a return from the background and then turns it off
 * again. Each LockScreenActivity launch is read from the application's started intents. The
 * started helper checks the launch's op extra and builds the screen from that intent, and type
 * presses the digit buttons in PINS for each character. The test drives the settings screen's
 * lifecycle by hand: it pauses settings while a lock screen is on top and reads the password row's
 * state only after resuming it.
 */
package com.nornevik.wp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.TwoStatePreference;

import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.preference.SettingPreference;
import com.nornevik.wp.activity.preference.SettingPreferenceTest;
import com.nornevik.wp.host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Settings' Password protection sets a PIN on the lock screen; back from the background the app asks
 * for it, refuses a wrong PIN and opens on it; Password protection again asks for it and turns it off.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LockScreenActivityTest {
    /**
     * Indexed by digit, so PINS[3] is the button for 3; the array must stay in 0-to-9 order.
     */
    private static final int[] PINS = { R.id.pin0, R.id.pin1, R.id.pin2, R.id.pin3, R.id.pin4,
            R.id.pin5, R.id.pin6, R.id.pin7, R.id.pin8, R.id.pin9 };

    @Before
    public void loggedIn() throws Exception {
        Device.sendStickyBattery();
        RuntimeEnvironment.getApplication();
        // Marks the user logged in and gives a login name before any screen is built.
        SignedIn.locally().getUserInfo().setloginName("ann@example.com");
    }

    /** The lock screen the app has just started, with the op it was started for. */
    private static ActivityController<LockScreenActivity> started(int op) {
        // Each call removes one started intent, so calls must follow the launches in order.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), intent.getComponent().getClassName());
        // A missing op extra reads as 0, so a launch without one fails for any nonzero op.
        assertEquals(op, intent.getIntExtra("op", 0));
        return Robolectric.buildActivity(LockScreenActivity.class, intent).setup();
    }

    private static void type(LockScreenActivity lock, String pin) {
        for (char c : pin.toCharArray()) {
            // c - '0' turns '7' into 7. Any character outside 0 to 9 gives an index outside PINS
            // and throws.
            lock.findViewById(PINS[c - '0']).performClick();
        }
    }

    @Test
    public void setLockOnReturnAndTurnOff() {
        ActivityController<SettingPreference> settings = Robolectric.buildActivity(SettingPreference.class).setup();
        TwoStatePreference row = (TwoStatePreference) settings.get().findPreference(
                settings.get().getString(R.string.key_pref_favor_password_protect));
        // Turning the row on must start the lock screen to set a first PIN, and settings is paused
        // as it would be beneath that screen.
        SettingPreferenceTest.tap(settings.get(), R.string.key_pref_favor_password_protect);
        settings.pause();
        ActivityController<LockScreenActivity> set = started(LockScreenActivity.FIRST_SET_PASSWORD);
        type(set.get(), "1234");
        type(set.get(), "1234");
        // The set screen finishes only after the same four digits are entered twice, and the row
        // then reads as checked.
        assertTrue(set.get().isFinishing());
        set.pause();
        settings.resume();
        assertTrue(row.isChecked());

        // the screen turned off sends the app to the background; back, it asks for the PIN
        settings.pause().stop();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<LockScreenActivity> lock = started(LockScreenActivity.BACK_TO_FRONT);
        // A wrong PIN leaves the lock screen open; only the stored one finishes it.
        type(lock.get(), "9999");
        assertFalse(lock.get().isFinishing());
        type(lock.get(), "1234");
        assertTrue(lock.get().isFinishing());
        lock.pause();
        // restart and then resume bring settings back to the front after the lock screen.
        settings.restart().resume();

        SettingPreferenceTest.tap(settings.get(), R.string.key_pref_favor_password_protect);
        // Tapping the row again while it is on starts the lock screen with CANCEL_OLD_PASSWORD,
        // and the stored PIN then turns the lock off in the saved settings.
        type(started(LockScreenActivity.CANCEL_OLD_PASSWORD).get(), "1234");
        assertFalse(NornevikAppRuntime.getInstance().getUserInfoPreference().getUserSettingInfo().isPin_open());
        // The row is read only after settings has been paused and resumed once the change is
        // saved.
        settings.pause().resume();
        assertFalse(row.isChecked());
    }
}
