/*
 * Immutable event pairing a client identifier string with that client's WebRTC ICE connection
 * state.
 */
package com.solritor.facetime.event;

import org.webrtc.PeerConnection;

public class PeerStateEvent {
    public final String client;
    public final PeerConnection.IceConnectionState state;

    public PeerStateEvent(String client, PeerConnection.IceConnectionState state) {
        this.client = client;
        this.state = state;
    }
}
