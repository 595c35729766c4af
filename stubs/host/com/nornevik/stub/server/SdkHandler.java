/*
 * Part of the stand-in for the app's cloud server (see NornevikServer): the calls of the native
 * SDK stand-in (com.nornevik.sdk.host), POST /sdk/<action> with a JSON body of the arguments plus
 * uid/sid, GET /sdk/download and POST /sdk/upload. Replies are shaped for the event parsers in
 * android/library/legacy/event and the rows the photo screens read; an integral value the client
 * takes as a Java Long is sent as {"$long": n} (SdkHttp turns it into a Long).
 */
package com.nornevik.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

class SdkHandler {

    private final NornevikServer mServer;
    private final PhotoStore mPhotos;

    SdkHandler(NornevikServer server, PhotoStore photos) {
        mServer = server;
        mPhotos = photos;
    }

    void handle(HttpExchange ex, String path, Map<String, String> q, byte[] body) throws IOException {
        synchronized (mServer) {
            if (path.equals("/sdk/upload") || path.equals("/sdk/download")) {
                NornevikServer.User u = mServer.bySession(q.get("uid"), q.get("sid"));
                String file = q.get("path") == null ? null : NornevikServer.norm(q.get("path"));
                if (u == null || file == null) {
                    sendJson(ex, 403, PhotoStore.envelope(10204, null));
                } else if (path.equals("/sdk/upload")) {
                    java.util.ArrayDeque<String> missing = new java.util.ArrayDeque<String>();
                    for (String dir = NornevikServer.parent(file); !u.files.containsKey(dir); dir = NornevikServer.parent(dir)) {
                        missing.push(dir);
                    }
                    while (!missing.isEmpty()) {
                        mServer.addNode(u, missing.pop(), 1, null);
                    }
                    mServer.addNode(u, file, 0, mServer.storeBlob(body, null));
                    sendJson(ex, 200, PhotoStore.envelope(0, null));
                } else {
                    NornevikServer.Node n = u.files.get(file);
                    NornevikServer.Blob b = n == null ? null : mServer.findBlob(n.djangoId, n.gcid);
                    if (b == null || b.bytes == null) {
                        sendJson(ex, 404, PhotoStore.envelope(10403, null));
                        return;
                    }
                    String range = ex.getRequestHeaders().getFirst("Range");
                    int from = range != null && range.startsWith("bytes=")
                            ? Math.min(b.bytes.length, Integer.parseInt(range.substring(6, range.indexOf('-')))) : 0;
                    send(ex, from > 0 ? 206 : 200, b.bytes, from);
                }
                return;
            }
            JsonObject p = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject reply = call(path.substring("/sdk/".length()), p);
            sendJson(ex, 200, reply);
        }
    }

