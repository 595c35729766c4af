/*
 * Checks the hidden-photos screen against a NornevikServer. Two photos are stored for a signed-in
 * user, and one is hidden through a direct SDK call. The screen, opened from Settings, must list
 * exactly that one photo. After Edit, a pick and Restore, the server must report no hidden photos.
 * The sdk helper posts a JSON body to /sdk/ plus the action name and parses the reply, so the test
 * sets up and reads server state without going through the app. The grid and the server state both
 * change asynchronously, so each is polled with short sleeps and main-looper idles.
 */
package com.nornevik.wp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nornevik.android.library.legacy.entity.UserInfo;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.timeline.TimelineController;
import com.nornevik.stub.server.NornevikServer;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.preference.SettingPreference;
import com.nornevik.wp.activity.preference.SettingPreferenceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The hidden photos screen, opened from Settings, lists the user's hidden photos and shows them again in the stream. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HiddenPhotoActivityTest {

    @Test
    public void listsTheHiddenPhotosAndRevokesHiding() throws Exception {
        NornevikServer server = SignedIn.appWithServer();
        SignedIn.as(server, "hide@example.com");
        UserInfo user = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo();
        // Gives the timeline controller the signed-in uid and sid, so its requests use the same
        // session as the direct calls below.
        TimelineController.getInstance(RuntimeEnvironment.getApplication()).setUidAndSid(user.getUid(), user.getSid());
        server.putFile("hide@example.com", "/Camera/IMG_1.jpg", new byte[] {1, 2, 3});
        server.putFile("hide@example.com", "/Camera/IMG_2.jpg", new byte[] {4, 5, 6});
        // A JSON fragment with the uid and sid, appended to every direct request body.
        String session = "\"uid\":\"" + user.getUid() + "\",\"sid\":\"" + user.getSid() + "\"";
        // Asks for page 0 with one item and type 0, and takes element 9, the tenth, of the first
        // infoList row as the photo id.
        String id = sdk(server, "getPhotoStreamPage", "{\"page\":0,\"items\":1,\"type\":0," + session + "}")
                .getAsJsonObject("DATA").getAsJsonArray("infoList").get(0).getAsJsonArray().get(9).getAsString();
        // The id goes into the pictures array unquoted, exactly as the server returned it.
        sdk(server, "setPictureHidden", "{\"hidden\":0,\"pictures\":[" + id + "]," + session + "}");

        // Settings → Hidden photos
        SettingPreference settings = Robolectric.buildActivity(SettingPreference.class).setup().get();
        SettingPreferenceTest.tap(settings, R.string.key_pref_userinfo_hiddenphoto);
        // The intent is read from the application's shadow, so it is found whichever context the
        // settings row started it from.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HiddenPhotoActivity.class.getName(), next.getComponent().getClassName());
        HiddenPhotoActivity screen = Robolectric.buildActivity(HiddenPhotoActivity.class, next).setup().get();
        GridView grid = (GridView) screen.findViewById(android.R.id.custom);
        // Polls at most 500 times with 20 ms sleeps, about ten seconds in all. Each pass idles the
        // main looper so loaded rows reach the adapter, and the loop stops once the grid has a
        // row.
        for (int i = 0; i < 500 && grid.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One row, though two photos were stored: only the hidden one is listed.
        assertEquals(1, grid.getAdapter().getCount());

        // Edit: Restore takes no touch till a photo is picked; the picked one shows in the photo stream again
        screen.findViewById(R.id.kb_hidden_photo_edit).performClick();
        View restore = screen.getWindow().getDecorView().findViewById(R.id.btn_photo_revoke_hidden);
        // Before any photo is picked, Restore must refuse clicks.
        assertFalse(restore.isClickable());
        // Picks the first row with an item click on a freshly inflated view for position 0, with
        // id 0.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        restore.performClick();
        // Starts at "1" so the loop runs at least once. Each pass asks the server for the
        // totalSize of type 2 and stops once it reads "0", within the same ten-second bound.
        String hidden = "1";
        for (int i = 0; i < 500 && !hidden.equals("0"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            hidden = sdk(server, "getPhotoStreamPage", "{\"page\":0,\"items\":1,\"type\":2," + session + "}")
                    .getAsJsonObject("DATA").get("totalSize").getAsString();
        }
        assertEquals("0", hidden);
        server.stop();
    }

    private static JsonObject sdk(NornevikServer server, String action, String body) throws Exception {
        // Opens a new connection per call. setDoOutput turns the request into a POST, and the body
        // is written before the reply is read.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/sdk/" + action).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an HTTP error status, so a refused request fails the test
        // instead of returning a parsed error.
        try (InputStream in = c.getInputStream()) {
            // The reply must be a JSON object, or getAsJsonObject throws.
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
