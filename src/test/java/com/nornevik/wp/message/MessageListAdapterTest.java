/*
 * Drives the message list adapter through a cursor swap while edit mode is on. It loads one
 * message, enters edit mode, replaces the cursor with three messages, renders a row and selects
 * all. The check passes only if all three messages of the later cursor end up selected.
 */
package com.nornevik.wp.message;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.MatrixCursor;
import android.widget.FrameLayout;

import com.nornevik.android.library.message.model.MessageModel;
import com.nornevik.wp.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/** The message list in edit mode. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MessageListAdapterTest {

    /**
     * Builds an in-memory cursor with every message column the adapter may read, one row per
     * message numbered from 1, so a count of 3 gives ids 1, 2 and 3.
     */
    private static MatrixCursor messages(int count) {
        MatrixCursor cursor = new MatrixCursor(new String[] {MessageModel.COL__ID, MessageModel.COL_SERVER_ID,
                MessageModel.COL_H5_URL, MessageModel.COL_TITLE, MessageModel.COL_SUBTITLE, MessageModel.COL_BODY,
                MessageModel.COL_TYPE, MessageModel.COL_IMG_URL, MessageModel.COL_CREATE_DATE,
                MessageModel.COL_EXPIRED_DATE, MessageModel.COL_SEND_DATE, MessageModel.COL_OPERATOR_UID,
                MessageModel.COL_OPERATOR_NAME, MessageModel.COL_READ, MessageModel.COL_STATE,
                MessageModel.COL_DELETED, MessageModel.COL_UID});
        for (int i = 1; i <= count; i++) {
            // Each row has its own id, server id and create time (1000, 2000 and 3000 for three
            // rows), is unread and not deleted, and has null where optional fields such as the
            // image url are absent.
            cursor.addRow(new Object[] {i, "s" + i, null, "Title " + i, null, "Body " + i, "activity", null,
                    1000L * i, 0L, 0L, null, "Ann", 0, 0, 0, "1001"});
        }
        return cursor;
    }

    @Test
    public void messagesArrivingInEditModeCanBeShownAndSelected() throws Exception {
        Device.sendStickyBattery();
        Application app = RuntimeEnvironment.getApplication();
        MessageListAdapter adapter = new MessageListAdapter(app, app);
        adapter.changeCursor(messages(1));
        // Edit mode starts while only one message is loaded, so the three-message cursor arrives
        // afterwards, which is the case under test.
        adapter.startActionMode();
        adapter.changeCursor(messages(3));
        // Row 1 did not exist in the first cursor, so rendering it exercises the adapter with the
        // new cursor before anything is selected.
        adapter.getView(1, null, new FrameLayout(app));
        adapter.selectAll();
        assertEquals(3, adapter.getSelectedMsgs().children.size());
    }
}
