/*
 * Static helpers shared by the activity tests. They start the local server and point
 * ConfigManager's URL property at it, and they sign a user in with a raw login request, storing
 * uid, sid and refresh token in the app's preference. They can also fill a session with no server
 * behind it, poll for the next started activity, and post JSON bodies to the server's handset
 * endpoint. appWithServer or appWithServerForClass must run before as(). Callers stop the server
 * and clear the URL property themselves.
 */
package com.nornevik.wp.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.config.ConfigManager;
import com.nornevik.stub.server.NornevikServer;
import com.nornevik.wp.host.Device;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.robolectric.RuntimeEnvironment;

/** Test helper: a user of the server replacement, signed in as the app keeps a session; the activity a screen starts next. */
public final class SignedIn {

    private SignedIn() {
    }

    /** Starts the server replacement, points the app at it and creates the Application as a device would. */
    public static NornevikServer appWithServer() throws Exception {
        // start(0) asks for any free port, and baseUrl then carries the port actually chosen.
        NornevikServer server = new NornevikServer().start(0);
        // Set before the Application is created below, so the address is in place when the app
        // reads it.
        System.setProperty(ConfigManager.PROP_SERVER_URL, server.baseUrl());
        Device.sendStickyBattery();
        RuntimeEnvironment.getApplication();
        return server;
    }

    /**
     * Holds the first server started for as long as this class's statics live; nothing here stops
     * or resets it.
     */
    private static NornevikServer sClassServer;

    /** As appWithServer, for a class of several tests: the app reads the server's address once, so one server serves them all. */
    public static NornevikServer appWithServerForClass() throws Exception {
        if (sClassServer == null) {
            sClassServer = appWithServer();
        }
        Device.sendStickyBattery();
        RuntimeEnvironment.getApplication();
        return sClassServer;
    }

    /**
     * Every user gets the password secret12, and the login sends its MD5 as 32 lower-case hex
     * digits. %032x pads with leading zeros: a digest starting with byte 0x0a keeps its leading 0,
     * which BigInteger.toString(16) alone would drop.
     */
    public static void as(NornevikServer server, String user) throws Exception {
        server.addUser(user, "secret12");
        String md5 = String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest("secret12".getBytes(StandardCharsets.UTF_8))));
        // Posts login_s3 straight to the server, bypassing the app's client, and reads uid and sid
        // from DATA; a reply without DATA ends in a NullPointerException on the next lines.
        JsonObject data = post(server, "{\"ACTION\":\"login_s3\",\"PARA\":{\"user\":\"" + user
                + "\",\"password\":\"" + md5 + "\"}}").getAsJsonObject("DATA");
        UserInfoPreference pref = NornevikAppRuntime.getInstance().getUserInfoPreference();
        pref.getUserInfo().setUid(data.get("uid").getAsString());
        pref.getUserInfo().setSid(data.get("sid").getAsString());
        pref.getHawanaReturnedTokenInfo().setRefresh_token("rt");
        // save() persists the session so that screens reading the preference later find it.
        pref.save();
    }

    /** The activity that from starts next, waited for up to tries times 20 ms while the main looper runs; null if none. */
    public static Intent nextStarted(Activity from, int tries) throws InterruptedException {
        Intent next = null;
        // Sleeps before every check, so at least 20 ms pass even if the intent was already
        // recorded; 500 tries wait up to about 10 seconds.
        for (int i = 0; i < tries && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(from).getNextStartedActivity();
        }
        return next;
    }

    /** A session kept from an earlier sign-in (uid 1001), with no server behind it. */
    public static UserInfoPreference locally() {
        UserInfoPreference pref = NornevikAppRuntime.getInstance().getUserInfoPreference();
        pref.getUserInfo().setUid("1001");
        pref.getUserInfo().setSid("sid");
        // Nothing is saved; the values live only in the in-memory preference object returned to
        // the caller.
        pref.getHawanaReturnedTokenInfo().setRefresh_token("rt");
        return pref;
    }

    static JsonObject post(NornevikServer server, String body) throws Exception {
        // Every request goes to /handset1, and the ACTION in the body selects what the server
        // does.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/handset1").openConnection();
        // With output enabled, HttpURLConnection sends the request as a POST carrying the body
        // written below.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws an IOException on an HTTP error status, so a failing request fails
        // the test; otherwise the whole reply is parsed as one JSON object.
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
