/*
 * Stand-in for the app's cloud server, which cannot be had here: the "handset1" JSON API
 * (legacy NornevikClientHttpApi and the library's Volley requests), the OAuth ("hawana") sign-in
 * service, the search, share-link, banner, notification and upgrade endpoints, and the django file
 * service (see /rest/...), and the native SDK stand-in's /sdk/ calls (SdkHandler; photos, albums
 * and TV devices in PhotoStore). Plain JDK com.sun.net.httpserver on 127.0.0.1; everything it answers
 * comes from what was stored in memory (users, folders, files and their bytes, share links,
 * albums, contacts backups, messages, published app builds). Sign-in, VIP payment (always unpaid), push and TV devices
 * are plain stand-ins. The app reaches it through the system property nornevik.server.url
 * (ConfigManager) and django.host (the django client).
 */
package com.nornevik.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

public class NornevikServer {

    /** One stored user with its file tree (full path -> node) and other data. */
    static class User {
        String name, md5Pwd, plainPwd, uid, sid, token, refreshToken, braneTecId;
        long memberId;
        final TreeMap<String, Node> files = new TreeMap<String, Node>();
        final List<JsonObject> sharedMsgs = new ArrayList<JsonObject>();
    }

    static class Node {
        String path; // full path, "/a/b"
        int type;    // 0 file, 1 folder
        String gcid = "", djangoId = "", shareId = "0";
        long length, mtime, nodeId, parentId;
    }

    static class Blob {
        String id, gcid, md5;
        byte[] bytes;
        long created;
        final TreeMap<Integer, byte[]> chunks = new TreeMap<Integer, byte[]>();
        final TreeMap<Integer, String> chunkGcids = new TreeMap<Integer, String>();
        long expectedSize;
    }

    public static final long QUOTA = 10L * 1024 * 1024 * 1024;
    private static final int CHUNK = 4194304;

    final Map<String, User> mUsers = new LinkedHashMap<String, User>();
    private final Map<String, Blob> mBlobs = new LinkedHashMap<String, Blob>();
    private final Map<String, String[]> mShareLinks = new LinkedHashMap<String, String[]>();
    private final AtomicLong mIds = new AtomicLong(1000);
    private HttpServer mServer;
    private final PhotoStore mPhotos = new PhotoStore(this);
    private final SdkHandler mSdk = new SdkHandler(this, mPhotos);
    private final ContactStore mContacts = new ContactStore(mIds);
    private final VipStore mVip = new VipStore(this);
    /** Published app builds for the upgrade check (updates.json "versions") and their packages. */
    private final List<JsonObject> mReleases = new ArrayList<JsonObject>();
    private final Map<String, byte[]> mPackages = new LinkedHashMap<String, byte[]>();

    {
        addRelease(1, "1.0", false, new byte[0]); // the build the app's manifest names
    }

    public static void main(String[] args) throws Exception {
        NornevikServer server = new NornevikServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.addUser("demo@example.com", "demo1234");
        System.out.println("Nornevik server replacement at " + server.baseUrl()
                + " (user demo@example.com / demo1234)");
    }

    /**
     * For the start (start.server): a free port, the demo user, and the settings that point the
     * app here, set before the Application is created.
     */
    public NornevikServer start() throws IOException {
        start(0);
        addUser("demo@example.com", "demo1234");
        System.setProperty("nornevik.server.url", baseUrl());
        System.setProperty("django.host", hostAndPort());
        try {
            // the print shop's server, where the app's print environment settings point
            new com.branetec.server.PrintServer(18090).start();
        } catch (IOException e) {
            System.err.println("print server not started: " + e);
        }
        return this;
    }

