/*
 * Tests two services under Robolectric. The first builds NornevikService, has the shadow
 * application return its binder, binds through NornevikBindService, and checks that the service
 * manager holds that instance and that an hourly repeating alarm restarts the service. The push
 * tests build CmnsService directly. One reaches a fake system push service through a
 * ContextWrapper whose bindService connects later, on the main looper. It checks that calls made
 * on the main thread fail before that, while a call from a worker thread waits and then goes
 * through. The last checks the push alarm receiver is registered once across repeated
 * initConnection calls and removed on destroy.
 */
package com.nornevik.wp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.nornevik.android.library.legacy.service.NornevikServiceManager;
import com.nornevik.wp.activity.SignedIn;
import com.nornevik.wp.host.Device;
import com.yunos.baseservice.cmns_client.client.CmnsService;
import com.yunos.baseservice.cmns_client.sdk.CmnsAndroidClientSDK;
import com.yunos.baseservice.cmns_client.sdk.CmnsClientSDK;
import com.yunos.baseservice.cmns_client.sdk.MessageResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Once a user is logged in, binding the app service starts its task queue and hourly alarm. The push
 * service on a system with its own push service hands calls on to that one once it is bound.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NornevikServiceTest {

    /**
     * NornevikBindService is a singleton, so each test ends unbound for the next.
     */
    @After
    public void unbind() {
        NornevikBindService.getInstance().unBindService();
    }

    @Test
    public void bindingAfterLoginRegistersTheServiceAndArmsItsHourlyAlarm() throws Exception {
        Device.sendStickyBattery();
        Application app = RuntimeEnvironment.getApplication();
        SignedIn.locally();

        // onBind is called on this instance, so the binder handed to the bind call belongs to it
        // and assertSame below can compare.
        NornevikService service = Robolectric.buildService(NornevikService.class).create().get();
        // Any bindService to NornevikService now connects to this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, NornevikService.class), service.onBind(new Intent()));
        NornevikBindService.getInstance().bindService();
        // Delivers the connection callback, which the shadow posts to the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(service, NornevikServiceManager.getInstance().getNornevikService());
        ShadowAlarmManager.ScheduledAlarm hourly = null;
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            // Picks the alarm whose interval is exactly one hour; if there are several, the last
            // one wins.
            if (alarm.getIntervalMs() == AlarmManager.INTERVAL_HOUR) {
                hourly = alarm;
            }
        }
        assertNotNull(hourly);
        // Reads the intent held inside the alarm's PendingIntent.
        Intent fired = shadowOf(hourly.operation).getSavedIntent();
        assertEquals(NornevikService.class.getName(), fired.getComponent().getClassName());
        // Defaults to -1, so a missing extra fails instead of matching.
        assertEquals(1001, fired.getIntExtra("extra_nornevik", -1));
    }

    @Test
    public void pushCallsBeforeTheSystemPushServiceIsBoundFailOnTheMainThreadAndWaitOffIt() throws Exception {
        final List<String> sent = new ArrayList<>();
        // Stands in for the system push service: it reports connected, answers "tok" and records
        // each message.
        final CmnsClientSDK.Stub systemPush = new CmnsClientSDK.Stub() {
            public boolean isConnected() { return true; }
            public String getDeviceToken() { return "tok"; }
            public void sendMessage(String certInfo, String message, String targets, MessageResult result) {
                sent.add(message);
            }
        };
        Device.sendStickyBattery();
        final Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public boolean bindService(Intent intent, final ServiceConnection conn, int flags) {
                // as Android does: the connection comes later, on the main thread
                new Handler(Looper.getMainLooper()).post(
                        () -> conn.onServiceConnected(new ComponentName("com.yunos", "CmnsService"), systemPush));
                return true;
            }
        };
        // The override is in force only while onCreate runs, and the reset keeps it from reaching
        // later tests.
        ShadowSystemProperties.override("ro.yunos.version", "3.0.0"); // a system with its own push service
        CmnsService service = new CmnsService() { { attachBaseContext(context); } };
        service.onCreate();
        ShadowSystemProperties.reset();
        final CmnsAndroidClientSDK push = CmnsAndroidClientSDK.Stub.asInterface(
                service.onBind(new Intent(context, CmnsService.class)));

        // on the main thread (as NornevikCmnsService polls) the connection cannot come during the call
        assertFalse(push.isConnected());
        assertNull(push.getDeviceToken());
        final List<String> errors = new ArrayList<>();
        push.sendMessage("", "m1", "kp", new MessageResult.Stub() {
            public void sendSuccess(int msgId) { }
            public void sendError(String error) { errors.add(error); }
        });
        assertEquals(1, errors.size());

        // off it, the call waits for the connection, which the main thread then delivers
        final List<Throwable> failed = new ArrayList<>();
        Thread caller = new Thread(() -> {
            try {
                push.sendMessage("", "m2", "kp", null);
            } catch (Throwable e) {
                failed.add(e);
            }
        });
        caller.start();
        // Spins until the caller is in a timed wait, meaning it is blocked on the connection, or
        // has ended.
        while (caller.isAlive() && caller.getState() != Thread.State.TIMED_WAITING) {
            Thread.yield();
        }
        // Keeps draining the main looper, which delivers the posted connection and lets the
        // waiting call go on.
        while (caller.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Comparing as strings puts any throwable in the failure message.
        assertEquals("[]", failed.toString());
        // Only m2 arrives; m1 was refused on the main thread.
        assertEquals("[m2]", sent.toString());
    }

    @Test
    public void pushServiceRegistersItsReceiverOnceAndUnbindsOnlyWhatItBound() throws Exception {
        Device.sendStickyBattery();
        Application app = RuntimeEnvironment.getApplication();
        // Unbinding a connection that was never bound now throws, so both destroys below fail if
        // the service unbinds what it did not bind.
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true); // as Android does for a connection never bound
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Destroying straight after create, before any binding, must not throw.
        Robolectric.buildService(CmnsService.class).create().destroy(); // before any initConnection

        CmnsService service = Robolectric.buildService(CmnsService.class).create().get();
        CmnsAndroidClientSDK push = CmnsAndroidClientSDK.Stub.asInterface(service.onBind(new Intent(app, CmnsService.class)));
        push.initConnection("", "");
        push.initConnection("", ""); // NornevikCmnsService calls it on each of its polls
        // The second initConnection adds no second receiver.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(CmnsService.pushAlarm)).size());
        service.onDestroy();
        assertEquals(0, shadowOf(app).getReceiversForIntent(new Intent(CmnsService.pushAlarm)).size());
    }
}
