/*
 * Reply to ices with a status, a message, the call sequence, the client and the ICE servers to
 * use.
 */
package com.solritor.facetime.signal;

import java.util.List;

import org.webrtc.PeerConnection;

public class IcesResponse {
    public int status;

    public String message;

    public String sequence;

    public String client;

    public List<PeerConnection.IceServer> items;
}