    public synchronized NornevikServer start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        return this;
    }

    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public String hostAndPort() {
        return "127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** Registers a user as the register actions do; returns its uid. */
    public synchronized String addUser(String name, String password) {
        User u = new User();
        u.name = name;
        u.plainPwd = password;
        u.md5Pwd = md5Hex(password.getBytes(StandardCharsets.UTF_8));
        u.uid = String.valueOf(mIds.incrementAndGet());
        u.memberId = mIds.incrementAndGet();
        Node root = new Node();
        root.path = "/";
        root.type = 1;
        root.nodeId = 1;
        u.files.put("/", root);
        mUsers.put(name, u);
        return u.uid;
    }

    /** Puts a file with the given bytes into a user's tree, as an upload followed by addFile does; returns its gcid. */
    public synchronized String putFile(String name, String fullPath, byte[] bytes) {
        Blob b = storeBlob(bytes, null);
        addNode(mUsers.get(name), fullPath, 0, b);
        return b.gcid;
    }

    /** Publishes a build of the app: the upgrade check lists it and its package can be downloaded. */
    public synchronized void addRelease(long build, String name, boolean forceUpdate, byte[] apk) {
        JsonObject v = new JsonObject();
        v.addProperty("build", build);
        v.addProperty("name", name);
        v.addProperty("force_update", forceUpdate);
        v.addProperty("recommend_update", true);
        v.addProperty("released_at", new java.text.SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new java.util.Date()));
        v.addProperty("changelogs", "Build " + build);
        v.addProperty("file_length", apk.length);
        mReleases.add(v);
        mPackages.put("/filebox-android/" + build + ".apk", apk);
    }

    /** updates.json: every published build with the address of its package. */
    private synchronized JsonObject updates() {
        JsonArray versions = new JsonArray();
        for (JsonObject r : mReleases) {
            JsonObject v = r.deepCopy();
            v.addProperty("file_url", baseUrl() + "/filebox-android/" + r.get("build").getAsLong() + ".apk");
            versions.add(v);
        }
        JsonObject o = new JsonObject();
        o.addProperty("name", "filebox-android");
        o.add("versions", versions);
        return o;
    }

    // ------------------------------------------------------------------ dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
                body = readAll(new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(body)));
            }
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            if (path.startsWith("/sdk/")) {
                mSdk.handle(ex, path, query, body);
            } else if (path.startsWith("/rest/")) {
                django(ex, path, query, body);
            } else if (path.endsWith("/oauth2/token")) {
                oauth(ex, parseForm(new String(body, StandardCharsets.UTF_8)));
            } else if (path.endsWith("/handset_search.php")) {
                sendJson(ex, search(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject()));
            } else if (path.contains("/interface/paycenter/")) {
                sendJson(ex, mVip.answer(path, query));
            } else if (path.endsWith("/interface/sharelink.php")) {
                shareLink(ex, query);
            } else if (path.endsWith("/banners.json")) {
                sendText(ex, 200, "application/json", "{\"banners\":[]}");
            } else if (path.endsWith("/notifications.json")) {
                sendText(ex, 200, "application/json", "{\"notifications\":[]}");
            } else if (path.endsWith("/updates.json")) {
                sendJson(ex, updates());
            } else if (mPackages.containsKey(path)) {
                byte[] apk = mPackages.get(path);
                ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                ex.sendResponseHeaders(200, apk.length == 0 ? -1 : apk.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(apk);
                }
            } else if (path.endsWith("/api/v1/gifts")) {
                sendJson(ex, envelope(0, new JsonArray()));
            } else if (ex.getRequestMethod().equals("POST") && body.length > 0 && body[0] == '{') {
                JsonObject req = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                sendJson(ex, handset(req));
            } else {
                sendText(ex, 404, "application/json", "{\"ERRNO\":404}");
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendText(ex, 500, "application/json", "{\"ERRNO\":500}");
        } finally {
            ex.close();
        }
    }

    // ------------------------------------------------------------------ handset1

    private synchronized JsonObject handset(JsonObject req) {
        String action = str(req, "ACTION");
        JsonObject p = req.has("PARA") && req.get("PARA").isJsonObject() ? req.getAsJsonObject("PARA") : new JsonObject();
        if ("regByEmail".equals(action) || "regByMobile".equals(action)) {
            String name = "regByEmail".equals(action) ? str(p, "email") : str(p, "phone");
            if (name == null || mUsers.containsKey(name)) {
                return envelope(10101, null);
            }
            addUser(name, str(p, "password") == null ? "" : str(p, "password"));
            mUsers.get(name).md5Pwd = str(p, "password");
            return envelope(0, new JsonObject());
        }
        if ("userIsExist".equals(action)) {
            JsonObject d = new JsonObject();
            d.addProperty("ret", mUsers.containsKey(str(p, "username")) ? 1 : 0);
            return envelope(0, d);
        }
        if ("login_s3".equals(action)) {
            User u = mUsers.get(str(p, "user"));
            if (u == null || !(u.md5Pwd.equalsIgnoreCase(String.valueOf(str(p, "password"))))) {
                return envelope(10202, null);
            }
            return loginData(u);
        }
        if ("loginByToken".equals(action) || "loginByTokenNew".equals(action)) {
            User u = byToken(str(p, "token"));
            return u == null ? envelope(10203, null) : loginData(u);
        }
        User u = bySession(str(p, "uid"), str(p, "sid"));
        if ("getUserInfoById".equals(action)) {
            u = byUid(str(p, "uid"));
        }
        if (u == null) {
            return envelope(10204, null);
        }
        switch (action) {
            case "logout":
                u.sid = null;
                return envelope(0, new JsonObject());
            case "mergeAccountNew": { // the account the token signed in moves its files into this one
                User other = byToken(str(p, "token"));
                if (other == null || other == u) {
                    return envelope(10203, null);
                }
                for (Node n : other.files.values()) {
                    u.files.putIfAbsent(n.path, n);
                }
                other.files.keySet().removeIf(k -> !k.equals("/"));
                JsonObject d = new JsonObject();
                d.addProperty("uid", u.uid);
                d.addProperty("sid", u.sid);
                d.addProperty("email", u.name);
                return envelope(0, d);
            }
            case "getInfo":
                return listDir(u, b64(str(p, "path")), p.has("modiTime") ? p.get("modiTime").getAsLong() : 0);
            case "getAcInfo": {
                JsonObject d = new JsonObject();
                d.add("acInfo", acInfo(u));
                return envelope(0, d);
            }
            case "getUserInfo":
            case "getUserInfoById": {
                JsonObject d = new JsonObject();
                d.addProperty("uid", u.uid);
                d.addProperty("email", u.name);
                d.addProperty("total", QUOTA);
                d.addProperty("used", used(u));
                d.addProperty("vipInfo", "");
                return envelope(0, d);
            }
            case "addDir": {
                String path = norm(b64(str(p, "path")));
                if (u.files.containsKey(path)) {
                    return envelope(10401, null);
                }
                if (!u.files.containsKey(parent(path))) {
                    return envelope(10402, null);
                }
                addNode(u, path, 1, null);
                return envelope(0, new JsonObject());
            }
            case "addFile": {
                String path = norm(b64(str(p, "path")));
                Blob b = findBlob(str(p, "djangoid"), str(p, "gcid"));
                Node n = addNode(u, path, 0, b);
                if (b == null) {
                    n.gcid = String.valueOf(str(p, "gcid"));
                    n.length = Long.parseLong(String.valueOf(str(p, "fileSize")));
                }
                JsonObject d = new JsonObject();
                d.addProperty("photoid", String.valueOf(n.nodeId));
                return envelope(0, d);
            }
            case "delete": {
                for (JsonElement e : p.getAsJsonArray("fList")) {
                    removeTree(u, norm(b64(e.getAsJsonArray().get(0).getAsString())));
                }
                JsonObject d = new JsonObject();
                d.add("acInfo", acInfo(u));
                return envelope(0, d);
            }
            case "rename": {
                String from = norm(b64(str(p, "path")));
                String to = norm(parent(from) + "/" + b64(str(p, "newName")));
                if (!u.files.containsKey(from)) {
                    return envelope(10403, null);
                }
                if (u.files.containsKey(to)) {
                    return envelope(10401, null);
                }
                moveTree(u, from, to, false);
                return envelope(0, new JsonObject());
            }
            case "move":
            case "copy": {
                String dst = norm(b64(str(p, "dstPath")));
                if (!u.files.containsKey(dst)) {
                    return envelope(10402, null);
                }
                for (JsonElement e : p.getAsJsonArray("srcList")) {
                    String from = norm(b64(e.getAsJsonArray().get(0).getAsString()));
                    String to = norm(dst + "/" + name(from));
                    if (!u.files.containsKey(from) || u.files.containsKey(to) || to.startsWith(from + "/")) {
                        return envelope(10403, null);
                    }
                    moveTree(u, from, to, "copy".equals(action));
                }
                JsonObject d = new JsonObject();
                d.add("acInfo", acInfo(u));
                return envelope(0, d);
            }
            case "search":
                return search(req);
            case "getUnCheckInfoList": {
                JsonArray list = new JsonArray();
                for (JsonObject m : u.sharedMsgs) {
                    list.add(m);
                }
                JsonObject d = new JsonObject();
                d.add("list", list);
                return envelope(0, d);
            }
            case "acceptShareGroup": {
                String nsid = str(p, "nsid");
                u.sharedMsgs.removeIf(m -> nsid != null && nsid.equals(str(m, "nsid")));
                return envelope(0, new JsonObject());
            }
            case "createShareGroup": {
                JsonObject m = new JsonObject();
                m.addProperty("nsid", String.valueOf(mIds.incrementAndGet()));
                m.addProperty("spath", str(p, "spath"));
                m.addProperty("snote", str(p, "snote"));
                m.addProperty("owner", u.name);
                JsonObject d = new JsonObject();
                d.addProperty("nsid", str(m, "nsid"));
                return envelope(0, d);
            }
            case "conPing":
            case "conUpdate":
            case "conCommit":
                return envelope(0, mContacts.handset(u.uid, action, p));
            case "bandBraneTec": // the print shop account bound to this user
                u.braneTecId = str(p, "braneTecId");
                return envelope(0, new JsonObject());
            case "getBraneTecInfoById": {
                JsonObject d = new JsonObject();
                if (u.braneTecId != null) {
                    d.addProperty("braneTecId", u.braneTecId);
                }
                return envelope(0, d);
            }
            case "getInviteState":
            case "addDeviceToken":
            case "delDeviceToken":
            case "getPhotoInfo":
            case "setPhotoPath":
            case "getconfig": // no server-side settings: the app keeps its own
                return envelope(0, new JsonObject());
            default:
                JsonObject photos = mPhotos.handset(u, action, p);
                if (photos != null) {
                    return photos;
                }
                System.err.println("NornevikServer: unknown action " + action);
                return envelope(10000, null);
        }
    }

    private JsonObject loginData(User u) {
        u.sid = "s" + mIds.incrementAndGet();
        JsonObject d = new JsonObject();
        d.addProperty("uid", u.uid);
        d.addProperty("sid", u.sid);
        d.addProperty("email", u.name);
        d.addProperty("emAct", 1);
        d.addProperty("phAct", 0);
        d.addProperty("logined", 1);
        // upload hosts, [[id, url]]: the uploader needs one (UserInfo.getUpUrl); files go to /rest/
        JsonArray host = new JsonArray();
        host.add("1");
        host.add(baseUrl());
        JsonArray up = new JsonArray();
        up.add(host);
        d.add("upList", up);
        return envelope(0, d);
    }

    JsonObject listDir(User u, String dir, long since) {
        String d = norm(dir);
        if (!u.files.containsKey(d)) {
            return envelope(10403, null);
        }
        JsonArray list = new JsonArray();
        long newest = 0;
        for (Node n : u.files.values()) {
            if (!n.path.equals("/") && parent(n.path).equals(d)) {
                list.add(fileRow(n));
                newest = Math.max(newest, n.mtime);
            }
        }
        JsonObject data = new JsonObject();
        data.add("acInfo", acInfo(u));
        data.addProperty("modiTime", Math.max(newest, u.files.get(d).mtime));
        data.addProperty("status", 1);
        data.add("fList", list);
        return envelope(0, data);
    }

    /** [b64 name, type, node id, parent node id, gcid, length, mtime, share id, host id, file mtime, django id] */
    private static JsonArray fileRow(Node n) {
        JsonArray row = new JsonArray();
        row.add(Base64.getEncoder().encodeToString(name(n.path).getBytes(StandardCharsets.UTF_8)));
        row.add(String.valueOf(n.type));
        row.add(String.valueOf(n.nodeId));
        row.add(String.valueOf(n.parentId));
        row.add(n.gcid);
        row.add(String.valueOf(n.length));
        row.add(String.valueOf(n.mtime));
        row.add(n.shareId);
        row.add("0");
        row.add(String.valueOf(n.mtime));
        row.add(n.djangoId);
        return row;
    }

    private synchronized JsonObject search(JsonObject req) {
        JsonObject p = req.has("PARA") ? req.getAsJsonObject("PARA") : req;
        User u = bySession(str(p, "uid"), str(p, "sid"));
        if (u == null) {
            return envelope(10204, null);
        }
        List<String> words = new ArrayList<String>();
        JsonElement kw = p.get("keyWords");
        if (kw != null && kw.isJsonArray()) {
            for (JsonElement e : kw.getAsJsonArray()) {
                words.add(e.getAsString().toLowerCase());
            }
        } else if (kw != null) {
            words.add(kw.getAsString().toLowerCase());
        }
        JsonArray list = new JsonArray();
        for (Node n : u.files.values()) {
            if (n.path.equals("/")) {
                continue;
            }
            boolean match = !words.isEmpty();
            for (String w : words) {
                match &= name(n.path).toLowerCase().contains(w);
            }
            if (match) {
                JsonArray row = new JsonArray();
                row.add(name(n.path));
                row.add(String.valueOf(n.type));
                row.add(String.valueOf(n.nodeId));
                row.add(n.gcid);
                row.add(String.valueOf(n.length));
                row.add(String.valueOf(n.mtime));
                row.add(n.shareId);
                row.add("0");
                row.add(Base64.getEncoder().encodeToString((parent(n.path).equals("/") ? "/" : parent(n.path) + "/").getBytes(StandardCharsets.UTF_8)));
                row.add(n.djangoId);
                list.add(row);
            }
        }
        JsonObject d = new JsonObject();
        d.add("fList", list);
        return envelope(0, d);
    }

    private synchronized void shareLink(HttpExchange ex, Map<String, String> q) throws IOException {
        User u = bySession(q.get("userid"), q.get("sid"));
        JsonObject o = new JsonObject();
        if (u == null) {
            o.addProperty("status", 0);
            o.addProperty("errorcode", 10204);
            o.addProperty("errormsg", "not logged in");
        } else {
            String key = Long.toString(mIds.incrementAndGet(), 36);
            mShareLinks.put(key, new String[] {u.name, q.get("filePath"), q.get("gcid")});
            o.addProperty("status", 1);
            o.addProperty("shareKey", key);
            o.addProperty("shareUrl", baseUrl() + "/s/" + key);
        }
        sendJson(ex, o);
    }

    private synchronized void oauth(HttpExchange ex, Map<String, String> form) throws IOException {
        JsonObject o = new JsonObject();
        User u = null;
        if ("refresh_token".equals(form.get("grant_type"))) {
            for (User c : mUsers.values()) {
                if (c.refreshToken != null && c.refreshToken.equals(form.get("refresh_token"))) {
                    u = c;
                }
            }
        } else {
            User c = mUsers.get(form.get("username"));
            String pwd = form.get("password");
            if (c != null && pwd != null && (pwd.equals(c.plainPwd) || pwd.equalsIgnoreCase(c.md5Pwd))) {
                u = c;
            }
        }
        if (u == null) {
            o.addProperty("error", "invalid_grant");
            o.addProperty("error_code", 10002);
            o.addProperty("error_description", "wrong user name or password");
            sendText(ex, 400, "application/json", o.toString());
            return;
        }
        u.token = "t" + Long.toHexString(mIds.incrementAndGet() * 7919L);
        u.refreshToken = "r" + Long.toHexString(mIds.incrementAndGet() * 104729L);
        o.addProperty("access_token", u.token);
        o.addProperty("expire_in", 3600);
        o.addProperty("member_id", u.memberId);
        o.addProperty("re_expire_in", 86400 * 30);
        o.addProperty("refresh_token", u.refreshToken);
        o.addProperty("username", u.name);
        sendJson(ex, o);
    }

    // ------------------------------------------------------------------ django

    private void django(HttpExchange ex, String path, Map<String, String> q, byte[] body) throws IOException {
        String method = ex.getRequestMethod();
        if (path.equals("/rest/1.1/token")) {
            JsonObject d = new JsonObject();
            d.addProperty("serverTime", System.currentTimeMillis());
            sendJson(ex, djangoOk(d));
            return;
        }
        Map<String, Object> parts = "POST".equals(method)
                ? multipart(ex.getRequestHeaders().getFirst("Content-Type"), body) : new LinkedHashMap<String, Object>();
        synchronized (this) {
            if (path.equals("/rest/1.0/file") && "POST".equals(method)) {
                byte[] bytes = (byte[]) parts.get("file");
                if (bytes == null) {
                    sendDjangoError(ex, 400, 400);
                    return;
                }
                Blob b = storeBlob(bytes, (String) parts.get("gcid"));
                JsonObject o = djangoOk(fileInfo(b));
                o.addProperty("isRapid", false);
                sendJson(ex, o);
            } else if (path.equals("/rest/1.0/file") || path.equals("/rest/1.0/image")) {
                Blob b = "nornevik".equals(q.get("source")) ? findBlob(null, q.get("fileIds")) : findBlob(q.get("fileIds"), null);
                if (b == null || b.bytes == null) {
                    sendDjangoError(ex, 404, 400);
                    return;
                }
                int from = 0;
                String range = ex.getRequestHeaders().getFirst("Range");
                if (range != null && range.startsWith("bytes=")) {
                    from = Integer.parseInt(range.substring(6, range.indexOf('-')));
                }
                ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                ex.sendResponseHeaders(from > 0 ? 206 : 200, b.bytes.length - from);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(b.bytes, from, b.bytes.length - from);
                }
            } else if (path.equals("/rest/1.0/chunk/open")) {
                Blob b = new Blob();
                b.id = "D" + mIds.incrementAndGet();
                b.expectedSize = Long.parseLong((String) parts.get("size"));
                b.created = System.currentTimeMillis();
                mBlobs.put(b.id, b);
                JsonObject d = new JsonObject();
                d.addProperty("id", b.id);
                d.addProperty("chunkNumber", (b.expectedSize + CHUNK - 1) / CHUNK);
                d.addProperty("createTime", b.created);
                sendJson(ex, djangoOk(d));
            } else if (path.equals("/rest/1.0/chunk/process")) {
                Blob b = mBlobs.get(parts.get("fileId"));
                byte[] chunk = (byte[]) parts.get("chunk");
                if (b == null || chunk == null) {
                    sendDjangoError(ex, 404, 400);
                    return;
                }
                b.chunks.put(Integer.parseInt((String) parts.get("sequence")), chunk);
                b.chunkGcids.put(Integer.parseInt((String) parts.get("sequence")), (String) parts.get("gcid"));
                JsonObject d = new JsonObject();
                d.addProperty("md5", md5Hex(chunk));
                JsonObject o = djangoOk(d);
                o.addProperty("isRapid", false);
                sendJson(ex, o);
            } else if (path.equals("/rest/1.0/chunk/commit")) {
                Blob b = mBlobs.get(parts.get("fileId"));
                if (b == null || b.chunks.isEmpty() || b.chunks.lastKey() != b.chunks.size()) {
                    sendDjangoError(ex, 200, 400);
                    return;
                }
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                for (byte[] c : b.chunks.values()) {
                    all.write(c);
                }
                b.bytes = all.toByteArray();
                b.md5 = md5Hex(b.bytes);
                b.gcid = b.chunks.size() == 1 && b.chunkGcids.get(1) != null ? b.chunkGcids.get(1) : appGcid(b.bytes);
                b.chunks.clear();
                sendJson(ex, djangoOk(fileInfo(b)));
            } else if (path.startsWith("/rest/1.0/stream")) {
                sendDjangoError(ex, 200, 525);
            } else {
                sendDjangoError(ex, 404, 400);
            }
        }
    }

    private JsonObject fileInfo(Blob b) {
        JsonObject d = new JsonObject();
        d.addProperty("id", b.id);
        d.addProperty("md5", b.md5);
        d.addProperty("size", b.bytes.length);
        d.addProperty("chunkNumber", Math.max(1, (b.bytes.length + CHUNK - 1) / CHUNK));
        d.addProperty("createTime", b.created);
        JsonObject nv = new JsonObject();
        nv.addProperty("gcid", b.gcid);
        JsonObject ext = new JsonObject();
        ext.add("nornevik", nv);
        d.add("ext", ext);
        return d;
    }

    Blob storeBlob(byte[] bytes, String gcid) {
        Blob b = new Blob();
        b.id = "D" + mIds.incrementAndGet();
        b.bytes = bytes;
        b.md5 = md5Hex(bytes);
        b.gcid = gcid == null || gcid.isEmpty() ? gcid(bytes) : gcid;
        b.created = System.currentTimeMillis();
        mBlobs.put(b.id, b);
        return b;
    }

    Blob findBlob(String id, String gcid) {
        if (id != null && mBlobs.containsKey(id)) {
            return mBlobs.get(id);
        }
        for (Blob b : mBlobs.values()) {
            if (gcid != null && gcid.equalsIgnoreCase(b.gcid)) {
                return b;
            }
        }
        return null;
    }

    /** Content id of stored bytes: the SHA-1 of the data, upper-case hex. */
    private static String gcid(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-1").digest(bytes)) {
                sb.append(String.format("%02X", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's own content id of a whole file (legacy Common.getFileMCID), SHA-1 where it can't run. */
    private static String appGcid(byte[] bytes) {
        try {
            java.io.File f = java.io.File.createTempFile("gcid", ".bin");
            try {
                java.nio.file.Files.write(f.toPath(), bytes);
                Class<?> common = Class.forName("com.nornevik.android.library.legacy.util.Common");
                return (String) common.getMethod("getFileMCID", java.io.File.class).invoke(null, f);
            } finally {
                f.delete();
            }
        } catch (Throwable t) {
            return gcid(bytes);
        }
    }

    private static JsonObject djangoOk(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", "ok");
        o.add("data", data);
        return o;
    }

    private static void sendDjangoError(HttpExchange ex, int status, int code) throws IOException {
        sendText(ex, status, "application/json", "{\"code\":" + code + ",\"msg\":\"failed\"}");
    }

    // ------------------------------------------------------------------ tree

    Node addNode(User u, String fullPath, int type, Blob b) {
        String path = norm(fullPath);
        Node parent = u.files.get(parent(path));
        Node n = u.files.containsKey(path) ? u.files.get(path) : new Node();
        n.path = path;
        n.type = type;
        n.nodeId = n.nodeId == 0 ? mIds.incrementAndGet() : n.nodeId;
        n.parentId = parent == null ? 1 : parent.nodeId;
        n.mtime = System.currentTimeMillis() / 1000;
        if (b != null) {
            n.gcid = b.gcid;
            n.djangoId = b.id;
            n.length = b.bytes == null ? 0 : b.bytes.length;
        }
        u.files.put(path, n);
        if (parent != null) {
            parent.mtime = n.mtime;
        }
        return n;
    }

    void removeTree(User u, String path) {
        u.files.keySet().removeIf(k -> !k.equals("/") && (k.equals(path) || k.startsWith(path + "/")));
        Node parent = u.files.get(parent(path));
        if (parent != null) {
            parent.mtime = System.currentTimeMillis() / 1000;
        }
    }

    private void moveTree(User u, String from, String to, boolean copy) {
        List<Node> moved = new ArrayList<Node>();
        for (Node n : u.files.values()) {
            if (n.path.equals(from) || n.path.startsWith(from + "/")) {
                moved.add(n);
            }
        }
        if (!copy) {
            removeTree(u, from);
        }
        for (Node n : moved) {
            Node c = copy ? new Node() : n;
            if (copy) {
                c.type = n.type;
                c.gcid = n.gcid;
                c.djangoId = n.djangoId;
                c.length = n.length;
            }
            String np = to + n.path.substring(from.length());
            Blob keep = null;
            Node added = addNode(u, np, c.type, keep);
            added.gcid = c.gcid;
            added.djangoId = c.djangoId;
            added.length = c.length;
        }
    }

    private long used(User u) {
        long sum = 0;
        for (Node n : u.files.values()) {
            sum += n.length;
        }
        return sum;
    }

    private JsonObject acInfo(User u) {
        JsonObject a = new JsonObject();
        a.addProperty("total", QUOTA);
        a.addProperty("used", used(u));
        return a;
    }

    User bySession(String uid, String sid) {
        for (User u : mUsers.values()) {
            if (u.uid.equals(uid) && u.sid != null && u.sid.equals(sid)) {
                return u;
            }
        }
        return null;
    }

    private User byUid(String uid) {
        for (User u : mUsers.values()) {
            if (u.uid.equals(uid)) {
                return u;
            }
        }
        return null;
    }

    private User byToken(String token) {
        for (User u : mUsers.values()) {
            if (token != null && token.equals(u.token)) {
                return u;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ helpers

    private static JsonObject envelope(int errno, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("ERRNO", errno);
        if (data != null) {
            o.add("DATA", data);
        }
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String b64(String s) {
        return s == null ? "/" : new String(Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8);
    }

    static String norm(String p) {
        String s = p.trim().replaceAll("/+", "/");
        if (!s.startsWith("/")) {
            s = "/" + s;
        }
        return s.length() > 1 && s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
    }

    static String parent(String path) {
        int i = path.lastIndexOf('/');
        return i <= 0 ? "/" : path.substring(0, i);
    }

    static String name(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static String md5Hex(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (raw == null || raw.isEmpty()) {
            return m;
        }
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            String v = i < 0 ? "" : kv.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    /** multipart/form-data: text parts as String, parts with a filename as byte[]. */
    private static Map<String, Object> multipart(String contentType, byte[] body) {
        Map<String, Object> parts = new LinkedHashMap<String, Object>();
        if (contentType == null || !contentType.contains("boundary=")) {
            return parts;
        }
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, headerEnd);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = next - 2; // CRLF before the delimiter
            byte[] data = java.util.Arrays.copyOfRange(body, dataStart, Math.max(dataStart, dataEnd));
            String name = attr(headers, "name");
            if (name != null) {
                parts.put(name, attr(headers, "filename") != null ? data : new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        return parts;
    }

    private static String attr(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = headers.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int s = headers.indexOf('"', i) + 1;
        return headers.substring(s, headers.indexOf('"', s));
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void sendJson(HttpExchange ex, JsonObject o) throws IOException {
        sendText(ex, 200, "application/json; charset=utf-8", o.toString());
    }

    private static void sendText(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }
}
