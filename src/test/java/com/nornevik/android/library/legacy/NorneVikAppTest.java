/*
 * Checks the side effects of NorneVikApp.onCreate, which Robolectric runs before the test. The
 * static instance must be the application Robolectric created, and a config manager must exist. A
 * CrashExceptionHandler must be the JVM's default handler, and NornevikAppRuntime must already
 * hold user preferences and a network status.
 */
package com.nornevik.android.library.legacy;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nornevik.android.library.legacy.util.CrashExceptionHandler;
import com.nornevik.android.library.runtime.NornevikAppRuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The Application base: onCreate wires config, crash handler and the runtime. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NorneVikApp.class)
public class NorneVikAppTest {

    @Test
    public void onCreateWiresTheRuntime() {
        assertSame(RuntimeEnvironment.getApplication(), NorneVikApp.getInstance());
        assertNotNull(NorneVikApp.getConfigManager());
        // instanceof is false for null, so this also fails when no handler is installed at all.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashExceptionHandler);
        assertNotNull(NornevikAppRuntime.getInstance().getUserInfoPreference());
        assertNotNull(NornevikAppRuntime.getInstance().getNetworkStatus());
    }
}
