// Stand-in for org.webrtc.IceCandidate: the candidate line and the media section it belongs to.
package org.webrtc;

public class IceCandidate {
    public final String sdpMid;
    public final String sdp;
    public final String serverUrl;

    IceCandidate(String sdpMid, String sdp, String serverUrl) {
        this.sdpMid = sdpMid;
        this.sdp = sdp;
        this.serverUrl = serverUrl;
    }
}
