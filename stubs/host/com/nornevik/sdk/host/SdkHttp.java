// Part of the stand-in for the native SDK libnornevik_sdk (see ShadowNornevikNativeAPI): the HTTP
// side. Every call goes to the server of ConfigManager.SERVER_URL (the local environment); replies
// are JSON turned into the Java values the native bridge handed over (HashMap, Object[], String,
// Boolean, Integer/Long/Double; {"$long": n} -> Long).
package com.nornevik.sdk.host;

import android.os.Handler;
import android.os.Looper;

import com.nornevik.android.library.config.ConfigManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

final class SdkHttp {

    /** The native SDK's own loop: one thread runs the requests in order. */
    static final ExecutorService LOOP = Executors.newSingleThreadExecutor();
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** The session the native side holds, shared by every API instance as in the library. */
    static volatile String sUid;
    static volatile String sSid;

    private SdkHttp() {
    }

    /** "" when no local server is set; callers then answer -1 without touching the network. */
    static String base() {
        return ConfigManager.SERVER_URL == null ? "" : ConfigManager.SERVER_URL;
    }

    static String sessionQuery() throws IOException {
        return "uid=" + enc(sUid) + "&sid=" + enc(sSid);
    }

    static String enc(String s) throws IOException {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }

    /** POSTs the arguments plus the session to /sdk/ACTION and returns the converted reply. */
    static HashMap<String, Object> call(String action, JSONObject args) throws Exception {
        args.put("uid", sUid == null ? "" : sUid);
        args.put("sid", sSid == null ? "" : sSid);
        HttpURLConnection conn = open(base() + "/sdk/" + action);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        OutputStream out = conn.getOutputStream();
        out.write(args.toString().getBytes("UTF-8"));
        out.close();
        String body = new String(readAll(conn.getInputStream()), "UTF-8");
        conn.disconnect();
        return (HashMap<String, Object>) toJava(new JSONObject(body));
    }

    static HttpURLConnection open(String url) throws IOException {
        if (base().isEmpty()) {
            throw new IOException("no local server set (" + ConfigManager.PROP_SERVER_URL + ")");
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(60000);
        return conn;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        in.close();
        return buf.toByteArray();
    }

    static Object toJava(Object json) throws Exception {
        if (json instanceof JSONObject) {
            JSONObject o = (JSONObject) json;
            if (o.length() == 1 && o.has("$long")) {
                // JSON has one number type: the server marks a value the native bridge handed
                // over as a Java Long (ids, sizes, times) as {"$long": n}.
                return o.getLong("$long");
            }
            HashMap<String, Object> map = new HashMap<String, Object>();
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                map.put(k, toJava(o.get(k)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray a = (JSONArray) json;
            Object[] arr = new Object[a.length()];
            for (int i = 0; i < arr.length; i++) {
                arr[i] = toJava(a.get(i));
            }
            return arr;
        }
        return json == JSONObject.NULL ? null : json;
    }

    static JSONArray array(long[] values) {
        JSONArray a = new JSONArray();
        for (long v : values) {
            a.put(v);
        }
        return a;
    }
}
