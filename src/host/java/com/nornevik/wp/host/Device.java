package com.nornevik.wp.host;

import android.app.Instrumentation;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * What a device has before any app runs. The Application's onCreate reads the sticky battery
 * broadcast, so a run or test with the real Application uses @LazyApplication(ON) and calls
 * sendStickyBattery() before the Application is first touched.
 */
public final class Device {

    private Device() {
    }

    @SuppressWarnings("unchecked")
    public static void sendStickyBattery() throws Exception {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 0);
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        // Robolectric keeps sticky intents in its Instrumentation shadow, which has no public way
        // in; the intent is stored directly, as asking for a context would create the Application
        // before the intent is there.
        Field sticky = ShadowInstrumentation.class.getDeclaredField("stickyIntents");
        sticky.setAccessible(true);
        ((Map<String, Intent>) sticky.get(Shadow.extract(instrumentation))).put(battery.getAction(), battery);
    }

    /** On Wi-Fi (the active network, connected); media info for every data source, as a device has. */
    public static void present() {
        ShadowConnectivityManager connectivity = Shadow.extract(Shadow.newInstanceOf(ConnectivityManager.class));
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }
}
