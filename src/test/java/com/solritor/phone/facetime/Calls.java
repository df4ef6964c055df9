package com.solritor.phone.facetime;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solritor.base.adapter.BaseListAdapter;
import com.solritor.facetime.CallSound;
import com.solritor.facetime.webrtc.ClientsManager;
import com.solritor.module.Contactor;
import com.solritor.module.Device;
import com.solritor.phone.App;
import com.solritor.phone.IHApplication;
import com.solritor.phone.R;
import com.solritor.phone.Wait;
import com.solritor.phone.main.ui.MainActivity;
import com.solritor.phone.service.MessagingService;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import backend.Backend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the call tests share: the app, signed in as anna, run as the host starts its call process,
 * and anna's other signed-in client (a "Tablet") played over the stand-in's signalling websocket.
 */
public abstract class Calls {
    /**
     * The push token the app reports. The backend queues the app's pushes under it.
     */
    static final String TOKEN = "call-test-token";

    /** The app as the host starts it in its ":call" process, where IHApplication sets up the call client. */
    public static class CallProcess extends IHApplication {
        @Override
        public void onCreate() {
            // The ":call" process name must be in place before super.onCreate, so IHApplication
            // sets up the call client.
            ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                    getPackageName() + ":call", Process.myPid(), null);
            shadowOf((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
            super.onCreate();
        }
    }

