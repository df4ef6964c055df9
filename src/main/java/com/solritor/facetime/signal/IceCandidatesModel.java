/*
 * Signal payload carrying a list of WebRTC ICE candidates for the peer; owner and sequence come
 * from SignalModel.
 */
package com.solritor.facetime.signal;

import java.util.List;

import org.webrtc.IceCandidate;

public class IceCandidatesModel extends SignalModel {

    public IceCandidatesModel(List<IceCandidate> candidates) {
        this.candidates = candidates;
    }

    public List<IceCandidate> candidates;
}
