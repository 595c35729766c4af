/*
 * Part of the stand-in for the app's cloud server (see NornevikServer): the photo side. The photo
 * stream is every image file in a user's tree (however it was uploaded); moments group it by day.
 * Kept per user: hidden photos, moment venues and collages, albums (with their share keys) and
 * the bound TV devices. Answers the handset1 album, photo-stream and TV actions in the shapes the
 * client's parsers read (legacy parsers/albums), and gives SdkHandler the timeline rows.
 */
package com.nornevik.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps one State per user, created on first use by state(), and works out the photo stream again
 * on every call by scanning the user's files for type-0 nodes whose paths end in an image
 * extension, sorted newest mtime first with nodeId breaking ties. handset() switches on the action
 * string and answers each action with an ERRNO/DATA envelope, or with null when it does not know
 * the action. Album ids, TV userids and share keys all come from one shared counter that starts at
 * 900000, so no two of them take the same number.
 */
class PhotoStore {

    static class Album {
        long id, mtime, shareTime;
        String name;
        boolean listed = true;
        String shareKey = "";
        final List<Long> photos = new ArrayList<Long>();
    }

    static class Tv {
        String userid, note, serial;
        final List<Long> albums = new ArrayList<Long>();
    }

    /** What the server keeps about one user's photos besides the files themselves. */
    static class State {
        final Set<Long> hidden = new HashSet<Long>();
        final Map<Long, String> venues = new HashMap<Long, String>();
        final Map<Long, String> collages = new HashMap<Long, String>();
        final Map<Long, Album> albums = new LinkedHashMap<Long, Album>();
        final List<Tv> tvs = new ArrayList<Tv>();
        String servedMoments;
    }

    private static final String[] IMAGE_EXT = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp", ".heic"};

    private final NornevikServer mServer;
    private final Map<NornevikServer.User, State> mStates = new HashMap<NornevikServer.User, State>();
    private final AtomicLong mIds = new AtomicLong(900000);

    PhotoStore(NornevikServer server) {
        mServer = server;
    }

    State state(NornevikServer.User u) {
        State s = mStates.get(u);
        if (s == null) {
            s = new State();
            mStates.put(u, s);
        }
        return s;
    }

    // ------------------------------------------------------------------ the photo stream

