/*
 * Signs a user in locally and stops the running upload task, as a sign-out does. It then drains
 * the main looper and checks that the notification manager holds no notifications at all.
 */
package com.nornevik.wp.receiver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.os.Looper;

import com.nornevik.wp.activity.SignedIn;
import com.nornevik.wp.host.Device;
import com.nornevik.wp.util.ExitAppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/** A sign-out stops the upload queue while its user is still signed in: with nothing uploaded, no "Upload finished". */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NornevikReceiverTest {

    @Test
    public void stoppedQueuePostsNoUploadFinished() throws Exception {
        Device.sendStickyBattery();
        RuntimeEnvironment.getApplication();
        // A local sign-in with no server is enough, since the test only needs a signed-in user
        // while the queue is stopped.
        SignedIn.locally();
        ExitAppUtil.getInstance().stopRunningTask();
        // Draining the looper runs any callback posted by the stop, so a notification posted late
        // would still be caught.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .getAllNotifications().isEmpty());
    }
}
