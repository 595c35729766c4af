/*
 * Binds the app service after a local sign-in and checks two effects. The service manager must
 * hold the bound instance, and an hourly repeating alarm must target the service with an extra of
 * 1001. Robolectric does not bind real services, so the test creates the service itself and
 * registers its binder under the service's component name before binding.
 */
package com.nornevik.wp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.nornevik.android.library.legacy.service.NornevikServiceManager;
import com.nornevik.wp.activity.SignedIn;
import com.nornevik.wp.host.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlarmManager;

/** Once a user is logged in, binding the app service starts its task queue and hourly alarm. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NornevikServiceTest {

    @After
    public void unbind() {
        // Unbinds after each test, so the bind helper singleton does not carry a connection into
        // the next test.
        NornevikBindService.getInstance().unBindService();
    }

    @Test
    public void bindingAfterLoginRegistersTheServiceAndArmsItsHourlyAlarm() throws Exception {
        Device.sendStickyBattery();
        Application app = RuntimeEnvironment.getApplication();
        SignedIn.locally();

        NornevikService service = Robolectric.buildService(NornevikService.class).create().get();
        // Without this mapping Robolectric has no binder to hand back when the service component
        // is bound.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, NornevikService.class), service.onBind(new Intent()));
        NornevikBindService.getInstance().bindService();
        // The connection callback is delivered on the main looper, so idling runs it before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();

        // assertSame requires the manager to hold the very instance created above, not just an
        // equal one.
        assertSame(service, NornevikServiceManager.getInstance().getNornevikService());
        ShadowAlarmManager.ScheduledAlarm hourly = null;
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Keeps the last scheduled alarm whose repeat interval is one hour and ignores all other
        // alarms.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            if (alarm.getIntervalMs() == AlarmManager.INTERVAL_HOUR) {
                hourly = alarm;
            }
        }
        assertNotNull(hourly);
        // The saved intent is the one the alarm's pending intent would fire.
        Intent fired = shadowOf(hourly.operation).getSavedIntent();
        assertEquals(NornevikService.class.getName(), fired.getComponent().getClassName());
        // The default of -1 makes the check fail if the extra is missing.
        assertEquals(1001, fired.getIntExtra("extra_nornevik", -1));
    }
}
