/*
 * Exercises calls between the signed-in app and a second signed-in client, the peer, which Calls
 * drives over the signalling websocket. A test places a call from home with dial or receives one
 * with ring, then reads what the peer receives through peer.next and what the app shows, plays and
 * logs. Wait.until keeps the main looper running while the peer's messages arrive on its own
 * thread. Connection is seen through the data channel's log lines via sent, ringing through
 * CallSound's looping player and elapsed time through timing. Calls' @After signs the peer out and
 * resets ClientsManager, so each test starts with no current call.
 */
package com.solritor.phone.facetime;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.solritor.base.Cache;
import com.solritor.facetime.signal.DataChannelMsg;
import com.solritor.facetime.stream.IStreamingManager;
import com.solritor.facetime.webrtc.ClientsManager;
import com.solritor.facetime.websocket.WebSocketChannel;
import com.solritor.module.Device;
import com.solritor.phone.App;
import com.solritor.phone.R;
import com.solritor.phone.Wait;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.webrtc.EglBase;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Placing, receiving, controlling and ending calls between the app and the tablet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Calls.CallProcess.class)
public class CallTest extends Calls {
    @Test
    public void placeCall() throws Exception {
        // Placing a call asks for camera and microphone together, in that order; allowing them
        // lets the offer go out.
        CallActivity call = dial(R.id.contact_videocall, true);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
                Arrays.asList(shadowOf(call).getLastRequestedPermission().requestedPermissions));
        JsonObject offer = peer.next("Sdp");
        assertEquals("offer", offer.get("type").getAsString());
        assertEquals("video", offer.get("call_type").getAsString());
        // The offer carries the ICE servers the app was given, the first being the backend's STUN
        // address.
        assertEquals("stun:127.0.0.1:3478", offer.getAsJsonArray("ices").get(0).getAsJsonObject().get("uri").getAsString());
        assertTrue(ringing());
        // accept sends the peer's candidate first and the answer half a second later, as a callee
        // does.
        peer.accept(offer);
        peer.next("IceCandidate");
        // openMic goes out over the data channel only once the channel is open, so its log line
        // marks the call as connected.
        Wait.until(() -> sent("openMic")); // connected: the data channel is open
        Wait.until(() -> timing(call).equals("00:00:02"));
        assertFalse(ringing());
    }

    @Test
    public void receiveCall() throws Exception {
        // ring grants both permissions and waits until a CallActivity is started, whether the
        // offer came over the socket or by push.
        CallActivity call = ring("video");
        assertEquals("Tablet", ((TextView) call.findViewById(R.id.contactor_center_name)).getText().toString());
        assertEquals(View.VISIBLE, call.findViewById(R.id.button_accept).getVisibility());
        assertTrue(ringing());
        tap(call, R.id.button_accept);
        // Accepting answers with the offer's call type; the peer's candidate then completes the
        // connection.
        JsonObject answer = peer.next("Sdp");
        assertEquals("answer", answer.get("type").getAsString());
        assertEquals("video", answer.get("call_type").getAsString());
        peer.candidate(answer);
        Wait.until(() -> sent("openMic"));
        Wait.until(() -> timing(call).equals("00:00:02"));
        assertFalse(ringing());
    }

    @Test
    public void inCallControls() throws Exception {
        CallActivity call = dial(R.id.contact_videocall, true);
        peer.accept(peer.next("Sdp"));
        Wait.until(() -> timing(call).equals("00:00:01"));
        View controls = call.findViewById(R.id.view_bottom_area);
        // idle for 5 s, the controls slide away; a tap brings them back
        Wait.until(() -> ((RelativeLayout.LayoutParams) controls.getLayoutParams()).bottomMargin == -controls.getHeight());
        tap(call, R.id.view_window);
        Wait.until(() -> ((RelativeLayout.LayoutParams) controls.getLayoutParams()).bottomMargin == 0);
        tap(call, R.id.button_switch_camera);
        // Posting closeCamera on the EventBus, as the data channel would, hides the remote video
        // at once.
        EventBus.getDefault().post(new DataChannelMsg(DataChannelMsg.MsgType.closeCamera));
        assertEquals(View.GONE, call.findViewById(R.id.remote_gl_view).getVisibility());
        // Turning off this phone's camera as well sends closeCamera; with both cameras off the
        // screen switches to the voice layout.
        tap(call, R.id.button_camera);
        Wait.until(() -> sent("closeCamera"));
        // both cameras off: the voice layout, with the peer's mic state and the speaker button
        assertEquals(View.VISIBLE, call.findViewById(R.id.view_contactor_center).getVisibility());
        EventBus.getDefault().post(new DataChannelMsg(DataChannelMsg.MsgType.closeMic));
        assertEquals(View.VISIBLE, call.findViewById(R.id.icon_remote_mic_off).getVisibility());
        tap(call, R.id.button_mic);
        Wait.until(() -> sent("closeMic"));
        AudioManager audio = (AudioManager) call.getSystemService(Context.AUDIO_SERVICE);
        boolean speaker = audio.isSpeakerphoneOn();
        tap(call, R.id.button_switch_speaker);
        // The speaker button flips the route whatever it was, so the state after the tap is the
        // negation of the one before.
        assertEquals(!speaker, audio.isSpeakerphoneOn());
    }

    @Test
    public void endCall() throws Exception {
        // EglBase.unreleased counts contexts not yet released; after hangup it must be back at the
        // count taken here.
        int contexts = EglBase.unreleased;
        CallActivity call = dial(R.id.contact_voicecall, true);
        peer.accept(peer.next("Sdp"));
        Wait.until(() -> timing(call).equals("00:00:01"));
        assertNotNull(Cache.get(IStreamingManager.class).get_stream(peer.uuid));
        // Hangup at once sends hangup, finishes the screen and clears the client and the peer's
        // stream; the app's socket closes only later, so online is true right after and false
        // after the wait.
        tap(call, R.id.button_hangup);
        assertEquals("hangup", peer.next("ClientAction").get("action").getAsString());
        assertTrue(call.isFinishing());
        assertNull(ClientsManager.getInstance().getCurrentClient());
        assertNull(Cache.get(IStreamingManager.class).get_stream(peer.uuid));
        assertEquals(contexts, EglBase.unreleased);
        String me = Device.read().uuid;
        assertTrue(App.backend.online(me));
        Wait.until(() -> !App.backend.online(me));
    }

    /** The peer ends the call: each of its answers closes the screen with its own toast. */
    @Test
    public void peerEndsCall() throws Exception {
        // Each answer the peer can send, paired with the toast the app must show.
        String[][] ends = {{"hangup", "Call ended"}, {"rejected", "Call declined"}, {"busy", "The other side is busy"},
                {"silent", "The other side cannot take calls now"}};
        for (String[] end : ends) {
            CallActivity call = dial(R.id.contact_videocall, true);
            JsonObject offer = peer.next("Sdp");
            // Only hangup needs a connected call; the other answers end an offer that is still
            // ringing.
            if (end[0].equals("hangup")) {
                peer.accept(offer);
                Wait.until(() -> timing(call).equals("00:00:01"));
            }
            peer.action(offer, end[0]);
            Wait.until(call::isFinishing);
            assertEquals(end[1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void unansweredCallIsMissed() throws Exception {
        CallActivity call = dial(R.id.contact_voicecall, true);
        peer.next("Sdp");
        // The 70 s wait covers the 60 s a call rings on the real clock; after it the app sends
        // missed to the peer and shows the toast.
        Wait.until(call::isFinishing, 70);
        assertEquals("missed", peer.next("ClientAction").get("action").getAsString());
        assertEquals("No answer", ShadowToast.getTextOfLatestToast());
    }

    /** The callee's other answers: switch to audio accepts as a voice call, hang up declines. */
    @Test
    public void calleeSwitchesToAudioOrDeclines() throws Exception {
        CallActivity call = ring("video");
        // Switching to audio answers a video offer with a voice answer and shows the voice layout.
        tap(call, R.id.view_switch_to_audio);
        JsonObject answer = peer.next("Sdp");
        assertEquals("voice", answer.get("call_type").getAsString());
        assertEquals(View.VISIBLE, call.findViewById(R.id.view_contactor_center).getVisibility());
        tap(call, R.id.button_hangup);
        // Hangup on an accepted call sends hangup; on a call still ringing it sends rejected.
        assertEquals("hangup", peer.next("ClientAction").get("action").getAsString());
        assertTrue(App.backend.online(Device.read().uuid)); // the next offer comes over the socket still open
        CallActivity again = ring("voice");
        tap(again, R.id.button_hangup);
        assertEquals("rejected", peer.next("ClientAction").get("action").getAsString());
        assertTrue(again.isFinishing());
    }

    /** A call during a call is answered busy; a camera call is answered silent and opens no screen. */
    @Test
    public void busyAndSilent() throws Exception {
        CallActivity call = dial(R.id.contact_videocall, true);
        JsonObject offer = peer.next("Sdp");
        // A second client of the same account, so a call can arrive while the first is ringing.
        Peer other = Peer.signIn();
        try {
            other.call("video");
            // A call during a call is answered busy with no second screen.
            assertEquals("busy", other.next("ClientAction").get("action").getAsString());
            peer.action(offer, "hangup");
            Wait.until(call::isFinishing);
            // After the first call ends, a camera call is answered silent; no current client is
            // set, and every started intent is drained to check none opens the call screen.
            other.call("camera");
            assertEquals("silent", other.next("ClientAction").get("action").getAsString());
            assertNull(ClientsManager.getInstance().getCurrentClient());
            for (Intent i; (i = shadowOf(App.app()).getNextStartedActivity()) != null; ) {
                assertFalse(String.valueOf(i.getComponent()).contains("CallActivity"));
            }
        } finally {
            other.signOut();
        }
    }

    /** The server refuses a call to a client that has signed out; denied permissions end it before it starts. */
    @Test
    public void refusedOrNotAllowed() throws Exception {
        // With the peer signed out the backend refuses the call, and the app shows its reason.
        peer.signOut();
        CallActivity call = dial(R.id.contact_voicecall, true);
        Wait.until(call::isFinishing);
        assertEquals("contact not found", ShadowToast.getTextOfLatestToast());
        // With both permissions denied, dial answers the request with a denial and the screen
        // finishes at once, creating no client.
        shadowOf(App.app()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        CallActivity denied = dial(R.id.contact_voicecall, false);
        assertTrue(denied.isFinishing());
        assertEquals("Calls need the camera and microphone permissions", ShadowToast.getTextOfLatestToast());
        assertNull(ClientsManager.getInstance().getCurrentClient());
    }

    /** A new-call notice whose offer never comes: the app stops waiting for it, as for a call check left unanswered. */
    @Test
    public void newCallWithoutOfferEnds() throws Exception {
        // The same call_ices exchange Peer.call makes, which yields a call sequence, but no offer
        // follows.
        peer.send(json("type", "call_ices", "data", json("type", "Android", "client", Device.read().uuid, "account", 1001)).toString());
        String sequence = peer.next("call_ices").get("sequence").getAsString();
        Bundle push = new Bundle();
        // The push is shaped like the ones ring hands to onMessageReceived: a default entry
        // holding a NewCall with the sequence and the caller.
        push.putString("default", json("type", "NewCall", "data", json("sequence", sequence, "time", "0",
                "contactor", json("uuid", peer.uuid, "name", "Tablet", "type", "Android"))).toString());
        pushes.onMessageReceived(new RemoteMessage(push));
        // The push sets a current client, and the app drops it again when no offer arrives within
        // Wait's 15 s default.
        Wait.until(() -> ClientsManager.getInstance().getCurrentClient() != null);
        Wait.until(() -> ClientsManager.getInstance().getCurrentClient() == null);
    }

    /** A signalling socket closed while it is still opening does not stay open. */
    @Test
    public void socketClosedWhileOpening() throws Exception {
        String me = Device.read().uuid;
        // The app's own socket must be closed first, so online can only reflect the new channel.
        Wait.until(() -> !App.backend.online(me));
        WebSocketChannel channel = new WebSocketChannel(new Handler(Looper.getMainLooper()), new WebSocketChannel.WebSocketChannelEvents() {
            public void onWebSocketMessage(String message) {
            }

            public void onWebSocketClose() {
            }

            public void onWebSocketError(String errorMessage) {
            }
        });
        channel.connect(new com.solritor.base.Config(App.app()).web_socket());
        // Disconnecting right after connect, before the handshake can finish; 2 s then pass with
        // the looper running, and the backend must still not list this client.
        channel.disconnect(false);
        long settled = System.currentTimeMillis() + 2000;
        Wait.until(() -> System.currentTimeMillis() > settled);
        assertFalse(App.backend.online(me));
    }

    /** Auto-answer is for incoming calls: a call the phone places still rings until the tablet answers. */
    @Test
    public void autoAnswerLeavesPlacedCallsRinging() throws Exception {
        Device device = Device.read();
        // auto_answer is written to the stored device before dialling.
        device.auto_answer = true;
        device.write();
        CallActivity call = dial(R.id.contact_videocall, true);
        assertEquals("offer", peer.next("Sdp").get("type").getAsString());
        assertTrue(ringing());
        // The timer stays hidden, since the placed call is never connected.
        assertEquals(View.GONE, call.findViewById(R.id.text_timing).getVisibility());
    }
}
