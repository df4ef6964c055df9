// Stand-in for the backend's call service: the signalling websocket, call records and the call/user REST endpoints.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.Backend.Account;
import backend.Backend.Client;
import backend.Backend.Device;
import backend.Backend.Fail;

import static backend.Backend.GSON;
import static backend.Backend.map;
import static backend.Backend.num;
import static backend.Backend.ok;
import static backend.Backend.s;

class Signal extends WebSocketServer {
    static final long RING_MS = 60000;
    final Backend b;
    final Map<String, WebSocket> sockets = new HashMap<>(); // by client uuid
    final Map<String, Call> calls = new LinkedHashMap<>(); // by sequence
    final Map<String, String[]> notices = new HashMap<>(); // id -> client uuid, notice json
    final CountDownLatch started = new CountDownLatch(1);

    static class Call {
        int id, callType;
        String sequence, caller, callee, status;
        long timeCall, timeStart, timeEnd;
        boolean read;
        List<String> pending = new ArrayList<>(); // signals waiting for the callee's socket
    }

    Signal(Backend b) {
        super(new InetSocketAddress("127.0.0.1", Backend.WS_PORT));
        this.b = b;
        setReuseAddr(true);
    }

    void begin() throws InterruptedException {
        start();
        started.await(10, TimeUnit.SECONDS);
    }

