/*
 * Robolectric test of the message box. It writes two messages straight into the content provider
 * under a local session, opens the activity and polls its list until the provider load reaches the
 * adapter. Only the message whose delete flag is 0 may appear.
 */
package com.nornevik.wp.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.wp.R;
import com.nornevik.wp.host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/** The message box lists the messages stored in the provider, deleted ones left out. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MessageBoxTest {

    @Before
    public void loggedIn() throws Exception {
        Device.sendStickyBattery();
        RuntimeEnvironment.getApplication();
        SignedIn.locally();
    }

    /**
     * Builds an alert-hint message stamped with the current time and inserts it through the
     * application's content resolver; deleted is stored as the delete flag, 0 or 1 here.
     */
    private static void store(String title, int deleted) {
        NornevikContent.Message msg = new NornevikContent.Message();
        msg.msgType = NornevikContent.Message.TYPE_ALERT_HINT;
        msg.title = title;
        msg.twotitle = title + " details";
        msg.dateTime = System.currentTimeMillis();
        msg.delete = deleted;
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(NornevikContent.Message.CONTENT_URI, msg.toContentValues());
    }

    @Test
    public void showsStoredMessages() throws Exception {
        store("Space upgraded", 0);
        store("Old news", 1);
        MessageBox box = Robolectric.buildActivity(MessageBox.class).setup().get();
        ListView list = (ListView) box.findViewById(R.id.file_msg_list);
        // The list fills asynchronously: up to 500 rounds of 20 ms, about 10 seconds, idling the
        // main looper and stopping at the first non-empty adapter.
        for (int i = 0; i < 500 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Two inserts but one row, because the message with delete 1 is filtered out; the
        // remaining row's title must be the kept message.
        assertEquals(1, list.getAdapter().getCount());
        TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title);
        assertEquals("Space upgraded", title.getText().toString());
    }
}
