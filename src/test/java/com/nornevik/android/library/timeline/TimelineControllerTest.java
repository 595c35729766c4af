/*
 * Checks that TimelineController requests reach the local JSON server and return to subscribers as
 * bus events. The server is started once for the class. Each test registers the instance on the
 * EventBus, puts a canned reply for one SDK path, calls the controller, and then idles until a
 * subscriber has stored an event in mEvent. Both subscribers write that one field, so each test
 * casts mEvent to the event type its own call posts.
 */
package com.nornevik.android.library.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nornevik.android.library.EventBus;
import com.nornevik.android.library.LocalJsonServer;
import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.event.DeleteMomentPhotosEvent;
import com.nornevik.android.library.legacy.event.GetMomentListEvent;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Timeline calls go through the native SDK (its stand-in here) and come back as bus events. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NorneVikApp.class)
public class TimelineControllerTest {

    /**
     * Holds the last event the bus delivered. JUnit builds a new instance for every test, so it
     * starts null each time, and await relies on that.
     */
    private Object mEvent;

    @BeforeClass
    public static void startServer() throws Exception {
        LocalJsonServer.start();
    }

    @Before
    public void register() {
        // Registration must come before the controller call: an event posted earlier would reach
        // neither onMomentList nor onDeleted, and await would wait in vain.
        EventBus.getInstance().register(this);
    }

    @After
    public void unregister() {
        // Unregisters so that the instance from a finished test stops receiving events posted by
        // later tests.
        EventBus.getInstance().unregister(this);
    }

    @Subscribe
    public void onMomentList(GetMomentListEvent event) {
        mEvent = event;
    }

    @Subscribe
    public void onDeleted(DeleteMomentPhotosEvent event) {
        mEvent = event;
    }

    private void await() throws Exception {
        LocalJsonServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Done as soon as either subscriber has stored something, whatever its event type.
                return mEvent != null;
            }
        });
    }

    @Test
    public void momentListReachesTheScreensEvent() throws Exception {
        // The reply carries ERRNO 0, hasUpdate true and a one-item list, and the assertions below
        // expect each of these unchanged in the event.
        LocalJsonServer.REPLIES.put("/sdk/getMomentList",
                "{\"ERRNO\":0,\"hasUpdate\":true,\"list\":[{\"id\":7,\"venueId\":\"v1\"}]}");

        TimelineController.getInstance(RuntimeEnvironment.getApplication()).getMomentList();
        await();

        GetMomentListEvent event = (GetMomentListEvent) mEvent;
        assertEquals(0, event.getErrorCode());
        assertTrue(event.isHasUpdate());
        assertEquals(1, event.getMomentList().length);
        // Each list item arrives as a map. The literal 7 is boxed to an Integer for this
        // comparison, so parsing must give the id as an int, not a long or a double.
        assertEquals(7, ((HashMap<?, ?>) event.getMomentList()[0]).get("id"));
    }

    @Test
    public void deleteRefusedByServerIsNotASuccess() throws Exception {
        // Only a nonzero ERRNO is given, with no other field, so the event must report that code
        // unchanged and count as not successful.
        LocalJsonServer.REPLIES.put("/sdk/delPhotoStreamById", "{\"ERRNO\":10203}");

        TimelineController.getInstance(RuntimeEnvironment.getApplication()).deleteMomentPhotos(new long[]{1, 2});
        await();

        DeleteMomentPhotosEvent event = (DeleteMomentPhotosEvent) mEvent;
        assertEquals(10203, event.getErrorCode());
        assertFalse(event.isSuccess());
    }
}
