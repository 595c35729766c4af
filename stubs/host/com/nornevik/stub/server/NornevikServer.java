/*
 * Stand-in for the app's cloud server, which cannot be had here: the "handset1" JSON API
 * (legacy NornevikClientHttpApi and the library's Volley requests), the OAuth ("hawana") sign-in
 * service (and its sign-up page's account making), the search, share-link, e-mail share (/share/), SMS-code, banner, notification and upgrade
 * endpoints, and the django file
 * service (see /rest/...), and the native SDK stand-in's /sdk/ calls (SdkHandler; photos, albums
 * and TV devices in PhotoStore). Plain JDK com.sun.net.httpserver on 127.0.0.1; everything it answers
 * comes from what was stored in memory (users, folders, files and their bytes, share links,
 * albums, contacts backups, messages, published app builds). Sign-in, VIP payment (always unpaid), push and TV devices
 * are plain stand-ins; SMS codes and e-mail invitations are printed on stdout, none is sent.
 * The app reaches it through the system property nornevik.server.url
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
        /** The outside account linked to this one (its name), until it is merged in. */
        String linked;
        /** The auto-backup folder (setPhotoPath), server settings (getconfig), push device tokens. */
        String photoPath = "";
        final JsonObject config = new JsonObject();
        final java.util.Set<String> deviceTokens = new java.util.LinkedHashSet<String>();
        boolean invited;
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
    /** SMS codes sent for registration, by phone number. */
    private final Map<String, String> mSmsCodes = new LinkedHashMap<String, String>();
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
     * For the start (start.server): a free port, the demo user, a newer build if start.release
     * names one, and the settings that point the app here, set before the Application is created.
     */
    public NornevikServer start() throws IOException {
        start(0);
        addUser("demo@example.com", "demo1234");
        // a second user whose outside account is linked, with a file there to merge in
        addUser("ann@example.com", "ann12345");
        addUser("ann@taobao.example", "tb123456");
        putFile("ann@taobao.example", "/from-taobao.txt", "kept".getBytes(StandardCharsets.UTF_8));
        link("ann@example.com", "ann@taobao.example");
        try { // and a picture of her own (a solid square) to open and share
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
            img.getGraphics().fillRect(0, 0, 64, 64);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", png);
            putFile("ann@example.com", "/beach.png", png.toByteArray());
            // and one hidden from another client, which Settings -> Hidden photos lists
            img.getGraphics().clearRect(0, 0, 32, 32);
            png.reset();
            javax.imageio.ImageIO.write(img, "png", png);
            putFile("ann@example.com", "/sunset.png", png.toByteArray());
            hidePhoto("ann@example.com", "/sunset.png");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String release = System.getProperty("start.release", ""); // BUILD:NAME, a newer build with a package
        if (!release.isEmpty()) {
            String[] buildName = release.split(":", 2);
            addRelease(Long.parseLong(buildName[0]), buildName[1], false, ("Nornevik " + buildName[1] + "\n").getBytes(StandardCharsets.UTF_8));
        }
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
        u.config.addProperty("1001", "1"); // auto backup and its prompt open, as for every new account
        u.config.addProperty("1002", "1");
        mUsers.put(name, u);
        return u.uid;
    }

    /** Links the outside account (a stored user) to a user: its sign-in answers the merge screens' data. */
    public synchronized void link(String name, String outside) {
        mUsers.get(name).linked = outside;
    }

    /** Puts a file with the given bytes into a user's tree, as an upload followed by addFile does; returns its gcid. */
    public synchronized String putFile(String name, String fullPath, byte[] bytes) {
        Blob b = storeBlob(bytes, null);
        addNode(mUsers.get(name), fullPath, 0, b);
        return b.gcid;
    }

    /** Hides a photo of a user's tree, as another client's setPictureHidden does. */
    public synchronized void hidePhoto(String name, String fullPath) {
        mPhotos.state(mUsers.get(name)).hidden.add(mUsers.get(name).files.get(norm(fullPath)).nodeId);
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
            } else if (path.endsWith("/oauth2/register")) {
                register(ex, parseForm(new String(body, StandardCharsets.UTF_8)));
            } else if (path.endsWith("/handset_search.php")) {
                sendJson(ex, search(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject()));
            } else if (path.contains("/interface/paycenter/")) {
                sendJson(ex, mVip.answer(path, query));
            } else if (path.endsWith("/interface/client/websms.php")) {
                sms(ex, query);
            } else if (path.equals("/share/")) {
                shareInvite(ex, parseForm(new String(body, StandardCharsets.UTF_8)));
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
            String name = "regByEmail".equals(action) ? str(p, "email") : str(p, "mobile");
            if (name == null || mUsers.containsKey(name)) {
                return envelope(10201, null);
            }
            if ("regByMobile".equals(action) && !String.valueOf(str(p, "phoneCode")).equals(mSmsCodes.remove(name))) {
                return envelope(3, null); // the code sent by SMS is wrong
            }
            addUser(name, str(p, "password") == null ? "" : str(p, "password"));
            mUsers.get(name).md5Pwd = str(p, "password");
            return envelope(0, new JsonObject());
        }
        if ("userIsExist".equals(action)) {
            JsonObject d = new JsonObject();
            d.addProperty("returnType", mUsers.containsKey(str(p, "username")) ? 1 : 0);
            return envelope(0, d);
        }
        if ("login_s3".equals(action)) {
            User u = mUsers.get(str(p, "user"));
            if (u == null || !(u.md5Pwd.equalsIgnoreCase(String.valueOf(str(p, "password"))))) {
                return envelope(u == null ? 10203 : 10211, null);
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
        } else if (u == null && "getUserInfo".equals(action) && str(p, "user") != null) { // by name: is it registered?
            u = mUsers.get(str(p, "user"));
            if (u == null) {
                return envelope(10203, null);
            }
        }
        if (u == null) { // a session that is not (or no longer) kept: the app signs in again
            return envelope(str(p, "sid") == null ? 10304 : 10302, null);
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
                if (other.name.equals(u.linked)) {
                    u.linked = null;
                }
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
                d.addProperty("emAct", 1); // as in the sign-in answer: the refresh counts only an active account
                d.addProperty("phAct", 0);
                d.addProperty("total", QUOTA);
                d.addProperty("used", used(u));
                d.add("vipInfo", new JsonObject()); // no VIP: an empty object, as UserInfoParser reads it
                JsonArray pictures = new JsonArray(); // pictureInfo: [count, space] of the photo stream
                long space = 0;
                for (Node n : mPhotos.photos(u, false)) {
                    space += n.length;
                }
                pictures.add(mPhotos.photos(u, false).size());
                pictures.add(space);
                d.add("pictureInfo", pictures);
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
            case "getUnCheckInfoList": { // the shared-folder invitations this user has not answered
                JsonArray list = new JsonArray();
                for (JsonObject m : u.sharedMsgs) {
                    JsonObject row = m.deepCopy();
                    row.remove("owner");
                    list.add(row);
                }
                JsonObject d = new JsonObject();
                d.add("sharedlist", list);
                d.add("expressList", new JsonArray());
                return envelope(0, d);
            }
            case "acceptShareGroup": { // actiontype 201 accepts (the folder joins the user's files), 202 refuses
                String nsid = str(p, "nsid");
                JsonObject m = null;
                for (JsonObject c : u.sharedMsgs) {
                    m = nsid != null && nsid.equals(str(c, "nsid")) ? c : m;
                }
                if (m == null) {
                    return envelope(14203, null);
                }
                u.sharedMsgs.remove(m);
                User owner = mUsers.get(str(m, "owner"));
                String from = norm(b64(str(m, "serverpath")));
                if ("201".equals(str(p, "actiontype")) && owner != null && owner.files.containsKey(from)) {
                    String to = norm("/" + name(from));
                    for (Node n : new ArrayList<Node>(owner.files.values())) {
                        if (n.path.equals(from) || n.path.startsWith(from + "/")) {
                            Node c = addNode(u, to + n.path.substring(from.length()), n.type, null);
                            c.gcid = n.gcid;
                            c.djangoId = n.djangoId;
                            c.length = n.length;
                        }
                    }
                    u.files.get(to).shareId = nsid;
                }
                return envelope(0, new JsonObject());
            }
            case "createShareGroup": { // an invitation for each receiver this server keeps
                String spath = norm(b64(str(p, "spath")));
                if (!u.files.containsKey(spath)) {
                    return envelope(10403, null);
                }
                String nsid = String.valueOf(mIds.incrementAndGet());
                int sent = 0;
                for (JsonElement e : p.getAsJsonArray("userlist")) {
                    User to = mUsers.get(e.getAsString());
                    if (to != null && to != u) {
                        JsonObject m = new JsonObject();
                        m.addProperty("nsid", nsid);
                        m.addProperty("serverpath", str(p, "spath"));
                        m.addProperty("invitename", Base64.getEncoder().encodeToString(u.name.getBytes(StandardCharsets.UTF_8)));
                        m.addProperty("createtime", System.currentTimeMillis() / 1000);
                        m.addProperty("owner", u.name);
                        to.sharedMsgs.add(m);
                        sent++;
                    }
                }
                if (sent == 0) {
                    return envelope(10203, null);
                }
                u.files.get(spath).shareId = nsid;
                JsonObject d = new JsonObject();
                d.addProperty("nsid", nsid);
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
            case "getInviteState": { // whether the user has invited anyone by e-mail (/share/)
                JsonObject d = new JsonObject();
                d.addProperty("state", u.invited ? 1 : 0);
                return envelope(0, d);
            }
            case "addDeviceToken":
            case "delDeviceToken":
                if ("addDeviceToken".equals(action)) {
                    u.deviceTokens.add(str(p, "token"));
                } else if (!u.deviceTokens.remove(str(p, "token"))) {
                    return envelope(10001, null);
                }
                return envelope(0, new JsonObject());
            case "setPhotoPath":
                u.photoPath = b64(str(p, "path"));
                return envelope(0, new JsonObject());
            case "getPhotoInfo": {
                JsonObject d = new JsonObject();
                d.addProperty("bOnlyPath", p.has("bOnlyPath") ? p.get("bOnlyPath").getAsInt() : 0);
                d.addProperty("path", Base64.getEncoder().encodeToString(u.photoPath.getBytes(StandardCharsets.UTF_8)));
                return envelope(0, d);
            }
            case "getconfig":
                return envelope(0, u.config);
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
        // download hosts (the app cuts each at "/gcid2?" for the e-mail invitation's dlhost)
        JsonArray dl = new JsonArray();
        dl.add(baseUrl() + "/gcid2?");
        d.add("dlList", dl);
        // 3: a linked outside account waits to be merged (MergeAccountForTaobao lists it, accessType 2)
        d.addProperty("optCode", u.linked == null ? 0 : 3);
        JsonArray members = new JsonArray();
        for (User m : u.linked == null ? new User[] {u} : new User[] {u, mUsers.get(u.linked)}) {
            JsonObject member = new JsonObject();
            member.addProperty("havanaId", String.valueOf(m.memberId));
            member.addProperty("accessType", m == u ? "1" : "2");
            member.addProperty("email", m.name);
            members.add(member);
        }
        d.add("memberList", members);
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
            return envelope(str(p, "sid") == null ? 10304 : 10302, null);
        }
        String base = norm(b64(str(p, "basePath")));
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
            if (n.path.equals("/") || !(base.equals("/") || n.path.startsWith(base + "/"))) {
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
            o.addProperty("errorcode", 10302);
            o.addProperty("errormsg", "not logged in");
        } else if ("cancel".equals(q.get("m"))) { // close the link: it is deleted
            String[] link = mShareLinks.get(q.get("shareKey"));
            boolean mine = link != null && link[0].equals(u.name);
            if (mine) {
                mShareLinks.remove(q.get("shareKey"));
            }
            o.addProperty("ret", String.valueOf(mine));
        } else {
            String key = null; // a file keeps its link until it is closed
            for (Map.Entry<String, String[]> e : mShareLinks.entrySet()) {
                key = e.getValue()[0].equals(u.name) && e.getValue()[1].equals(q.get("filePath")) ? e.getKey() : key;
            }
            if (key == null) {
                key = Long.toString(mIds.incrementAndGet(), 36);
                mShareLinks.put(key, new String[] {u.name, q.get("filePath"), q.get("gcid")});
            }
            // 2: usable; flat for the library's FileLinkResponseParser, "ret"/"res" for the legacy client
            JsonObject link = new JsonObject();
            link.addProperty("status", "2");
            link.addProperty("shareKey", key);
            link.addProperty("shareUrl", baseUrl() + "/s/" + key);
            o = link.deepCopy();
            o.addProperty("ret", "true");
            o.add("res", link);
        }
        sendJson(ex, o);
    }

    /** The SMS service: act=send makes a registration code (printed here, no SMS is sent), act=check tests it. */
    private synchronized void sms(HttpExchange ex, Map<String, String> q) throws IOException {
        String phone = String.valueOf(q.get("phone"));
        JsonObject o = new JsonObject();
        if ("send".equals(q.get("act"))) {
            String code = String.format("%06d", new java.security.SecureRandom().nextInt(1000000));
            mSmsCodes.put(phone, code);
            System.out.println("NornevikServer: SMS code for " + phone + ": " + code);
            o.addProperty("status", 0);
        } else { // 3: wrong code
            o.addProperty("status", mSmsCodes.containsKey(phone) && mSmsCodes.get(phone).equals(q.get("code")) ? 0 : 3);
        }
        sendJson(ex, o);
    }

    /** /share/: a file shared by e-mail; ret 10000 when sent for a signed-in user (no mail leaves here). */
    private synchronized void shareInvite(HttpExchange ex, Map<String, String> form) throws IOException {
        User u = bySession(form.get("uid"), form.get("sid"));
        JsonObject o = new JsonObject();
        if (u == null || form.get("maillist") == null || form.get("maillist").isEmpty()) {
            o.addProperty("ret", u == null ? 10302 : 10001);
        } else {
            u.invited = true;
            System.out.println("NornevikServer: " + u.name + " shares " + form.get("filename") + " with " + form.get("maillist"));
            o.addProperty("ret", 10000);
        }
        sendJson(ex, o);
    }

    /**
     * /oauth2/register, the sign-up page's side of the sign-in service: a new account (username,
     * password) is made and signed in, answered with its tokens as /oauth2/token gives them; a
     * name already registered is refused.
     */
    private synchronized void register(HttpExchange ex, Map<String, String> form) throws IOException {
        String name = form.get("username");
        if (name == null || name.isEmpty() || form.get("password") == null || mUsers.containsKey(name)) {
            JsonObject o = new JsonObject();
            o.addProperty("error", "invalid_request");
            o.addProperty("error_code", 40001);
            o.addProperty("error_description", name != null && mUsers.containsKey(name)
                    ? "This account already exists. Please sign in." : "username and password are needed");
            sendJson(ex, o);
            return;
        }
        addUser(name, form.get("password"));
        oauth(ex, form);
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
            if (c == null) { // 40003: the account does not exist (the app's USER_NOT_EXIST)
                o.addProperty("error", "invalid_grant");
                o.addProperty("error_code", 40003);
                o.addProperty("error_description", "This account does not exist. Please register first.");
                sendJson(ex, o); // errors too come with 200: the app reads error_code only from those
                return;
            }
        }
        if (u == null) {
            o.addProperty("error", "invalid_grant");
            o.addProperty("error_code", 10002);
            o.addProperty("error_description", "wrong user name or password");
            sendJson(ex, o);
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

    /** Stored files whose video transcoding task was committed (done at once here). */
    private final java.util.Set<String> mTranscoded = new java.util.HashSet<String>();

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
            } else if (path.equals("/rest/1.0/stream/commit")) {
                Blob b = "nornevik".equals(parts.get("source")) ? findBlob(null, (String) parts.get("fileIds"))
                        : findBlob((String) parts.get("fileIds"), null);
                if (b == null) {
                    sendDjangoError(ex, 404, 400);
                    return;
                }
                mTranscoded.add(b.id);
                JsonObject o = djangoOk(null);
                o.addProperty("data", b.id); // the converted content keeps the stored file's id
                sendJson(ex, o);
            } else if (path.startsWith("/rest/1.0/stream")) {
                Blob b = findBlob(q.get("fileIds"), null);
                if (b == null || b.bytes == null) {
                    sendDjangoError(ex, 404, 400);
                } else if (path.equals("/rest/1.0/stream/view")) { // a document's preview: its bytes, typed by its name
                    String type = java.net.URLConnection.guessContentTypeFromName(q.get("fileName"));
                    ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream"
                            : type.startsWith("text/") ? type + "; charset=utf-8" : type);
                    ex.sendResponseHeaders(200, b.bytes.length);
                    try (OutputStream os = ex.getResponseBody()) {
                        os.write(b.bytes);
                    }
                } else if (!"mts".equals(q.get("biz"))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("result", true);
                    o.addProperty("value", baseUrl() + "/rest/1.0/stream/view?fileIds=" + b.id + "&fileName="
                            + java.net.URLEncoder.encode(String.valueOf(q.get("fileName")), StandardCharsets.UTF_8));
                    sendJson(ex, o);
                } else if (mTranscoded.contains(b.id)) { // the video's preview URLs, one a line
                    sendText(ex, 200, "text/plain", baseUrl() + "/rest/1.0/file?fileIds=" + b.id + "\n");
                } else {
                    sendDjangoError(ex, 404, 524); // not transcoded yet: the app commits a task
                }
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
        if (!u.files.containsKey(parent(path))) { // a file put into a missing folder makes the folder
            addNode(u, parent(path), 1, null);
        }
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
