/*
 * One Robolectric test of opening a cloud file. It starts its own stub server, signs a user in and
 * gives the session to the timeline controller, then puts one archive file on the server and
 * reports Wi-Fi. The file list fragment, on a bare host activity, lists the file. Tapping it must
 * download it and start a view intent whose file holds the same bytes. Choosing Favorite from the
 * row's option menu afterwards must add no download, shown as no new toast.
 */
package com.nornevik.wp.file;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.nornevik.android.library.LocalJsonServer;
import com.nornevik.android.library.config.ConfigManager;
import com.nornevik.android.library.connectivity.ConnManager;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.legacy.entity.UserInfo;
import com.nornevik.android.library.timeline.TimelineController;
import com.nornevik.stub.server.NornevikServer;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.SignedIn;
import com.nornevik.wp.host.Device;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

/** Tapping a cloud file that has no preview (an archive) downloads it from the server replacement and opens it; Favorite then downloads it no more. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FileDownloadTest {

    @Test
    public void tappingAFileDownloadsAndOpensIt() throws Exception {
        // A server for this test alone, stopped at the end of the test.
        NornevikServer sServer = new NornevikServer().start(0);
        System.setProperty(ConfigManager.PROP_SERVER_URL, sServer.baseUrl());
        // A second property gives the server's host and port without the scheme.
        System.setProperty("django.host", sServer.hostAndPort());
        Device.sendStickyBattery();
        final Application sApp = RuntimeEnvironment.getApplication();
        SignedIn.as(sServer, "d@example.com");
        // The one file in the user's cloud, so the list waits for exactly one row.
        sServer.putFile("d@example.com", "/a.zip", "hello".getBytes(StandardCharsets.UTF_8));
        // As the app's login does, the transfer engine gets the session too.
        UserInfo sUser = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo();
        // Reads back the user stored at sign-in, so the transfer engine runs under the same uid
        // and sid.
        TimelineController.getInstance(sApp).setUidAndSid(sUser.getUid(), sUser.getSid());
        // On Wi-Fi the download starts without the mobile-data question.
        ConnManager.getInstance().onConnectivityChange(true, false);

        // A plain host activity with the list fragment put in its content view, so only the
        // fragment's behavior is tested.
        SherlockFragmentActivity sHost = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
        FileListFragment sFragment = new FileListFragment();
        sHost.getSupportFragmentManager().beginTransaction().add(android.R.id.content, sFragment).commit();
        sHost.getSupportFragmentManager().executePendingTransactions();
        final ListView sList = (ListView) sFragment.getView().findViewById(R.id.lv_kanboxlist);
        // Polls until the server's listing gives the one row before it is tapped.
        LocalJsonServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sList.getAdapter().getCount() == 1;
            }
        });
        sList.performItemClick(sList.getAdapter().getView(0, null, sList), 0, 0);
        LocalJsonServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Peeking leaves the intent in place, so the next line can take it.
                return shadowOf(sApp).peekNextStartedActivity() != null;
            }
        });
        Intent sOpened = shadowOf(sApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sOpened.getAction());
        // The view intent points at a local file, and its content must equal the bytes put on the
        // server.
        assertEquals("hello", new String(Files.readAllBytes(new File(sOpened.getData().getPath()).toPath()),
                StandardCharsets.UTF_8));

        // The toast count before the Favorite choice, so a download toast would show as a rise.
        int sToasts = ShadowToast.shownToastCount();
        // A fresh row view is built and its option button clicked, which opens the popup menu.
        sList.getAdapter().getView(0, null, sList).findViewById(R.id.iv_file_option).performClick();
        ViewGroup sMenu = (ViewGroup) shadowOf(sApp).getLatestPopupWindow().getContentView();
        // Clicks the menu entry whose text is Favorite; the entries are assumed to be text views.
        for (int i = 0; i < sMenu.getChildCount(); i++) {
            if ("Favorite".equals(((TextView) sMenu.getChildAt(i)).getText().toString())) {
                sMenu.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sToasts, ShadowToast.shownToastCount()); // no "1 file(s) added to the download list"
        sServer.stop();
    }
}
