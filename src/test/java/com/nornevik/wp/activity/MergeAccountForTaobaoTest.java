/*
 * Robolectric tests of the account merge screen against a local server. Setup signs in a primary
 * user, creates a second user holding one file, and appends that user to the signed-in user's
 * member list. One test types the second account's password in the transfer dialog, polls until
 * row 0 shows its done mark, then reads the primary account's listing straight from the server.
 * The other gives up the merge and checks that the cached folder status is emptied and the screen
 * finishes. After each test the server is stopped and its URL property cleared.
 */
package com.nornevik.wp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.nornevik.android.library.config.ConfigManager;
import com.nornevik.android.library.file.controller.FileController;
import com.nornevik.android.library.file.controller.FileSyncStatus;
import com.nornevik.android.library.legacy.entity.UserInfo;
import com.nornevik.android.library.legacy.entity.hawana.AliMember;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.stub.server.NornevikServer;
import com.nornevik.wp.R;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** The bound Taobao account is merged in with its password: its files move into the signed-in account. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MergeAccountForTaobaoTest {
    private NornevikServer mServer;

    @Before
    public void loggedIn() throws Exception {
        mServer = SignedIn.appWithServer();
        SignedIn.as(mServer, "ann@example.com");
        // This password must match the text typed into et_psd in the first test.
        mServer.addUser("ann@taobao.example", "tb123456");
        mServer.putFile("ann@taobao.example", "/old.txt", "old".getBytes(StandardCharsets.UTF_8));
        AliMember member = new AliMember();
        member.setType("2");
        member.setHavanaId("h1");
        // The member's e-mail matches the server user created above; this entry is expected as row
        // 0 of the merge screen's list.
        member.setEmail("ann@taobao.example");
        // Added only to the in-memory user info; no save() follows.
        NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo().addMemberList(member);
    }

    @After
    public void stopServer() {
        mServer.stop();
        // Clearing the property keeps later tests from picking up the address of a server that has
        // stopped.
        System.clearProperty(ConfigManager.PROP_SERVER_URL);
    }

    @Test
    public void mergeMovesTheBoundAccountsFiles() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MergeAccountForTaobao.class)
                .putExtra("account_key", "ann@example.com");
        MergeAccountForTaobao merge = Robolectric.buildActivity(MergeAccountForTaobao.class, intent).setup().get();
        ListView list = (ListView) merge.findViewById(R.id.listview);
        // getView is given no convertView, so a fresh row is inflated; clicking its transfer
        // button is expected to open the password dialog.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_transfer).performClick();
        // Idling lets the dialog be shown before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_psd)).setText("tb123456");
        dialog.findViewById(R.id.rela_ok).performClick();

        View done = null;
        // The merge finishes asynchronously, so the loop sleeps 20 ms between idles for up to 20
        // seconds and re-inflates row 0 each round to read its current state from the adapter.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            done = list.getAdapter().getView(0, null, list).findViewById(R.id.iv_ok);
            if (done.getVisibility() == View.VISIBLE) {
                break;
            }
        }
        // Fails if the deadline passed with the mark still hidden; done is never null here,
        // because the loop body runs at least once.
        assertEquals(View.VISIBLE, done.getVisibility());
        UserInfo me = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo();
        // Queries the server directly with the primary session; names in the listing are Base64
        // encoded, hence the encoded "old.txt" in the check.
        String files = SignedIn.post(mServer, "{\"ACTION\":\"getInfo\",\"PARA\":{\"uid\":\"" + me.getUid()
                + "\",\"sid\":\"" + me.getSid() + "\"}}").toString();
        assertTrue(files, files.contains(Base64.getEncoder().encodeToString("old.txt".getBytes(StandardCharsets.UTF_8))));
    }

    /** Giving up the merge signs in as a login does: the folders cached for whoever signed in before are fetched again, and the merge screen closes. */
    @Test
    public void givingUpTheMergeDropsTheCachedFolders() throws Exception {
        // Seeds the sync-status map so that an empty map afterwards shows the sign-in path cleared
        // it.
        FileController.getInstance().getSyncStatus().put("/", new FileSyncStatus()); // a list shown before
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MergeAccountForTaobao.class)
                .putExtra("account_key", "ann@example.com");
        MergeAccountForTaobao merge = Robolectric.buildActivity(MergeAccountForTaobao.class, intent).setup().get();
        // The sign-out icon opens a dialog, and its button1 is pressed to go on with giving up the
        // merge.
        merge.findViewById(R.id.iv_menu_sign_out).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FileController.getInstance().getSyncStatus().isEmpty());
        assertTrue(merge.isFinishing());
    }
}