    private JsonObject call(String action, JsonObject p) {
        if ("login".equals(action)) {
            return login(p);
        }
        if ("userIsExist".equals(action)) {
            JsonObject d = new JsonObject();
            d.addProperty("returnType", mServer.mUsers.containsKey(PhotoStore.str(p, "username")) ? "1" : "0");
            return PhotoStore.envelope(0, d);
        }
        NornevikServer.User u = mServer.bySession(PhotoStore.str(p, "uid"), PhotoStore.str(p, "sid"));
        if (u == null) {
            JsonObject o = PhotoStore.envelope(10204, null);
            if ("getMomentList".equals(action)) {
                // GetMomentListEvent reads hasUpdate from any non-empty reply
                o.addProperty("hasUpdate", false);
                o.add("list", new JsonArray());
            }
            return o;
        }
        PhotoStore.State s = mPhotos.state(u);
        switch (action) {
            case "logout":
                u.sid = null;
                return PhotoStore.envelope(0, null);
            case "getFileList":
                return mServer.listDir(u, PhotoStore.str(p, "path"), 0);
            case "getMomentList": {
                JsonArray list = new JsonArray();
                for (Map.Entry<Long, List<NornevikServer.Node>> m : mPhotos.moments(u).entrySet()) {
                    String venue = s.venues.get(m.getKey());
                    JsonArray row = new JsonArray();
                    row.add(asLong(m.getKey()));
                    row.add(venue == null ? "" : venue);
                    row.add("");
                    row.add(0.0);
                    row.add(0.0);
                    row.add(s.collages.containsKey(m.getKey()) ? s.collages.get(m.getKey()) : "");
                    row.add(asLong(m.getValue().get(0).mtime));
                    row.add(m.getValue().size());
                    row.add(new SimpleDateFormat("yyyy-MM-dd").format(new Date(m.getKey() * 1000)));
                    list.add(row);
                }
                JsonObject o = PhotoStore.envelope(0, null);
                o.addProperty("hasUpdate", !list.toString().equals(s.servedMoments));
                s.servedMoments = list.toString();
                o.add("list", list);
                return o;
            }
            case "getMomentPhotos": {
                List<NornevikServer.Node> photos = mPhotos.moments(u).get(p.get("momentId").getAsLong());
                JsonArray list = new JsonArray();
                int max = p.has("thumbnailSize") ? p.get("thumbnailSize").getAsInt() : Integer.MAX_VALUE;
                if (photos != null) {
                    for (NornevikServer.Node n : photos.subList(0, Math.min(max, photos.size()))) {
                        JsonArray row = new JsonArray();
                        row.add(asLong(n.nodeId));
                        row.add(n.path);
                        row.add(n.gcid);
                        row.add(n.djangoId);
                        row.add(asLong(0));
                        row.add(asLong(n.length));
                        row.add(asLong(n.mtime));
                        row.add(1.0);
                        list.add(row);
                    }
                }
                JsonObject o = PhotoStore.envelope(0, null);
                o.addProperty("needUpdate", photos == null);
                o.add("list", list);
                return o;
            }
            case "getPhotoStreamPage": {
                boolean hidden = p.get("type").getAsInt() == 2;
                List<NornevikServer.Node> all = mPhotos.photos(u, hidden);
                int start = Math.min(all.size(), p.get("page").getAsInt());
                JsonArray list = new JsonArray();
                for (NornevikServer.Node n : all.subList(start, Math.min(all.size(), start + p.get("items").getAsInt()))) {
                    JsonArray row = new JsonArray();
                    row.add(PhotoStore.b64(n.path));
                    row.add(String.valueOf(n.length));
                    row.add(String.valueOf(n.mtime));
                    row.add(n.gcid);
                    row.add("0");
                    row.add(PhotoStore.displayTime(n));
                    row.add("0");
                    row.add(n.djangoId);
                    row.add(n.gcid);
                    row.add(String.valueOf(n.nodeId));
                    list.add(row);
                }
                JsonObject d = new JsonObject();
                d.addProperty("exif", "1");
                d.addProperty("totalSize", String.valueOf(all.size()));
                d.addProperty("lastTime", String.valueOf(all.isEmpty() ? 0 : all.get(0).mtime));
                d.add("infoList", list);
                return PhotoStore.envelope(0, d);
            }
            case "setPictureHidden":
                // The app passes 1 to revoke hiding (HiddenPhotoActivity / HiddenPhotoPreview).
                mPhotos.setHidden(u, p.get("hidden").getAsInt() != 1, p.getAsJsonArray("pictures"));
                return PhotoStore.envelope(0, null);
            case "delPhotoStreamById":
                mPhotos.delete(u, p.getAsJsonArray("pictures"));
                return PhotoStore.envelope(0, null);
            case "setMomentVenue":
                s.venues.put(p.get("momentId").getAsLong(), PhotoStore.str(p, "venueId"));
                return PhotoStore.envelope(0, null);
            case "setMomentCollage": {
                JsonArray ids = p.getAsJsonArray("momentId");
                JsonArray kinds = p.getAsJsonArray("colIndex");
                for (int i = 0; i < ids.size() && i < kinds.size(); i++) {
                    s.collages.put(ids.get(i).getAsLong(), kinds.get(i).getAsString());
                }
                return PhotoStore.envelope(0, null);
            }
            case "getVenueList": {
                JsonObject d = new JsonObject();
                d.add("common_list", new JsonArray());
                d.add("user_list", new JsonArray());
                return PhotoStore.envelope(0, d);
            }
            case "getVenueInfoById":
                // No venue directory is kept, so no venue is known.
                return PhotoStore.envelope(10404, null);
            default:
                System.err.println("NornevikServer: unknown sdk action " + action);
                return PhotoStore.envelope(10000, null);
        }
    }

    /** Login reply with the keys LoginEvent reads; a refusal carries error_code as LoginEvent expects. */
    private JsonObject login(JsonObject p) {
        NornevikServer.User u = mServer.mUsers.get(PhotoStore.str(p, "account"));
        String pwd = PhotoStore.str(p, "password");
        if (u == null || pwd == null || !(pwd.equals(u.plainPwd) || pwd.equalsIgnoreCase(u.md5Pwd))) {
            JsonObject o = PhotoStore.envelope(10202, null);
            o.addProperty("error", "invalid_grant");
            o.addProperty("error_code", 10202);
            o.addProperty("error_description", "wrong user name or password");
            return o;
        }
        if (u.sid == null) {
            u.sid = "s" + Long.toHexString(System.nanoTime());
        }
        boolean email = u.name.contains("@");
        JsonObject d = new JsonObject();
        d.addProperty("uid", u.uid);
        d.addProperty("sid", u.sid);
        d.addProperty("email", email ? u.name : "");
        d.addProperty("phone", email ? "" : u.name);
        d.addProperty("exif", "1");
        d.addProperty("emAct", email ? "1" : "0");
        d.addProperty("phAct", email ? "0" : "1");
        d.addProperty("optCode", "0");
        d.addProperty("openXpVip", "0");
        d.addProperty("logined", "0");
        d.addProperty("linked", "0");
        d.addProperty("uploadRwd", "0");
        d.addProperty("upgradeUrl", "");
        d.add("dlList", new JsonArray());
        d.add("upList", new JsonArray());
        d.add("memberList", new JsonArray());
        return PhotoStore.envelope(0, d);
    }

    /** A value the client casts to Long (see SdkHttp.toJava). */
    private static JsonElement asLong(long v) {
        JsonObject o = new JsonObject();
        o.addProperty("$long", v);
        return o;
    }

    private static void sendJson(HttpExchange ex, int status, JsonObject o) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(ex, status, o.toString().getBytes(StandardCharsets.UTF_8), 0);
    }

    private static void send(HttpExchange ex, int status, byte[] bytes, int from) throws IOException {
        if (!ex.getResponseHeaders().containsKey("Content-Type")) {
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        }
        ex.sendResponseHeaders(status, bytes.length - from);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes, from, bytes.length - from);
        }
    }
}
