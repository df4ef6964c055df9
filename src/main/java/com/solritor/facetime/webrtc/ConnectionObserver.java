/*
 * Turns peer-connection events into app actions. Media stream add and remove, ICE candidate add
 * and remove, and ICE connection state changes go to the Callbacks given at construction. A data
 * channel opened by the remote side gets its own observer, which posts state changes and decoded
 * JSON text messages to the default EventBus. Each local ICE candidate is also kept in an internal
 * list before it is forwarded, and the remaining events are only logged.
 */
package com.solritor.facetime.webrtc;

import com.solritor.base.infra.LogInfra;
import com.solritor.base.util.JsonUtil;
import com.solritor.facetime.event.DataChannelEvent;
import com.solritor.facetime.signal.DataChannelMsg;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;

class ConnectionObserver implements PeerConnection.Observer{
    private static final String TAG = "webrtc";
    /**
     * Receives every forwarded event; it is set once and never replaced.
     */
    private final ConnectionObserver.Callbacks callbacks;
    /**
     * Holds every candidate passed to onIceCandidate, in arrival order; nothing in this class
     * removes entries.
     */
    private final List<IceCandidate> candidates;

    public ConnectionObserver(ConnectionObserver.Callbacks callbacks) {
        this.callbacks = callbacks;
        this.candidates = new LinkedList<>();
    }

    public void onAddStream(MediaStream stream) {
        this.callbacks.receivedMediaStream(stream);
    }

    /**
     * The observer registered here keeps the channel in a final local so that each log line can
     * show that channel's label and state.
     */
    public void onDataChannel(final DataChannel dc) {
        LogInfra.Log.d(TAG,"(onDataChannel");
        dc.registerObserver(new DataChannel.Observer() {
            @Override
            public void onBufferedAmountChange(long previousAmount) {
                LogInfra.Log.d(TAG,"Data channel buffered amount changed: " + dc.label() + ": " + dc.state());
            }

            @Override
            public void onStateChange() {
                LogInfra.Log.d(TAG,"Data channel state changed: " + dc.label() + ": " + dc.state());
                // Posted on every state change, including closing; the event is built with no
                // arguments, so it does not name the channel or the new state.
                EventBus.getDefault().post(new DataChannelEvent());
            }

            @Override
            public void onMessage(DataChannel.Buffer buffer) {
                try {
                    if (buffer.binary) {
                        // binary messages are ignored
                    } else {
                        ByteBuffer data = buffer.data;
                        // The array is sized from the buffer's capacity, and get() copies from the
                        // current position. The String constructor then decodes the bytes with the
                        // platform default charset.
                        final byte[] bytes = new byte[data.capacity()];
                        data.get(bytes);
                        final String strData = new String(bytes);
                        // The text must be JSON for DataChannelMsg. The parsed object itself is
                        // the EventBus event, so subscribers register for DataChannelMsg.
                        DataChannelMsg dataChannelMsg = JsonUtil.fromJson(strData, DataChannelMsg.class);
                        EventBus.getDefault().post(dataChannelMsg);
                        LogInfra.Log.d(TAG, "Got msg: " + strData);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void onIceCandidate(IceCandidate candidate) {
        LogInfra.Log.d(TAG,"onIceCandidate()");
        // Stored before forwarding, so the list already holds the candidate while the callback
        // runs.
        this.candidates.add(candidate);
        this.callbacks.receivedIceCandidates(candidate);

    }

    public void onIceCandidatesRemoved(IceCandidate[] candidates) {
        LogInfra.Log.d(TAG,"onIceCandidatesRemoved()");
        // The removed candidates are passed on as given; the local list is not updated.
        this.callbacks.removedIceCandidates(candidates);
    }

    public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
        LogInfra.Log.d(TAG,"onIceConnectionChange. " + newState);
        // The only route by which the ICE state reaches the app; connected, failed and other
        // states are not filtered here.
        this.callbacks.iceConnectionChange(newState);
    }

    public void onIceConnectionReceivingChange(boolean receiving) {
        LogInfra.Log.d(TAG, "(unhandled) onIceConnectionReceivingChange");
    }

    public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
        LogInfra.Log.d(TAG,"onIceGatheringChange():" + newState);
        if (newState == PeerConnection.IceGatheringState.COMPLETE){

        }
    }

    public void onRemoveStream(MediaStream stream) {
        LogInfra.Log.d(TAG, "onRemoveStream()");
        this.callbacks.removeMediaStream(stream);
    }

    @Override
    public void onRenegotiationNeeded() {
        LogInfra.Log.d(TAG,"(unhandled) onRenegotiationNeeded");
    }

    public void onAddTrack(RtpReceiver receiver, MediaStream[] streams) {
        LogInfra.Log.d(TAG, "onAddTrack()");
    }


    public void onSignalingChange(PeerConnection.SignalingState newState) {
        LogInfra.Log.d(TAG,"(unhandled) onSignalingChange " + newState.name());
    }

    /**
     * Implemented by the owner of the peer connection; every method except createOffer is called
     * from this class.
     */
    public interface Callbacks{
        void receivedIceCandidates(final IceCandidate remoteIces);
        void removedIceCandidates(final IceCandidate[] candidates);
        void iceConnectionChange(final PeerConnection.IceConnectionState state);
        void createOffer();
        void removeMediaStream(MediaStream stream);
        void receivedMediaStream(MediaStream stream);
    }
}