    void end() {
        try {
            stop(1000);
        } catch (InterruptedException ignored) {
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake hs) {
        String uuid = hs.getFieldValue("uuid");
        synchronized (b) {
            Backend.Session session = b.sessions.get(Backend.cookie(hs.getFieldValue("cookie")));
            if (session == null || !uuid.equals(session.client)) {
                conn.close(1008, "session invalid");
                return;
            }
            conn.setAttachment(uuid);
            sockets.put(uuid, conn);
        }
        System.out.println("[backend] ws open " + uuid);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        synchronized (b) {
            String uuid = conn.getAttachment();
            if (uuid != null && sockets.get(uuid) == conn) sockets.remove(uuid);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        System.out.println("[backend] ws " + conn.getAttachment() + " <- " + text);
        JsonObject msg = new JsonParser().parse(text).getAsJsonObject();
        String type = s(msg, "type"), from = conn.getAttachment();
        JsonObject data = msg.has("data") && msg.get("data").isJsonObject() ? msg.getAsJsonObject("data") : new JsonObject();
        synchronized (b) {
            Object reply;
            try {
                if ("call_signal".equals(type)) {
                    signal(from, data);
                    return;
                }
                if ("call_ices".equals(type)) reply = ices(from, data);
                else if ("call_check".equals(type)) reply = check(from, data);
                else throw new Fail("400", "unknown type " + type);
            } catch (Fail f) {
                reply = map("status", Integer.parseInt(f.code), "message", f.getMessage());
            }
            conn.send(GSON.toJson(map("type", type, "data", reply)));
            Call call = calls.get(s(data, "sequence"));
            if ("call_check".equals(type) && call != null && from.equals(call.callee) && !timedOut(call)) {
                for (String m : call.pending) conn.send(m);
                call.pending.clear();
            }
        }
    }

    boolean timedOut(Call c) {
        return c.timeEnd > 0 || c.timeStart == 0 && System.currentTimeMillis() - c.timeCall > RING_MS;
    }

    /** A new call: the callee's client, a new sequence and the ICE servers. */
    Map<String, Object> ices(String from, JsonObject d) {
        if (!b.clients.containsKey(from)) throw new Fail("401", "session invalid");
        Account me = b.byId.get(b.clients.get(from).account);
        String to = s(d, "client");
        if ("Friend".equals(s(d, "type"))) {
            int f = num(d, "account"), best = -1;
            if (!me.friends.contains(f)) throw new Fail("404", "not a friend");
            to = null;
            for (Client c : b.clients.values()) {
                int score = sockets.containsKey(c.uuid) ? 2 : c.token != null ? 1 : 0;
                if (c.account == f && score > best) {
                    best = score;
                    to = c.uuid;
                }
            }
            if (to == null) throw new Fail("404", b.byId.get(f).name + " is not online");
        } else if (owner(to) == null || owner(to) != me.id && !me.friends.contains(owner(to))) {
            throw new Fail("404", "contact not found");
        }
        if (to.equals(from)) throw new Fail("400", "cannot call yourself");
        Call c = new Call();
        c.id = b.nextId++;
        c.sequence = UUID.randomUUID().toString();
        c.caller = from;
        c.callee = to;
        c.timeCall = System.currentTimeMillis();
        calls.put(c.sequence, c);
        List<Object> servers = new ArrayList<>();
        servers.add(map("uri", "stun:127.0.0.1:3478", "urls", new String[]{"stun:127.0.0.1:3478"}, "username", "", "password", ""));
        return map("status", 200, "message", "ok", "sequence", c.sequence, "client", to, "items", servers);
    }

    Map<String, Object> check(String from, JsonObject d) {
        Call c = calls.get(s(d, "sequence"));
        if (c == null || !from.equals(c.callee)) throw new Fail("404", "no such call");
        return map("status", 200, "message", "ok", "timeout", timedOut(c));
    }

    /** Relays a signal to the peer: over its socket, else an offer as a NewCall push (kept for its socket) and an action as a call notice push. */
    void signal(String from, JsonObject req) {
        Call c = calls.get(s(req, "sequence"));
        String to = s(req, "client"), type = s(req, "type"), action = s(req, "action");
        if (c == null || !(from.equals(c.caller) && to.equals(c.callee) || from.equals(c.callee) && to.equals(c.caller))) {
            System.out.println("[backend] signal dropped, no such call: " + req);
            return;
        }
        long now = System.currentTimeMillis();
        JsonElement data = req.get("data");
        boolean offer = "Sdp".equals(type) && from.equals(c.caller);
        if (offer) c.callType = num(req, "call_type");
        if ("Sdp".equals(type) && "accepted".equals(action) && c.timeStart == 0) c.timeStart = now;
        if ("ClientAction".equals(type) && c.timeEnd == 0) {
            c.timeEnd = now;
            c.status = action;
        }
        String msg = GSON.toJson(map("type", type, "data", data, "time", String.valueOf(now)));
        WebSocket peer = sockets.get(to);
        if (peer != null && peer.isOpen()) {
            peer.send(msg);
        } else if (offer || "IceCandidate".equals(type)) {
            c.pending.add(msg);
            if (offer) {
                Object contactor = data != null && data.isJsonObject() ? data.getAsJsonObject().get("contactor") : null;
                b.push(to, map("type", "NewCall", "time", String.valueOf(now), "data", map("contactor", contactor, "sequence", c.sequence, "time", String.valueOf(now))));
            }
        } else {
            String id = String.valueOf(b.nextId++);
            notices.put(id, new String[]{to, msg});
            b.push(to, map("type", "call", "id", id, "data", "", "title", "", "time", String.valueOf(now)));
        }
    }

    Integer owner(String uuid) {
        Device d = b.devices.get(uuid);
        Client c = b.clients.get(uuid);
        return d != null ? Integer.valueOf(d.account) : c != null ? Integer.valueOf(c.account) : null;
    }

    /** How the viewer sees a device or phone client. */
    Map<String, Object> contactor(Account viewer, String uuid) {
        Device d = b.devices.get(uuid);
        if (d != null) return map("uuid", d.uuid, "name", d.name, "avatar", b.avatarUrl(d), "type", "Device", "account", d.account);
        Client c = b.clients.get(uuid);
        Account a = c == null ? null : b.byId.get(c.account);
        if (a == null) return map("uuid", uuid, "name", "unknown", "type", "Android");
        if (a.id != viewer.id) return friend(viewer, a, uuid);
        return map("uuid", uuid, "name", c.name, "avatar", b.avatarUrl(a), "type", c.type, "account", a.id);
    }

    Map<String, Object> friend(Account viewer, Account f, String uuid) {
        return map("uuid", uuid, "name", viewer.aliases.containsKey(f.id) ? viewer.aliases.get(f.id) : f.name, "avatar", b.avatarUrl(f),
                "type", "Friend", "call_me", f.aliases.containsKey(viewer.id) ? f.aliases.get(viewer.id) : viewer.name, "account", f.id);
    }

    boolean missed(Call c) {
        return c.timeStart == 0 && (c.timeEnd == 0 ? timedOut(c) : "missed".equals(c.status) || "hangup".equals(c.status));
    }

    void routes() {
        Map<String, Backend.Route> r = b.routes;
        r.put("call/rest/session/call/contactors", q -> {
            List<Object> items = new ArrayList<>();
            List<Device> devices = new ArrayList<>(q.acc.devices);
            devices.sort((x, y) -> (y.uuid.equals(q.acc.mainDevice) ? 1 : 0) - (x.uuid.equals(q.acc.mainDevice) ? 1 : 0));
            for (Device d : devices) items.add(contactor(q.acc, d.uuid));
            for (Client c : b.clients.values())
                if (c.account == q.acc.id && !c.uuid.equals(q.session.client)) items.add(contactor(q.acc, c.uuid));
            for (int f : q.acc.friends) {
                String uuid = "";
                for (Client c : b.clients.values()) if (c.account == f) uuid = c.uuid;
                items.add(friend(q.acc, b.byId.get(f), uuid));
            }
            return ok("items", items);
        });
        r.put("call/rest/session/call/records", q -> {
            String me = q.session.client;
            int max = num(q.body, "max_id"), limit = num(q.body, "limit");
            List<Object> items = new ArrayList<>();
            List<Call> all = new ArrayList<>(calls.values());
            for (int i = all.size() - 1; i >= 0; i--) {
                Call c = all.get(i);
                if (!me.equals(c.caller) && !me.equals(c.callee)) continue;
                if (me.equals(c.callee)) c.read = true;
                if (max > 0 && c.id >= max || limit > 0 && items.size() >= limit) continue;
                items.add(map("id", c.id, "caller", me.equals(c.caller) ? null : contactor(q.acc, c.caller),
                        "callee", me.equals(c.callee) ? null : contactor(q.acc, c.callee), "call_type", c.callType,
                        "time_call", c.timeCall, "time_start", c.timeStart, "time_end", c.timeEnd, "status", c.status));
            }
            return ok("items", items);
        });
        r.put("call/rest/session/call/missed", q -> {
            boolean missed = false;
            for (Call c : calls.values()) missed |= q.session.client.equals(c.callee) && !c.read && missed(c);
            return ok("missed", missed);
        });
        r.put("call/rest/session/call/notice", q -> {
            String[] n = notices.get(s(q.body, "id"));
            if (n == null || !n[0].equals(q.session.client)) throw new Fail("404", "no such notice");
            return ok("notice", n[1]);
        });
        r.put("call/rest/session/call/ices", q -> withCode(ices(q.session.client, q.body)));
        r.put("call/rest/session/call/check", q -> withCode(check(q.session.client, q.body)));
        r.put("call/rest/session/call/signal", q -> {
            if (q.body.has("data") && q.body.get("data").isJsonPrimitive())
                q.body.add("data", new JsonParser().parse(q.body.get("data").getAsString()));
            signal(q.session.client, q.body);
            return ok();
        });
        r.put("user/rest/session/device/main", q -> {
            String serial = s(q.body, "serial");
            if (!b.devices.containsKey(serial) || b.devices.get(serial).account != q.acc.id) throw new Fail("404", "no such device");
            q.acc.mainDevice = serial;
            return ok();
        });
        r.put("user/rest/session/friend/rename", q -> {
            int f = num(q.body, "friend");
            String name = s(q.body, "name");
            if (!q.acc.friends.contains(f)) throw new Fail("404", "no such friend");
            if (name == null || name.trim().isEmpty()) throw new Fail("400", "name is empty");
            q.acc.aliases.put(f, name.trim());
            return ok();
        });
    }

    static Map<String, Object> withCode(Map<String, Object> m) {
        m.put("code", "200");
        return m;
    }
}
