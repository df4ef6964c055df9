// Stand-in for the app's backend: REST endpoints, upload URL and files in memory, seeded from stubs/backend/seed.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class Backend {
    public static final int PORT = 18080, WS_PORT = 18081;
    public static final String BASE = "http://127.0.0.1:" + PORT;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final Set<String> VIDEO = new LinkedHashSet<>(Arrays.asList("mp4", "3gp", "mov", "mkv", "webm"));

    public final Map<String, Account> accounts = new LinkedHashMap<>(); // by email
    public final Map<Integer, Account> byId = new HashMap<>();
    public final Map<String, Device> devices = new HashMap<>(); // by uuid
    public final Map<String, Client> clients = new HashMap<>(); // phones, by uuid
    final Map<String, Session> sessions = new HashMap<>(); // by cookie token
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, Upload> uploads = new HashMap<>();
    final Map<String, List<Map<String, String>>> pushes = new HashMap<>();
    final Map<String, Route> routes = new HashMap<>();
    public final Map<String, com.sun.net.httpserver.Headers> headers = new java.util.concurrent.ConcurrentHashMap<>(); // of the last request, by path
    int nextId = 1;
    HttpServer http;
    ExecutorService pool;
    Signal signal;

    public static class Account {
        public int id;
        public String email, password, name, avatar, mainDevice;
        public List<Device> devices = new ArrayList<>();
        public Set<Integer> friends = new LinkedHashSet<>();
        public Map<Integer, String> aliases = new HashMap<>(); // friend id -> name given here
        public List<Photo> photos = new ArrayList<>();
        public List<Album> albums = new ArrayList<>();
        public String[] playing; // load_by, id of the list last played
    }

    public static class Device {
        public String uuid, name, model, avatar, playing;
        public int account;
    }

    public static class Client {
        public String uuid, type, name, token;
        public int account;
    }

    public static class Photo {
        public int id, angle;
        public String uuid, suffix, url;
        public boolean favorite;
        transient boolean deleted;
        transient Set<Integer> albums = new LinkedHashSet<>();
        public transient Map<String, String> query; // the values it was uploaded with
    }

    public static class Album {
        public int id;
        public String name;
    }

    static class Session {
        String token, client;
        int account;
    }

    static class Upload {
        int account;
        String client;
        List<Photo> photos = new ArrayList<>();
    }

    interface Route {
        Object run(Req r) throws Exception;
    }

    static class Fail extends RuntimeException {
        final String code;
        final int http;

        Fail(String code, String message) {
            this(code, message, 200);
        }

        Fail(String code, String message, int http) {
            super(message);
            this.code = code;
            this.http = http;
        }
    }

    static class Req {
        HttpExchange ex;
        Map<String, String> query = new HashMap<>();
        JsonObject body = new JsonObject();
        byte[] raw;
        Session session;
        Account acc;
    }

    public static Backend start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        Backend b = new Backend();
        b.seed(new String(Files.readAllBytes(Paths.get(System.getProperty("backend.seed", "stubs/backend/seed.json"))), StandardCharsets.UTF_8));
        b.routes();
        b.signal = new Signal(b);
        b.signal.routes();
        b.http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        b.http.createContext("/", b::handle);
        b.pool = Executors.newFixedThreadPool(4);
        b.http.setExecutor(b.pool);
        b.http.start();
        b.signal.begin();
        return b;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        signal.end();
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend on " + BASE + " and ws://127.0.0.1:" + WS_PORT + "/");
        Thread.currentThread().join();
    }

    /** The pushes queued for a client token since the last call, each a data map whose "default" holds a JSON string. */
    public synchronized List<Map<String, String>> takePushes(String token) {
        List<Map<String, String>> list = pushes.remove(token);
        return list == null ? new ArrayList<Map<String, String>>() : list;
    }

    /** Ends every session of the account, as a server-side expiry would. */
    public synchronized void expireSessions(String email) {
        sessions.values().removeIf(s -> s.account == accounts.get(email).id);
    }

    public synchronized Account account(String email) {
        return accounts.get(email);
    }

    /** Whether the client has its signalling websocket open. */
    public synchronized boolean online(String client) {
        return signal.sockets.containsKey(client);
    }

    // ---- seed ----

    void seed(String json) {
        for (JsonElement e : new JsonParser().parse(json).getAsJsonObject().getAsJsonArray("accounts")) {
            JsonObject o = e.getAsJsonObject();
            Account a = GSON.fromJson(o, Account.class);
            accounts.put(a.email, a);
            byId.put(a.id, a);
            files.put("avatar/a" + a.id + ".png", png(a.avatar, 64, 64));
            for (Device d : a.devices) {
                d.account = a.id;
                devices.put(d.uuid, d);
                files.put("avatar/d" + d.uuid + ".png", png(d.avatar, 64, 64));
            }
            JsonArray pictures = o.getAsJsonArray("pictures");
            for (int i = 0; pictures != null && i < pictures.size(); i++) {
                JsonObject p = pictures.get(i).getAsJsonObject();
                Photo photo = newPhoto(a, png(s(p, "color"), 96, 72), "png");
                photo.favorite = p.has("favorite") && p.get("favorite").getAsBoolean();
                photo.angle = num(p, "angle");
                for (JsonElement name : p.has("albums") ? p.getAsJsonArray("albums") : new JsonArray()) {
                    Album album = null;
                    for (Album al : a.albums) if (al.name.equals(name.getAsString())) album = al;
                    if (album == null) album = newAlbum(a, name.getAsString());
                    photo.albums.add(album.id);
                }
            }
        }
        for (Account a : accounts.values()) for (int f : a.friends) byId.get(f).friends.add(a.id);
    }

    public static byte[] png(String color, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.decode(color == null ? "#9E9E9E" : color));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return out.toByteArray();
    }

    static byte[] thumbnail(byte[] data, String suffix) {
        try {
            BufferedImage src = VIDEO.contains(suffix) ? null : ImageIO.read(new ByteArrayInputStream(data));
            if (src == null) return png("#607D8B", 250, 250);
            double k = Math.min(1, 250.0 / Math.max(src.getWidth(), src.getHeight()));
            int w = Math.max(1, (int) (src.getWidth() * k)), h = Math.max(1, (int) (src.getHeight() * k));
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.drawImage(src, 0, 0, w, h, null);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            return png("#607D8B", 250, 250);
        }
    }

    public Photo newPhoto(Account a, byte[] data, String suffix) {
        Photo p = new Photo();
        p.id = nextId++;
        p.uuid = md5(data);
        p.suffix = suffix;
        String key = "photo/" + p.id + "." + suffix;
        p.url = BASE + "/files/" + key + "?kind=photo";
        files.put(key, data);
        files.put("thumb/" + key, thumbnail(data, suffix));
        a.photos.add(p);
        return p;
    }

    Album newAlbum(Account a, String name) {
        Album al = new Album();
        al.id = nextId++;
        al.name = name;
        a.albums.add(al);
        return al;
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // ---- http ----

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        headers.put(path, ex.getRequestHeaders());
        try {
            Req r = new Req();
            r.ex = ex;
            r.raw = readAll(ex.getRequestBody());
            parseForm(ex.getRequestURI().getRawQuery(), r.query);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.contains("json") && r.raw.length > 0) {
                JsonElement e = new JsonParser().parse(new String(r.raw, StandardCharsets.UTF_8));
                if (e.isJsonObject()) r.body = e.getAsJsonObject();
            } else if (type.contains("x-www-form-urlencoded")) {
                Map<String, String> form = new HashMap<>();
                parseForm(new String(r.raw, StandardCharsets.UTF_8), form);
                for (Map.Entry<String, String> f : form.entrySet()) r.body.addProperty(f.getKey(), f.getValue());
            }
            if (path.startsWith("files/")) {
                serveFile(ex, path.substring(6), r.query);
                return;
            }
            Route route = routes.get(path);
            Object reply;
            int status = 200;
            synchronized (this) {
                try {
                    if (route == null) throw new Fail("404", "no such endpoint", 404);
                    if (path.contains("/rest/session/")) {
                        r.session = sessions.get(cookie(ex.getRequestHeaders().getFirst("Cookie")));
                        // the multipart upload is judged by its HTTP status: a refused session is a 401 there
                        if (r.session == null) throw new Fail("401", "session invalid", path.endsWith("/upload/photo") ? 401 : 200);
                        r.acc = byId.get(r.session.account);
                    }
                    reply = route.run(r);
                } catch (Fail f) {
                    reply = reply(f.code, f.getMessage());
                    status = f.http;
                }
            }
            String json = GSON.toJson(reply);
            System.out.println("[backend] " + ex.getRequestMethod() + " /" + path + " -> " + status + " " + (json.length() > 300 ? json.substring(0, 300) + "..." : json));
            send(ex, status, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(reply("500", String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        }
    }

    synchronized void serveFile(HttpExchange ex, String key, Map<String, String> query) throws IOException {
        byte[] data = "thumbnail".equals(query.get("kind")) && files.containsKey("thumb/" + key) ? files.get("thumb/" + key) : files.get(key);
        if (data == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String ext = key.substring(key.lastIndexOf('.') + 1).toLowerCase();
        String type = "thumbnail".equals(query.get("kind")) ? "image/png" : VIDEO.contains(ext) ? "video/" + ext
                : "jpg".equals(ext) ? "image/jpeg" : "image/" + ext;
        send(ex, 200, type, data);
    }

    static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            into.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    static String cookie(String header) {
        if (header == null) return null;
        for (String c : header.split(";")) {
            c = c.trim();
            if (c.startsWith("session=")) return c.substring(8);
        }
        return null;
    }

    static Map<String, Object> reply(String code, String message, Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(Object... kv) {
        return reply("200", "ok", kv);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject o, String k) {
        String v = s(o, k);
        return v == null || v.isEmpty() ? 0 : (int) Double.parseDouble(v);
    }

    static List<Integer> ids(String csv) {
        List<Integer> list = new ArrayList<>();
        for (String x : csv == null ? new String[0] : csv.split(",")) if (!x.trim().isEmpty()) list.add(Integer.parseInt(x.trim()));
        return list;
    }

    String avatarUrl(Account a) {
        return BASE + "/files/avatar/a" + a.id + ".png?kind=avatar";
    }

    String avatarUrl(Device d) {
        return BASE + "/files/avatar/d" + d.uuid + ".png?kind=avatar";
    }

    String thumbUrl(Photo p) {
        return p.url.replace("kind=photo", "kind=thumbnail");
    }

    void push(String clientUuid, Map<String, Object> payload) {
        Client c = clients.get(clientUuid);
        if (c == null || c.token == null || c.token.isEmpty()) return;
        Map<String, String> data = new HashMap<>();
        data.put("default", GSON.toJson(payload));
        pushes.computeIfAbsent(c.token, k -> new ArrayList<>()).add(data);
        System.out.println("[backend] push to " + c.token + ": " + data.get("default"));
    }

    // ---- routes ----

    void routes() {
        routes.put("user/rest/account/login", this::login);
        routes.put("user/rest/session/account/checkusedevice", r -> ok("models", models(r.acc)));
        routes.put("user/rest/session/account/set_client_token", r -> {
            String token = s(r.body, "token");
            if (token == null || token.isEmpty()) throw new Fail("400", "token is empty");
            for (Client c : clients.values()) if (token.equals(c.token)) c.token = null;
            clients.get(r.session.client).token = token;
            return ok();
        });
        routes.put("user/rest/session/account/logout", r -> {
            sessions.remove(r.session.token);
            clients.remove(r.session.client);
            return ok();
        });
        routes.put("user/rest/session/account/client_name_set", r -> {
            String name = s(r.body, "name");
            if (name == null || name.trim().isEmpty()) throw new Fail("400", "name is empty");
            clients.get(r.session.client).name = name.trim();
            return reply("200", "device name set to " + name.trim());
        });
        routes.put("photo/rest/session/photo/index_app", this::index);
        routes.put("photo/rest/session/photo/index_app_item", r -> ok("items", items(r.acc, s(r.body, "loadby"))));
        routes.put("photo/rest/session/photo/load", r -> {
            List<Photo> list = select(r.acc, s(r.body, "load_by"), num(r.body, "id"));
            int max = num(r.body, "max_id"), limit = num(r.body, "limit");
            List<Photo> page = new ArrayList<>();
            for (Photo p : list) if ((max <= 0 || p.id < max) && (limit <= 0 || page.size() < limit)) page.add(p);
            return ok("photos", page);
        });
        routes.put("photo/rest/session/photo/group", r -> {
            List<Integer> groups = ids(s(r.body, "groups"));
            groups.remove(Integer.valueOf(0)); // the "all" entry (id 0) offered by the move sheet is no album
            int from = num(r.body, "remove_from");
            for (int g : groups) album(r.acc, g);
            for (int id : ids(s(r.body, "ids"))) {
                Photo p = photo(r.acc, id);
                p.albums.addAll(groups);
                if (from > 0 && !groups.contains(from)) p.albums.remove(from);
            }
            List<Object> list = new ArrayList<>();
            for (Album al : r.acc.albums) list.add(index(al.id, al.name, select(r.acc, "group", al.id)));
            return ok("groups", list);
        });
        routes.put("photo/rest/session/photo/recycle", r -> {
            boolean restore = num(r.body, "recovery") == 1;
            for (int id : ids(s(r.body, "ids"))) photo(r.acc, id).deleted = !restore;
            return ok();
        });
        routes.put("photo/rest/session/photo/rotating", r -> {
            photo(r.acc, num(r.body, "id")).angle = ((num(r.body, "angle") % 360) + 360) % 360;
            return ok();
        });
        routes.put("photo/rest/session/photo/favorite", r -> {
            for (int id : ids(s(r.body, "ids"))) photo(r.acc, id).favorite = num(r.body, "favorite") == 1;
            return ok();
        });
        routes.put("photo/rest/session/photo/play", r -> {
            String loadBy = s(r.body, "load_by");
            int id = num(r.body, "id");
            select(r.acc, loadBy, id);
            List<Device> chosen = new ArrayList<>();
            for (String uuid : String.valueOf(s(r.body, "clients")).split(",")) {
                Device d = devices.get(uuid.trim());
                if (d == null || d.account != r.acc.id) throw new Fail("400", "unknown device " + uuid);
                chosen.add(d);
            }
            for (Device d : chosen) d.playing = loadBy + ":" + id;
            r.acc.playing = new String[]{loadBy, String.valueOf(id)};
            return reply("200", "playing on " + chosen.size() + " device(s)");
        });
        routes.put("photo/rest/session/group/add", r -> {
            String name = s(r.body, "name");
            if (name == null || name.trim().isEmpty()) throw new Fail("400", "album name is empty");
            Album al = newAlbum(r.acc, name.trim());
            return ok("group", item(r.acc, al));
        });
        routes.put("photo/rest/session/group/renames", r -> {
            for (JsonElement e : new JsonParser().parse(String.valueOf(s(r.body, "content"))).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                album(r.acc, num(o, "id")).name = String.valueOf(s(o, "name"));
            }
            return ok();
        });
        routes.put("photo/rest/session/group/remove", r -> {
            for (int id : ids(s(r.body, "ids"))) {
                r.acc.albums.remove(album(r.acc, id));
                for (Photo p : r.acc.photos) p.albums.remove(id);
            }
            return ok();
        });
        routes.put("photo/rest/session/upload/start", r -> {
            Upload u = new Upload();
            u.account = r.acc.id;
            u.client = r.session.client;
            String sequence = UUID.randomUUID().toString();
            uploads.put(sequence, u);
            return ok("sequence", sequence);
        });
        routes.put("photo/rest/session/upload/photo", this::upload);
        routes.put("photo/rest/session/upload/end", r -> {
            String sequence = s(r.body, "sequence");
            Upload u = uploads.get(sequence);
            if (u == null || u.account != r.acc.id) throw new Fail("404", "unknown upload sequence");
            if (!u.photos.isEmpty()) {
                String who = clients.containsKey(u.client) && clients.get(u.client).name != null ? clients.get(u.client).name : r.acc.name;
                String title = who + " uploaded " + u.photos.size() + (u.photos.size() == 1 ? " new photo" : " new photos");
                String data = GSON.toJson(map("sequence", sequence, "items", u.photos));
                for (Client c : clients.values())
                    if (c.account == r.acc.id && !c.uuid.equals(u.client))
                        push(c.uuid, map("type", "new_upload", "id", sequence, "title", title, "data", data, "time", String.valueOf(System.currentTimeMillis())));
                u.photos = new ArrayList<>();
            }
            return ok();
        });
    }

    Object login(Req r) {
        String email = s(r.body, "email"), password = s(r.body, "password");
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) throw new Fail("400", "email and password are required");
        Account a = accounts.get(email.trim());
        if (a == null || !a.password.equals(password)) throw new Fail("403", "wrong email or password");
        String uuid = s(r.body, "uuid");
        if (uuid == null || uuid.isEmpty()) uuid = UUID.randomUUID().toString();
        Client c = clients.containsKey(uuid) ? clients.get(uuid) : new Client();
        c.uuid = uuid;
        c.account = a.id;
        c.type = "Ios".equals(s(r.body, "type")) ? "Ios" : "Android";
        if (c.name == null) c.name = s(r.body, "model") != null ? s(r.body, "model") : a.name + "'s phone";
        if (s(r.body, "token") != null && !s(r.body, "token").isEmpty()) c.token = s(r.body, "token");
        clients.put(uuid, c);
        Session session = new Session();
        session.token = UUID.randomUUID().toString().replace("-", "");
        session.account = a.id;
        session.client = uuid;
        sessions.put(session.token, session);
        r.ex.getResponseHeaders().add("Set-Cookie", "session=" + session.token + "; Path=/");
        String avatar = avatarUrl(a);
        return ok("id", String.valueOf(a.id), "xid", "x" + a.id, "token", session.token, "client", uuid, "name", a.name,
                "inbox", a.email, "avatar", avatar, "account_avatar", avatar, "account_name", a.name,
                "sign", md5(("sign" + a.id).getBytes(StandardCharsets.UTF_8)), "sse", "", "models", models(a));
    }

    List<Object> models(Account a) {
        List<Object> list = new ArrayList<>();
        for (Device d : a.devices) list.add(map("name", d.name, "model", d.model, "client", d.uuid));
        return list;
    }

    Object upload(Req r) {
        String type = r.ex.getRequestHeaders().getFirst("Content-Type");
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(type));
        if (!bm.find()) throw new Fail("400", "multipart body expected", 400);
        String body = new String(r.raw, StandardCharsets.ISO_8859_1), delim = "--" + bm.group(1);
        byte[] data = null;
        String fileName = null;
        for (int i = body.indexOf(delim); i >= 0; ) {
            int h = body.indexOf("\r\n\r\n", i), end = h < 0 ? -1 : body.indexOf("\r\n" + delim, h + 4);
            if (end < 0) break;
            String head = body.substring(i, h);
            if (head.contains("name=\"photo\"")) {
                data = body.substring(h + 4, end).getBytes(StandardCharsets.ISO_8859_1);
                Matcher fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                fileName = fm.find() ? fm.group(1) : null;
            }
            i = end + 2;
        }
        if (data == null) throw new Fail("400", "no photo part", 400);
        if ("account_avatar".equals(r.query.get("kind"))) {
            files.put("avatar/a" + r.acc.id + ".png", data);
            return ok("avatar", avatarUrl(r.acc));
        }
        String md5 = md5(data);
        for (Photo p : r.acc.photos) if (!p.deleted && p.uuid.equals(md5)) throw new Fail("409", "file already uploaded", 409);
        String name = r.query.containsKey("name") ? r.query.get("name") : String.valueOf(fileName);
        String suffix = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "jpg";
        Photo p = newPhoto(r.acc, data, suffix);
        Upload u = uploads.get(r.query.get("sequence"));
        p.query = r.query;
        if (u != null && u.account == r.acc.id) u.photos.add(p);
        return ok("id", p.id, "url", p.url);
    }

    Photo photo(Account a, int id) {
        for (Photo p : a.photos) if (p.id == id && !p.deleted) return p;
        throw new Fail("404", "no such photo " + id);
    }

    Album album(Account a, int id) {
        for (Album al : a.albums) if (al.id == id) return al;
        throw new Fail("404", "no such album " + id);
    }

    /** The photos of a list, newest first: all, video, favorite, group (album id), friend (friend id, 0 for all friends), play (the list last played). */
    List<Photo> select(Account a, String loadBy, int id) {
        List<Photo> out = new ArrayList<>();
        if ("play".equals(loadBy)) return a.playing == null ? out : select(a, a.playing[0], Integer.parseInt(a.playing[1]));
        if ("group".equals(loadBy)) album(a, id);
        List<Photo> from = a.photos;
        if ("friend".equals(loadBy)) {
            if (id != 0 && !a.friends.contains(id)) throw new Fail("404", "no such friend " + id);
            from = new ArrayList<>();
            for (int f : a.friends) if (id == 0 || id == f) from.addAll(byId.get(f).photos);
        } else if (!Arrays.asList("all", "video", "favorite", "group").contains(loadBy)) {
            throw new Fail("400", "unknown load_by " + loadBy);
        }
        for (Photo p : from) {
            if (p.deleted || "video".equals(loadBy) && !VIDEO.contains(p.suffix) || "favorite".equals(loadBy) && !p.favorite
                    || "group".equals(loadBy) && !p.albums.contains(id)) continue;
            out.add(p);
        }
        out.sort((x, y) -> y.id - x.id);
        return out;
    }

    Map<String, Object> index(int id, String name, List<Photo> list) {
        List<String> urls = new ArrayList<>();
        for (Photo p : list) if (urls.size() < 4) urls.add(thumbUrl(p));
        return map("id", id, "name", name, "num", list.size(), "photos", urls, "angle", list.isEmpty() ? 0 : list.get(0).angle);
    }

    Object index(Req r) {
        Account a = r.acc;
        List<String> covers = new ArrayList<>(), faces = new ArrayList<>();
        for (Album al : a.albums) {
            List<Photo> l = select(a, "group", al.id);
            if (!l.isEmpty() && covers.size() < 4) covers.add(thumbUrl(l.get(0)));
        }
        for (int f : a.friends) if (faces.size() < 4) faces.add(avatarUrl(byId.get(f)));
        return ok("all", index(0, "All Photos", select(a, "all", 0)), "video", index(0, "Videos", select(a, "video", 0)),
                "favorite", index(0, "My Favorite", select(a, "favorite", 0)),
                "group", map("id", 0, "name", "Albums", "num", a.albums.size(), "photos", covers, "angle", 0),
                "friend", map("id", 0, "name", "Friends", "num", a.friends.size(), "photos", faces, "angle", 0));
    }

    Map<String, Object> item(Account a, Album al) {
        List<Photo> l = select(a, "group", al.id);
        return map("id", al.id, "name", al.name, "num", l.size(), "photo", l.isEmpty() ? null : thumbUrl(l.get(0)), "angle", l.isEmpty() ? 0 : l.get(0).angle);
    }

    /** The entries of a category: albums for "group", friends for "friend". */
    List<Object> items(Account a, String loadBy) {
        List<Object> list = new ArrayList<>();
        if ("group".equals(loadBy)) {
            for (Album al : a.albums) list.add(item(a, al));
        } else if ("friend".equals(loadBy)) {
            for (int f : a.friends) {
                List<Photo> l = select(a, "friend", f);
                list.add(map("id", f, "name", a.aliases.containsKey(f) ? a.aliases.get(f) : byId.get(f).name, "num", l.size(),
                        "photo", l.isEmpty() ? avatarUrl(byId.get(f)) : thumbUrl(l.get(0)), "angle", l.isEmpty() ? 0 : l.get(0).angle));
            }
        } else {
            throw new Fail("400", "unknown loadby " + loadBy);
        }
        return list;
    }
}
