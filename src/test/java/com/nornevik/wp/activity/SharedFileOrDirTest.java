/*
 * Robolectric tests of sharing with other accounts, all run against one local server that SignedIn
 * keeps for the class. send opens the share screen with a path, types the recipient into the last
 * contact entry, presses send, waits for the screen to finish and then tears it down. The folder
 * test shares as the sender, switches the stored session to the receiver, and lets the home screen
 * raise the invitation notification. It then accepts the invitation through the message list and
 * message screens and reads the receiver's listing from the server. The file test signs in through
 * the app's client and shares a file by e-mail.
 */
package com.nornevik.wp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nornevik.android.library.legacy.controller.NornevikClientHttpApi;
import com.nornevik.android.library.legacy.entity.UserInfo;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.stub.server.NornevikServer;
import com.nornevik.wp.R;
import com.nornevik.wp.message.MessageContentActivity;
import com.nornevik.wp.message.MessageListActivity;
import com.nornevik.wp.notification.NornevikNotificationManager;
import com.nornevik.wp.share.file.ContactEntry;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/** Sharing with other users: a folder, announced to its receiver and accepted from her message list, a file by e-mail invitation. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SharedFileOrDirTest {
    private static NornevikServer sServer;

    @Before
    public void startApp() throws Exception {
        // appWithServerForClass repeats the battery broadcast and the Application request even
        // when the server already exists.
        sServer = SignedIn.appWithServerForClass();
    }

    private static void send(Intent intent, String to) throws Exception {
        ActivityController<SharedFileOrDir> screen = Robolectric.buildActivity(SharedFileOrDir.class, intent).setup();
        SharedFileOrDir share = screen.get();
        ViewGroup entries = (ViewGroup) share.findViewById(R.id.customlayout);
        ((ContactEntry<?>) entries.getChildAt(entries.getChildCount() - 1)).getInputEditText().setText(to);
        share.findViewById(R.id.rela_send).performClick();
        // Sending completes asynchronously; the screen finishing is taken as the sign that it is
        // done.
        waitFor(share::isFinishing);
        // Runs the rest of the lifecycle after the finish that the loop waited for.
        screen.pause().stop().destroy();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Tests done before each idle and stops as soon as it holds or after 20 seconds; it never
        // fails by itself, so a timeout shows up in the caller's next assertion.
        for (long end = System.currentTimeMillis() + 20000; !done.call() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void sharedFolderIsAcceptedIntoTheReceiversFiles() throws Exception {
        SignedIn.as(sServer, "ann@example.com");
        UserInfo me = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo();
        // The receiver's uid and sid are copied out now, because the next as() overwrites them in
        // the same user info object.
        String annUid = me.getUid(), annSid = me.getSid();
        SignedIn.as(sServer, "demo@example.com");
        sServer.putFile("demo@example.com", "/Trip/plan.txt", "day 1".getBytes(StandardCharsets.UTF_8));
        // filepath /Trip is the folder the sender was just given on the server.
        send(new Intent(RuntimeEnvironment.getApplication(), SharedFileOrDir.class).putExtra("dialogId", 13001)
                .putExtra("filepath", "/Trip"), "ann@example.com");

        me.setUid(annUid); // ann signs in and opens her messages
        me.setSid(annSid);
        // Saved so the home screen built next reads the receiver's session.
        NornevikAppRuntime.getInstance().getUserInfoPreference().save();
        Robolectric.buildActivity(MainActivity.class, MainActivity.newInstanceWithTab(RuntimeEnvironment.getApplication(),
                MainActivity.TAB_FILE_MAIN, 0)).setup(); // her main screen finds the invitation and announces it
        ShadowNotificationManager notes = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
        // The invitation is found by the home screen's own server check, so the notification is
        // polled for rather than expected at once.
        waitFor(() -> notes.getNotification(NornevikNotificationManager.NOTIFICATION_ID_MESSAGEBOX) != null);
        assertEquals("Invitation to the folder Trip", shadowOf(notes.getNotification(
                NornevikNotificationManager.NOTIFICATION_ID_MESSAGEBOX)).getContentTitle().toString());
        MessageListActivity box = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        ListView list = (ListView) box.findViewById(R.id.lv_msg_list_listView);
        waitFor(() -> list.getAdapter().getCount() > 0);
        // The adapter's item id is passed along with a freshly inflated row 0, so listeners see
        // the row's real id.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        // The message list opens a message for a result, so the intent comes from the result
        // queue.
        Intent open = shadowOf(box).getNextStartedActivityForResult().intent;
        assertEquals(MessageContentActivity.class.getName(), open.getComponent().getClassName());
        MessageContentActivity message = Robolectric.buildActivity(MessageContentActivity.class, open).setup().get();
        // isShown also needs every parent to be visible, so this waits until the message screen
        // has finished loading and laid out the agree button.
        waitFor(() -> message.findViewById(R.id.btn_agree).isShown());
        message.findViewById(R.id.btn_agree).performClick();
        // The server lists names Base64 encoded, so the folder name is encoded before searching
        // the receiver's root listing.
        String trip = Base64.getEncoder().encodeToString("Trip".getBytes(StandardCharsets.UTF_8));
        waitFor(() -> SignedIn.post(sServer, "{\"ACTION\":\"getInfo\",\"PARA\":{\"uid\":\"" + annUid
                + "\",\"sid\":\"" + annSid + "\"}}").toString().contains(trip));
        // Lists inside /Trip (the path itself Base64 encoded) for the receiver: the file must be
        // there too, not just the folder entry.
        assertTrue(SignedIn.post(sServer, "{\"ACTION\":\"getInfo\",\"PARA\":{\"uid\":\"" + annUid + "\",\"sid\":\"" + annSid
                + "\",\"path\":\"" + Base64.getEncoder().encodeToString("/Trip".getBytes(StandardCharsets.UTF_8)) + "\"}}")
                .toString().contains(Base64.getEncoder().encodeToString("plan.txt".getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    public void fileSharedByEmailInvitation() throws Exception {
        sServer.addUser("bob@example.com", "secret12"); // signed in by the app's client: the answer's download hosts are kept
        // Logs in through the app's client rather than through SignedIn.as, with the password
        // hashed by the app's Common.encryption.
        NornevikClientHttpApi.getInstance().login("bob@example.com", Common.encryption("MD5", "secret12".getBytes()), "1.0");
        // The refresh token is set and saved by hand, as SignedIn.as also does after its own
        // login.
        NornevikAppRuntime.getInstance().getUserInfoPreference().getHawanaReturnedTokenInfo().setRefresh_token("rt");
        NornevikAppRuntime.getInstance().getUserInfoPreference().save();
        // gcid and filesize (5 bytes) describe a file that the shown code never puts on the
        // server; only the mail invitation's toast is checked.
        send(new Intent(RuntimeEnvironment.getApplication(), SharedFileOrDir.class).putExtra("dialogId", 13002)
                .putExtra("filepath", "/a.txt").putExtra("gcid", "G1").putExtra("filesize", 5L), "friend@example.org");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.message_send_mail_list_ok),
                ShadowToast.getTextOfLatestToast());
    }
}
