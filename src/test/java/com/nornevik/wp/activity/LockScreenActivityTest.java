package com.nornevik.wp.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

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

/** A PIN set on the lock screen is stored; the lock then refuses a wrong PIN and opens on it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LockScreenActivityTest {
    private static final int[] PINS = { R.id.pin0, R.id.pin1, R.id.pin2, R.id.pin3, R.id.pin4,
            R.id.pin5, R.id.pin6, R.id.pin7, R.id.pin8, R.id.pin9 };

    @Before
    public void loggedIn() throws Exception {
        Device.sendStickyBattery();
        RuntimeEnvironment.getApplication();
        SignedIn.locally().getUserInfo().setloginName("ann@example.com");
    }

    private static LockScreenActivity open(int op) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LockScreenActivity.class);
        intent.putExtra("op", op);
        return Robolectric.buildActivity(LockScreenActivity.class, intent).setup().get();
    }

    private static void type(LockScreenActivity lock, String pin) {
        for (char c : pin.toCharArray()) {
            lock.findViewById(PINS[c - '0']).performClick();
        }
    }

    @Test
    public void setThenPassPin() {
        LockScreenActivity set = open(LockScreenActivity.FIRST_SET_PASSWORD);
        type(set, "1234");
        type(set, "1234");
        assertTrue(set.isFinishing());
        assertTrue(NornevikAppRuntime.getInstance().getUserInfoPreference().getUserSettingInfo().isPin_open());

        LockScreenActivity lock = open(LockScreenActivity.BACK_TO_FRONT);
        type(lock, "9999");
        assertFalse(lock.isFinishing());
        type(lock, "1234");
        assertTrue(lock.isFinishing());
    }
}