    /**
     * Takes key, value pairs; an odd count throws. Values go through Gson, so null becomes JSON
     * null.
     */
    static JsonObject json(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], new Gson().toJsonTree(kv[i + 1]));
        return o;
    }

    /** Another signed-in client of the stand-in, speaking the signalling protocol over its websocket. */
    static class Peer extends WebSocketClient {
        final String uuid, cookie;
        final ConcurrentLinkedQueue<JsonObject> inbox = new ConcurrentLinkedQueue<>();

        Peer(String uuid, String cookie) {
            super(URI.create("ws://127.0.0.1:" + Backend.WS_PORT + "/"));
            // The uuid and cookie headers tell the socket server which signed-in client this is.
            addHeader("uuid", uuid);
            addHeader("cookie", cookie);
            this.uuid = uuid;
            this.cookie = cookie;
        }

        static Peer signIn() throws Exception {
            // A fresh uuid on every sign-in makes each Peer a separate client of the same account.
            String uuid = UUID.randomUUID().toString();
            HttpURLConnection http = post("user/rest/account/login", null,
                    json("email", "anna@example.com", "password", "anna1234", "uuid", uuid, "model", "Tablet"));
            // Only the name=value part of the cookie is kept and sent back.
            Peer peer = new Peer(uuid, http.getHeaderField("Set-Cookie").split(";")[0]);
            // connectBlocking returns false when the socket does not open, and that fails the
            // test.
            assertTrue(peer.connectBlocking());
            return peer;
        }

        static HttpURLConnection post(String path, String cookie, JsonObject body) throws Exception {
            HttpURLConnection http = (HttpURLConnection) new URL(Backend.BASE + "/" + path).openConnection();
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/json");
            http.setRequestProperty("Cookie", cookie);
            try (OutputStream out = http.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Reading the response completes the request. An error status throws here, so a failed
            // login or logout fails the test.
            http.getInputStream().close();
            return http;
        }

        void signOut() throws Exception {
            post("user/rest/session/account/logout", cookie, json());
            closeBlocking();
        }

        /** A call_signal to the other client of the call ({sequence, owner}). */
        void signal(JsonObject call, String type, String action, JsonObject data) {
            // The inner data repeats the sender and the sequence, as well as the outer message.
            data.addProperty("owner", uuid);
            data.add("sequence", call.get("sequence"));
            send(json("type", "call_signal", "data", json("sequence", call.get("sequence"), "client", call.get("owner"),
                    "type", type, "action", action, "data", data)).toString());
        }

        void action(JsonObject call, String action) {
            signal(call, "ClientAction", action, json("action", action));
        }

        /** A description of the tablet's audio and video tracks and data channel, as the app's offers have. */
        static JsonObject description(String type, String callType) {
            // One audio, one video and one data section. SDP lines end in CRLF.
            String sdp = "v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
                    + "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=mid:audio\r\na=msid:tablet tablet-a\r\n"
                    + "m=video 9 UDP/TLS/RTP/SAVPF 96\r\na=mid:video\r\na=msid:tablet tablet-v\r\n"
                    + "m=application 9 DTLS/SCTP 5000\r\na=mid:application\r\n";
            return json("sdp", sdp, "type", type, "call_type", callType);
        }

        void candidate(JsonObject call) {
            // One host candidate on loopback, under the audio mid.
            signal(call, "IceCandidate", null, json("candidates", Collections.singletonList(json("sdpMid", "audio",
                    "sdp", "candidate:1 1 udp 2122260223 127.0.0.1 50000 typ host generation 0"))));
        }

        /** Accepts an offer as a callee's connection does: its candidate goes out before the answer. */
        void accept(JsonObject offer) {
            // The candidate goes first, then half a second passes with the app running before the
            // answer.
            candidate(offer);
            long answerAt = System.currentTimeMillis() + 500;
            Wait.until(() -> System.currentTimeMillis() > answerAt);
            signal(offer, "Sdp", "accepted", description("answer", offer.get("call_type").getAsString()));
        }

        /** Calls the app's client (call_ices, then the offer); returns the call. */
        JsonObject call(String callType) {
            // The reply gives the sequence, the app's client as owner, and the ICE servers for the
            // offer.
            send(json("type", "call_ices", "data", json("type", "Android", "client", Device.read().uuid, "account", 1001)).toString());
            JsonObject reply = next("call_ices");
            JsonObject call = json("sequence", reply.get("sequence"), "owner", reply.get("client"));
            JsonObject offer = description("offer", callType);
            offer.add("contactor", json("uuid", uuid, "name", "Tablet", "type", "Android"));
            offer.add("ices", reply.get("items"));
            signal(call, "Sdp", null, offer);
            return call;
        }

        /** Waits (running the app) for the next message of the type, and returns its data. */
        JsonObject next(String type) {
            // A one-slot array, so the lambda can hand back the message.
            JsonObject[] found = new JsonObject[1];
            Wait.until(() -> {
                // Only the first message of the type is removed. Others stay in the inbox, in
                // arrival order, for later calls.
                for (Iterator<JsonObject> i = inbox.iterator(); i.hasNext() && found[0] == null; ) {
                    JsonObject m = i.next();
                    if (type.equals(m.get("type").getAsString())) {
                        i.remove();
                        found[0] = m.getAsJsonObject("data");
                    }
                }
                return found[0] != null;
            });
            return found[0];
        }

        @Override
        public void onMessage(String message) {
            // This runs on the socket's thread, which is why the inbox is a concurrent queue.
            inbox.add(new JsonParser().parse(message).getAsJsonObject());
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }
    }

    Peer peer;
    MainActivity main;
    MessagingService pushes;

    @BeforeClass
    public static void startBackend() throws Exception {
        App.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        App.stopBackend();
    }

    /** A phone with two cameras and a media player; its user signs in as anna on it and on a tablet. */
    @Before
    public void signIn() throws Exception {
        // tones long enough that Robolectric's player does not loop them within a test
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        // Both a front and a back camera exist, so switching cameras has a target.
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_FRONT, Camera.CameraInfo.CAMERA_FACING_BACK}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        peer = Peer.signIn();
        pushes = Robolectric.buildService(MessagingService.class).create().get();
        // The token is given before signing in. The wait below holds until the backend has it for
        // this device.
        pushes.onNewToken(TOKEN);
        main = App.signIn("anna@example.com", "anna1234");
        Wait.until(() -> TOKEN.equals(App.backend.clients.get(Device.read().uuid).token));
    }

    @After
    public void signOut() throws Exception {
        // The tablet signs out first, then the screens close and the call client resets. The wait
        // lets the next test start with the app offline.
        peer.signOut();
        App.closeAll();
        ClientsManager.getInstance().reset("test over");
        Wait.until(() -> !App.backend.online(Device.read().uuid));
    }

    /** Picks the tablet in the home carousel, taps its voice or video button, and answers what the call screen asks. */
    @SuppressWarnings("unchecked")
    CallActivity dial(int button, boolean allow) {
        RecyclerView contacts = main.findViewById(R.id.main_contacts);
        int[] at = {-1};
        Wait.until(() -> {
            List<Contactor> items = contacts.getAdapter() == null ? Collections.emptyList() : ((BaseListAdapter<Contactor>) contacts.getAdapter()).getItems();
            for (int i = 0; i < items.size(); i++) if (items.get(i).uuid.equals(peer.uuid)) at[0] = i;
            // Scrolling binds the row's holder; a later poll then finds it.
            if (at[0] >= 0 && contacts.findViewHolderForAdapterPosition(at[0]) == null) contacts.scrollToPosition(at[0]);
            return at[0] >= 0 && contacts.findViewHolderForAdapterPosition(at[0]) != null;
        }, 40);
        contacts.findViewHolderForAdapterPosition(at[0]).itemView.performClick();
        Wait.until(() -> ((TextView) main.findViewById(R.id.contact_name)).getText().toString().equals("Tablet"));
        main.findViewById(button).performClick();
        CallActivity call = App.await(main, CallActivity.class);
        // Permissions already granted are not asked again, so there may be nothing to answer.
        if (shadowOf(call).getLastRequestedPermission() != null) {
            App.answerPermissions(call, allow);
        }
        return call;
    }

    /** The tablet calls: the offer reaches the app over its socket if open, else Google's push service brings the NewCall. */
    CallActivity ring(String callType) {
        // Granted up front, so the incoming call screen asks nothing.
        shadowOf(App.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        peer.call(callType);
        Wait.until(() -> {
            // Each poll passes queued pushes to the service, as the push service would.
            for (Map<String, String> push : App.backend.takePushes(TOKEN)) {
                Bundle bundle = new Bundle();
                bundle.putString("default", push.get("default"));
                pushes.onMessageReceived(new RemoteMessage(bundle));
            }
            Intent next = shadowOf(App.app()).peekNextStartedActivity();
            // Other started activities are discarded, so the call screen comes to the head of the
            // queue.
            if (next != null && !String.valueOf(next).contains("CallActivity")) shadowOf(App.app()).getNextStartedActivity();
            return String.valueOf(next).contains("CallActivity");
        });
        return App.await(main, CallActivity.class);
    }

    /** Taps a view, and lets the screen settle (its buttons take one tap per frame). */
    static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Idling runs the queued frame work, so the next tap is accepted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String timing(CallActivity call) {
        return ((TextView) call.findViewById(R.id.text_timing)).getText().toString();
    }

    /** Whether a tone plays on a loop (the ringing). */
    static boolean ringing() throws Exception {
        // The player is read from CallSound's private field.
        Field field = CallSound.class.getDeclaredField("mp");
        field.setAccessible(true);
        MediaPlayer player = (MediaPlayer) field.get(CallSound.getInstance());
        // Looping and playing together tell the ringing apart from one-off tones.
        return player != null && player.isLooping() && player.isPlaying();
    }

    /** Whether the call's data channel has sent the message. */
    static boolean sent(String msgType) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DataChannel")) {
            // Matches the exact log line the data channel writes for a sent message.
            if (item.msg.equals("pad sent {\"msgType\":\"" + msgType + "\"}")) return true;
        }
        return false;
    }
}