    static boolean isImage(NornevikServer.Node n) {
        String name = n.path.toLowerCase();
        for (String ext : IMAGE_EXT) {
            if (n.type == 0 && name.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    /** The user's photos, newest first; hidden ones only when asked for. */
    List<NornevikServer.Node> photos(NornevikServer.User u, boolean hidden) {
        List<NornevikServer.Node> list = new ArrayList<NornevikServer.Node>();
        Set<Long> hiddenIds = state(u).hidden;
        for (NornevikServer.Node n : u.files.values()) {
            if (isImage(n) && hiddenIds.contains(n.nodeId) == hidden) {
                list.add(n);
            }
        }
        list.sort((a, b) -> a.mtime != b.mtime ? Long.compare(b.mtime, a.mtime) : Long.compare(b.nodeId, a.nodeId));
        return list;
    }

    NornevikServer.Node photo(NornevikServer.User u, long id) {
        for (NornevikServer.Node n : u.files.values()) {
            if (n.nodeId == id && isImage(n)) {
                return n;
            }
        }
        return null;
    }

    /** Start of the photo's day (local time), in seconds: the id of the moment it belongs to. */
    static long day(NornevikServer.Node n) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(n.mtime * 1000);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    /** Visible photos by moment, newest moment first. */
    TreeMap<Long, List<NornevikServer.Node>> moments(NornevikServer.User u) {
        TreeMap<Long, List<NornevikServer.Node>> m = new TreeMap<Long, List<NornevikServer.Node>>(java.util.Collections.reverseOrder());
        for (NornevikServer.Node n : photos(u, false)) {
            m.computeIfAbsent(day(n), k -> new ArrayList<NornevikServer.Node>()).add(n);
        }
        return m;
    }

    void setHidden(NornevikServer.User u, boolean hide, JsonArray ids) {
        for (JsonElement e : ids) {
            long id = e.getAsLong();
            if (!hide) {
                state(u).hidden.remove(id);
            } else if (photo(u, id) != null) {
                state(u).hidden.add(id);
            }
        }
    }

    void delete(NornevikServer.User u, JsonArray ids) {
        for (JsonElement e : ids) {
            long id = Long.parseLong(e.getAsString());
            NornevikServer.Node n = photo(u, id);
            if (n != null) {
                mServer.removeTree(u, n.path);
            }
            state(u).hidden.remove(id);
            for (Album a : state(u).albums.values()) {
                a.photos.remove(id);
            }
        }
    }

    /** handset1 photo row (AlbumsPictureParser): path, size, time, gcid, host, display time, exif, django id, id. */
    static JsonArray pictureRow(NornevikServer.Node n) {
        JsonArray r = new JsonArray();
        r.add(b64(n.path));
        r.add(String.valueOf(n.length));
        r.add(String.valueOf(n.mtime));
        r.add(n.gcid);
        r.add("0");
        r.add(displayTime(n));
        r.add("0");
        r.add(n.djangoId);
        r.add(String.valueOf(n.nodeId));
        return r;
    }

    static String displayTime(NornevikServer.Node n) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(n.mtime * 1000));
    }

    // ------------------------------------------------------------------ handset1

    /** The album, photo-stream and TV actions of handset1; null when the action is not one of them. */
    JsonObject handset(NornevikServer.User u, String action, JsonObject p) {
        State s = state(u);
        switch (action) {
            case "getPhotoStreamPage": {
                List<NornevikServer.Node> all = photos(u, false);
                int start = Math.min(all.size(), (int) num(p, "start", 0));
                int size = (int) num(p, "size", 500);
                JsonArray list = new JsonArray();
                for (NornevikServer.Node n : all.subList(start, Math.min(all.size(), start + size))) {
                    list.add(pictureRow(n));
                }
                JsonObject d = new JsonObject();
                d.addProperty("exif", "1");
                d.addProperty("totalSize", String.valueOf(all.size()));
                d.addProperty("lastTime", String.valueOf(all.isEmpty() ? 0 : all.get(0).mtime));
                d.add("infoList", list);
                return envelope(0, d);
            }
            case "delPhotoStream":
                delete(u, p.getAsJsonArray("photoIdList"));
                return envelope(0, new JsonObject());
            case "getAlbumListToDevc": {
                JsonArray list = new JsonArray();
                long newest = 0;
                for (Album a : s.albums.values()) {
                    if (a.listed) {
                        list.add(albumRow(u, a));
                        newest = Math.max(newest, a.mtime);
                    }
                }
                JsonObject d = new JsonObject();
                d.addProperty("lastTime", newest);
                d.addProperty("notice", "0");
                d.add("infoList", list);
                return envelope(0, d);
            }
            case "addAlbum": {
                for (Album other : s.albums.values()) {
                    if (other.listed && other.name.equals(unb64(str(p, "name")))) {
                        return envelope(11703, null);
                    }
                }
                Album a = newAlbum(s, unb64(str(p, "name")));
                JsonObject d = new JsonObject();
                d.addProperty("albumId", String.valueOf(a.id));
                return envelope(0, d);
            }
            case "delAlbum":
            case "removeAlbum": {
                Album a = s.albums.remove(num(p, "albumId", -1));
                for (Tv tv : s.tvs) {
                    tv.albums.remove(Long.valueOf(num(p, "albumId", -1)));
                }
                return envelope(a == null ? 10501 : 0, new JsonObject());
            }
            case "setAlbumName":
            case "setPhotosToAlbum": {
                Album a = s.albums.get(num(p, "albumId", -1));
                if (a == null) {
                    return envelope(10501, null);
                }
                a.name = unb64(str(p, "setAlbumName".equals(action) ? "name" : "albumName"));
                a.listed = true;
                a.mtime = now();
                return envelope(0, new JsonObject());
            }
            case "setAlbumPhotoByPhotoId": {
                Album a = s.albums.get(num(p, "albumId", -1));
                if (a == null) {
                    return envelope(10501, null);
                }
                for (JsonElement e : p.getAsJsonArray("photoIdList")) {
                    Long id = Long.valueOf(e.getAsString());
                    a.photos.remove(id);
                    if ("1".equals(str(p, "setType")) && photo(u, id) != null) {
                        a.photos.add(id);
                    }
                }
                a.mtime = now();
                return envelope(0, new JsonObject());
            }
            case "getPhotoList": {
                Album a = s.albums.get(num(p, "albumId", -1));
                if (a == null) {
                    return envelope(10501, null);
                }
                JsonArray list = new JsonArray();
                for (NornevikServer.Node n : albumPhotos(u, a)) {
                    list.add(pictureRow(n));
                }
                JsonObject d = new JsonObject();
                d.addProperty("lastTime", String.valueOf(a.mtime));
                d.add("infoList", list);
                return envelope(0, d);
            }
            case "sharePhotosByPhotoId": {
                Album a = newAlbum(s, "");
                a.listed = false;
                for (JsonElement e : p.getAsJsonArray("photoIdList")) {
                    if (photo(u, Long.parseLong(e.getAsString())) != null) {
                        a.photos.add(Long.valueOf(e.getAsString()));
                    }
                }
                return share(u, a);
            }
            case "shareAlbum": {
                Album a = s.albums.get(num(p, "albumId", -1));
                return a == null ? envelope(10501, null) : share(u, a);
            }
            case "cancleAlbumShare": {
                for (Album a : s.albums.values()) {
                    if (a.shareKey.length() > 0 && a.shareKey.equals(str(p, "shareKey"))) {
                        a.shareKey = "";
                        a.shareTime = 0;
                        return envelope(0, new JsonObject());
                    }
                }
                return envelope(10502, null);
            }
            case "getDevcList": {
                JsonArray list = new JsonArray();
                for (Tv tv : s.tvs) {
                    JsonArray albums = new JsonArray();
                    for (Long id : tv.albums) {
                        Album a = s.albums.get(id);
                        if (a != null) {
                            JsonArray pair = new JsonArray();
                            pair.add(String.valueOf(a.id));
                            pair.add(b64(a.name));
                            albums.add(pair);
                        }
                    }
                    JsonArray row = new JsonArray();
                    row.add(tv.userid);
                    row.add(b64(tv.note));
                    row.add(tv.serial);
                    row.add(albums);
                    list.add(row);
                }
                return envelope(0, list);
            }
            case "addNewDevc": {
                String serial = str(p, "devc_serial");
                if (serial == null || tvBySerial(serial) != null) {
                    return envelope(18002, null);
                }
                Tv tv = new Tv();
                tv.userid = String.valueOf(mIds.incrementAndGet());
                tv.serial = serial;
                tv.note = unb64(str(p, "tv_note"));
                s.tvs.add(tv);
                JsonObject o = envelope(0, null);
                o.addProperty("userid", tv.userid);
                return o;
            }
            case "renameDevc":
            case "unBindDevc": {
                Tv tv = tv(s, str(p, "userid"));
                if (tv == null) {
                    return envelope(18003, null);
                }
                if ("unBindDevc".equals(action)) {
                    s.tvs.remove(tv);
                } else {
                    tv.note = unb64(str(p, "newName"));
                }
                return envelope(0, new JsonObject());
            }
            case "shareAlbumListToDevc": {
                Tv tv = tv(s, str(p, "tvUid"));
                if (tv == null) {
                    return envelope(18003, null);
                }
                for (JsonElement e : p.getAsJsonArray("albumIdList")) {
                    Long id = Long.valueOf(e.getAsString());
                    if (s.albums.containsKey(id) && !tv.albums.contains(id)) {
                        tv.albums.add(id);
                    }
                }
                return envelope(0, new JsonObject());
            }
            case "shareAlbumToTv": {
                Long id = Long.valueOf(str(p, "albumId"));
                Tv from = tv(s, str(p, "oldTvUid"));
                Tv to = tv(s, str(p, "newTvUid"));
                if (!s.albums.containsKey(id) || (to == null && !"0".equals(str(p, "newTvUid")))) {
                    return envelope(18003, null);
                }
                if (from != null) {
                    from.albums.remove(id);
                }
                if (to != null && !to.albums.contains(id)) {
                    to.albums.add(id);
                }
                return envelope(0, new JsonObject());
            }
            default:
                return null;
        }
    }

    private Album newAlbum(State s, String name) {
        Album a = new Album();
        a.id = mIds.incrementAndGet();
        a.name = name;
        a.mtime = now();
        s.albums.put(a.id, a);
        return a;
    }

    private List<NornevikServer.Node> albumPhotos(NornevikServer.User u, Album a) {
        List<NornevikServer.Node> list = new ArrayList<NornevikServer.Node>();
        for (Long id : a.photos) {
            NornevikServer.Node n = photo(u, id);
            if (n != null) {
                list.add(n);
            }
        }
        return list;
    }

    /** [id, b64 name, count, time, b64 cover path, gcid, host, shared, key, share time, django id, [tv, b64 tv note]] */
    private JsonArray albumRow(NornevikServer.User u, Album a) {
        List<NornevikServer.Node> pics = albumPhotos(u, a);
        NornevikServer.Node cover = pics.isEmpty() ? null : pics.get(0);
        Tv onTv = null;
        for (Tv tv : state(u).tvs) {
            if (tv.albums.contains(a.id)) {
                onTv = tv;
            }
        }
        JsonArray r = new JsonArray();
        r.add(String.valueOf(a.id));
        r.add(b64(a.name));
        r.add(String.valueOf(pics.size()));
        r.add(String.valueOf(a.mtime));
        r.add(b64(cover == null ? "" : cover.path));
        r.add(cover == null ? "" : cover.gcid);
        r.add("0");
        r.add(a.shareKey.isEmpty() ? "0" : "1");
        r.add(a.shareKey);
        r.add(String.valueOf(a.shareTime));
        r.add(cover == null ? "" : cover.djangoId);
        JsonArray tv = new JsonArray();
        tv.add(onTv == null ? "0" : onTv.userid);
        tv.add(b64(onTv == null ? "" : onTv.note));
        r.add(tv);
        return r;
    }

    private JsonObject share(NornevikServer.User u, Album a) {
        if (a.shareKey.isEmpty()) {
            a.shareKey = Long.toString(mIds.incrementAndGet() * 7919L, 36);
            a.shareTime = now();
        }
        List<NornevikServer.Node> pics = albumPhotos(u, a);
        JsonArray cover = new JsonArray();
        if (!pics.isEmpty()) {
            NornevikServer.Node n = pics.get(0);
            cover.add(b64(n.path));
            cover.add(String.valueOf(n.length));
            cover.add(String.valueOf(n.mtime));
            cover.add(n.gcid);
            cover.add("0");
            cover.add(n.djangoId);
        }
        JsonObject d = new JsonObject();
        d.addProperty("forbiddenType", "0");
        d.addProperty("forbiddenTime", "0");
        d.addProperty("albumId", String.valueOf(a.id));
        d.addProperty("shareKey", a.shareKey);
        d.add("coverInfo", cover);
        return envelope(0, d);
    }

    private Tv tv(State s, String userid) {
        for (Tv tv : s.tvs) {
            if (tv.userid.equals(userid)) {
                return tv;
            }
        }
        return null;
    }

    private Tv tvBySerial(String serial) {
        for (State s : mStates.values()) {
            for (Tv tv : s.tvs) {
                if (tv.serial.equals(serial)) {
                    return tv;
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ helpers

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static JsonObject envelope(int errno, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("ERRNO", errno);
        if (data != null) {
            o.add("DATA", data);
        }
        return o;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static long num(JsonObject o, String key, long dflt) {
        String v = str(o, key);
        return v == null || v.isEmpty() ? dflt : Long.parseLong(v);
    }

    static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    static String unb64(String s) {
        return s == null ? "" : new String(Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8);
    }
}
