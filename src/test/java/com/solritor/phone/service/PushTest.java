/*
 * Exercises MessagingService, the app's Firebase messaging service. It builds RemoteMessage
 * objects from string maps and calls onMessageReceived directly, with payloads either written out
 * here or taken from what the backend queued for a registered token. A second phone of the same
 * account is played through raw HTTP posts that keep their own session cookie; those posts start
 * the calls and uploads that cause pushes. Results are read from three places: a Receiver on the
 * EventBus, the notifications and dialogs shown, and the service intents the main process starts
 * to hand messages to the ":call" process. The backend runs once for the class, and all screens
 * close after each test.
 */
package com.solritor.phone.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonParser;
import com.solritor.base.infra.SharedPreManager;
import com.solritor.base.process.ProcessMessage;
import com.solritor.base.process.ProcessService;
import com.solritor.base.util.JsonUtil;
import com.solritor.facetime.iot.NewMessage;
import com.solritor.facetime.iot.SpeechCall;
import com.solritor.facetime.signal.ClientActionModel;
import com.solritor.facetime.webrtc.ClientsManager;
import com.solritor.module.Device;
import com.solritor.phone.App;
import com.solritor.phone.IHApplication;
import com.solritor.phone.R;
import com.solritor.phone.Wait;
import com.solritor.phone.facetime.CallActivity;
import com.solritor.phone.main.ui.MainActivity;
import com.solritor.phone.photo.CloudActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pushes reach MessagingService as Google's push service would hand them over: the payload the
 * backend stand-in queued for the token the app registered.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        App.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        App.stopBackend();
    }

    /**
     * The backend is shared by every test of the class, so only screens are reset between tests.
     */
    @After
    public void closeAll() {
        App.closeAll();
    }

    /**
     * JUnit makes a new test instance for each test, so each test gets its own service, already
     * taken through onCreate.
     */
    private MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
    /**
     * Static, so the session cookie carries across post calls; otherPhone clears it before logging
     * in again.
     */
    private static String cookie;

    /** Google's push service hands the phone a token; the user signs in as anna and the home screen registers it. */
    private MainActivity signedIn(String token) throws Exception {
        // The token reaches the service before sign-in; the wait ends only when the backend's
        // client record for this device's uuid carries it.
        service.onNewToken(token);
        MainActivity main = App.signIn("anna@example.com", "anna1234");
        Wait.until(() -> token.equals(App.backend.clients.get(Device.read().uuid).token));
        return main;
    }

    private void deliver(Map<String, String> data) {
        // Each map entry becomes a string extra of the bundle, which is where RemoteMessage keeps
        // its data.
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> e : data.entrySet()) bundle.putString(e.getKey(), e.getValue());
        service.onMessageReceived(new RemoteMessage(bundle));
    }

    private void deliver(String json) {
        // The JSON goes under "default", the key the typed-notice test shows a message must use to
        // be read.
        deliver(Collections.singletonMap("default", json));
    }

    /** The app's process as the system lists it: its name and whether it is in front. */
    private static void process(String name, boolean front) {
        // The entry carries this process's pid, so the code under test finds its own name and
        // importance in it; foreground means in front, cached means in the background.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(name, Process.myPid(), null);
        info.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // The process list is replaced by this single entry.
        shadowOf((ActivityManager) App.app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) App.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The message the main process handed to the ":call" process last. */
    private static Intent handedToCallProcess() {
        Intent intent, last = null;
        // Each call takes an intent off Robolectric's queue of started services, so the loop
        // empties the queue and a later call sees only newer starts. Intents without EXTRA_MESSAGE
        // are skipped, and null comes back when none had one.
        while ((intent = shadowOf(App.app()).getNextStartedService()) != null) {
            if (intent.hasExtra(ProcessService.EXTRA_MESSAGE)) last = intent;
        }
        return last;
    }

    private static JsonObject post(String path, String body, String type) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Backend.BASE + "/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        // The cookie from the last login makes the backend treat these calls as the other phone's
        // session.
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        try (OutputStream out = c.getOutputStream()) {
            // ISO-8859-1 maps each char to one byte, so the multipart body goes out exactly as
            // written.
            out.write(body.getBytes(StandardCharsets.ISO_8859_1));
        }
        // Only the name=value part before the first ";" is kept; for example "sid=abc; Path=/"
        // keeps "sid=abc".
        if (c.getHeaderField("Set-Cookie") != null) cookie = c.getHeaderField("Set-Cookie").split(";")[0];
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // The response is read until read returns no bytes, then parsed as one UTF-8 JSON object.
        // An error status makes getInputStream throw, which fails the test.
        for (int n; (n = c.getInputStream().read(buf)) > 0; ) in.write(buf, 0, n);
        return new JsonParser().parse(in.toString("UTF-8")).getAsJsonObject();
    }

    private static JsonObject post(String path, String json) throws Exception {
        return post(path, json, "application/json");
    }

    /** Another phone of anna's account signs in. */
    private static void otherPhone() throws Exception {
        // Clearing the cookie makes the login start a new session under uuid "other-phone", apart
        // from this device's client.
        cookie = null;
        post("user/rest/account/login", "{\"email\":\"anna@example.com\",\"password\":\"anna1234\",\"uuid\":\"other-phone\"}");
    }

    /** The other phone starts a call to this one; the callee has no socket open. */
    private static String otherPhoneCalls(String callee) throws Exception {
        otherPhone();
        // The response's sequence names the call for the signal posted next.
        return post("call/rest/session/call/ices", "{\"client\":\"" + callee + "\"}").get("sequence").getAsString();
    }

    /** Another phone of the account uploads a photo; the push the backend queued for this one. */
    private static Map<String, String> otherPhoneUploads(String token) throws Exception {
        otherPhone();
        // The upload takes three posts, tied together by the sequence from the start post.
        String sequence = post("photo/rest/session/upload/start", "{}").get("sequence").getAsString();
        // The part's body is System.nanoTime(), so each upload sends different bytes; boundary "b"
        // matches the Content-Type below.
        String part = "--b\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"p.jpg\"\r\n\r\n" + System.nanoTime() + "\r\n--b--\r\n";
        post("photo/rest/session/upload/photo?sequence=" + sequence, part, "multipart/form-data; boundary=b");
        post("photo/rest/session/upload/end", "{\"sequence\":\"" + sequence + "\"}");
        // Only the first push queued for this phone's token is returned.
        return App.backend.takePushes(token).get(0);
    }

    /**
     * Records each NewMessage, ProcessMessage and SpeechCall posted on the default EventBus, in
     * arrival order; the handlers are public because EventBus only accepts public subscriber
     * methods.
     */
    public static class Receiver {
        List<Object> got = new ArrayList<>();

        @Subscribe
        public void on(NewMessage event) {
            got.add(event);
        }

        @Subscribe
        public void on(ProcessMessage event) {
            got.add(event);
        }

        @Subscribe
        public void on(SpeechCall event) {
            got.add(event);
        }
    }

    @Test
    public void newTokenIsStoredAndSentByTheHomeScreen() throws Exception {
        signedIn("token-1");
        // An empty token leaves the stored token-1 in place.
        service.onNewToken("");
        assertEquals("token-1", SharedPreManager.getInstance().getString("message_token", null));
        // a refreshed token goes to the backend on the home screen's next start
        service.onNewToken("token-2");
        // Opening the home screen again after token-2 is what sends the new token; the wait checks
        // that the backend received it.
        App.open(MainActivity.class, new Intent());
        Wait.until(() -> "token-2".equals(App.backend.clients.get(Device.read().uuid).token));
    }

    @Test
    public void newCallRingsInTheCallProcess() throws Exception {
        MainActivity main = signedIn("token-call");
        String me = Device.read().uuid;
        String sequence = otherPhoneCalls(me);
        // An SDP offer from the other phone; with no socket open for this device, the backend
        // queues a push for its token.
        post("call/rest/session/call/signal", "{\"sequence\":\"" + sequence + "\",\"client\":\"" + me + "\",\"type\":\"Sdp\",\"call_type\":1,"
                + "\"data\":{\"sdp\":\"v=0\",\"type\":\"offer\",\"call_type\":\"video\",\"sequence\":\"" + sequence + "\",\"owner\":\"other-phone\","
                + "\"contactor\":{\"uuid\":\"other-phone\",\"name\":\"Anna's phone\",\"type\":\"Android\",\"account\":1001}}}");
        // Delivering the push makes the main process start a service carrying the message for the
        // call process; handedToCallProcess picks up that intent.
        deliver(App.backend.takePushes("token-call").get(0));
        Intent intent = handedToCallProcess();
        // the host starts the ":call" process, where IHApplication sets up the call client, and the service there
        process(App.app().getPackageName() + ":call", true);
        IHApplication callProcess = new IHApplication();
        // attachBaseContext is protected, so reflection gives the new IHApplication the app's base
        // context before onCreate, as the system would.
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, callProcess, "attachBaseContext",
                ReflectionHelpers.ClassParameter.from(Context.class, App.app().getBaseContext()));
        callProcess.onCreate();
        try {
            // The handed intent reaches ProcessService through create and startCommand, and the
            // wait that follows needs the call screen started from it.
            Robolectric.buildService(ProcessService.class, intent).create().startCommand(0, 1);
            App.await(main, CallActivity.class);
        } finally {
            // Runs even if the call screen never comes: the call client is reset, and the second
            // application object is taken off the EventBus so later tests don't reach it.
            ClientsManager.getInstance().reset("test over");
            EventBus.getDefault().unregister(callProcess);
        }
    }

    @Test
    public void callNoticeByIdIsFetchedAndHandedToTheCallProcess() throws Exception {
        signedIn("token-notice");
        String me = Device.read().uuid;
        String sequence = otherPhoneCalls(me);
        post("call/rest/session/call/signal", "{\"sequence\":\"" + sequence + "\",\"client\":\"" + me
                + "\",\"type\":\"ClientAction\",\"action\":\"hangup\",\"data\":{\"action\":\"hangup\"}}");
        deliver(App.backend.takePushes("token-notice").get(0));
        Intent[] intent = new Intent[1];
        // This hand-over happens only after a wait, so handedToCallProcess is retried until an
        // intent with a message appears.
        Wait.until(() -> (intent[0] = handedToCallProcess()) != null);
        // The handed extra is the JSON of a ProcessMessage whose payload is the ClientActionModel
        // carrying the signalled action.
        Object payload = JsonUtil.fromJson(intent[0].getStringExtra(ProcessService.EXTRA_MESSAGE), ProcessMessage.class).payload();
        assertEquals("hangup", ((ClientActionModel) payload).action);
    }

    @Test
    public void typedNoticesNeedASignInAndTheirKeys() throws Exception {
        // Three layers: the outer notice has type, id, title and data. Its data is a JSON string,
        // with the quotes and escapes added by JsonPrimitive, holding a NewMessage whose own data
        // is again a string, {"message":"hi"}.
        String newMessage = "{\"type\":\"NewMessage\",\"id\":\"7\",\"title\":\"\",\"data\":"
                + new JsonPrimitive("{\"type\":\"NewMessage\",\"data\":\"{\\\"message\\\":\\\"hi\\\"}\"}") + "}";
        // The same outer shape with type "call"; inside is a ClientAction whose data is an object
        // with action "missed".
        String callAction = "{\"type\":\"call\",\"id\":\"8\",\"title\":\"\",\"data\":"
                + new JsonPrimitive("{\"type\":\"ClientAction\",\"data\":{\"action\":\"missed\"}}") + "}";
        // Registered before any delivery so every event is caught; the finally unregisters it even
        // when an assert fails.
        Receiver receiver = new Receiver();
        EventBus.getDefault().register(receiver);
        try {
            // signed out: nothing at all
            deliver(newMessage);
            deliver(callAction);
            assertTrue(receiver.got.isEmpty());
            signedIn("token-typed");
            // without the keys MessagingService reads, a message is dropped
            process(App.app().getPackageName(), false);
            // This is the same payload under "other" instead of "default"; the new_upload after it
            // has only a type and a title.
            deliver(Collections.singletonMap("other", newMessage));
            deliver("{\"type\":\"new_upload\",\"title\":\"Ben uploaded 1 new photo\"}");
            assertTrue(receiver.got.isEmpty() && notifications().isEmpty());
            deliver(newMessage);
            deliver(callAction);
        } finally {
            EventBus.getDefault().unregister(receiver);
        }
        // Events arrive in delivery order: the NewMessage carries the innermost message, and the
        // call notice comes as a ProcessMessage whose payload holds the action.
        assertEquals("hi", ((NewMessage) receiver.got.get(0)).message);
        assertEquals("missed", ((ClientActionModel) ((ProcessMessage) receiver.got.get(1)).payload()).action);
    }

    @Test
    public void uploadFromAnotherPhoneIsNotifiedAndOpensTheCloud() throws Exception {
        MainActivity main = signedIn("token-upload");
        // in front: the notice dialog on the home screen
        process(App.app().getPackageName(), true);
        // Delivered while in front, the upload push shows as a dialog and posts no notification.
        deliver(otherPhoneUploads("token-upload"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Anna's phone uploaded 1 new photo", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertTrue(notifications().isEmpty());
        // The positive button takes the home screen to the cloud screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.await(main, CloudActivity.class);
        // in the background: a system notification
        process(App.app().getPackageName(), false);
        deliver(otherPhoneUploads("token-upload"));
        // In the background the same kind of push becomes a notification on the photo channel,
        // with big title and text; sending its content intent starts the cloud screen, which
        // App.next returns.
        Notification n = notifications().get(0);
        assertEquals("photo_notification", n.getChannelId());
        assertEquals(R.mipmap.ic_message, n.getSmallIcon().getResId());
        assertEquals(App.app().getString(R.string.notice_title), n.extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
        assertEquals("Anna's phone uploaded 1 new photo", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        n.contentIntent.send();
        assertTrue(App.next(null) instanceof CloudActivity);
    }

    /** A notice to open the call page names its contact under the documented key. */
    @Test
    public void speechCallNoticeNamesItsTarget() throws Exception {
        signedIn("token-speech");
        // Within each party sid and uuid are equal, but target and invitee differ, so the check
        // shows which party becomes the contactor.
        String data = "{\"target\":{\"sid\":\"aaaaaa\",\"uuid\":\"aaaaaa\"},\"invitee\":{\"sid\":\"bbbbbb\",\"uuid\":\"bbbbbb\"}}";
        Receiver receiver = new Receiver();
        EventBus.getDefault().register(receiver);
        try {
            // The data is wrapped twice: the notice holds a string whose SpeechCall data is again
            // the JSON string of target and invitee.
            deliver("{\"type\":\"SpeechCall\",\"id\":\"9\",\"title\":\"\",\"data\":"
                    + new JsonPrimitive("{\"type\":\"SpeechCall\",\"data\":" + new JsonPrimitive(data) + "}") + "}");
        } finally {
            EventBus.getDefault().unregister(receiver);
        }
        // The contactor's uuid is the target's, not the invitee's.
        assertEquals("aaaaaa", ((SpeechCall) receiver.got.get(0)).contactor.uuid);
    }
}
