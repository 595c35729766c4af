// Robolectric's WifiLock is made without the binder a device's has, so the
// framework's WifiLock.toString (which locks on that binder) throws, and NornevikAppRuntime logs it
// on the first acquireWiFiLock. This shadow keeps Robolectric's own lock behaviour and adds a
// toString that needs no binder; registered in src/test/resources/robolectric.properties.
package com.nornevik.sdk.host;

import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWifiManager;

@Implements(WifiManager.WifiLock.class)
public class ShadowNornevikWifiLock extends ShadowWifiManager.ShadowWifiLock {

    @RealObject
    private WifiManager.WifiLock mReal;

    @Implementation
    @Override
    public String toString() {
        // Unlike the framework's toString, this string leaves out whether the lock is
        // reference-counted and its count.
        return "WifiLock{ " + Integer.toHexString(System.identityHashCode(mReal)) + "; "
                + (isHeld() ? "held" : "not held") + " }";
    }
}
