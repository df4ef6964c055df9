/*
 * Signal payload carrying a WebRTC session description, the call type, the contactor and the ICE
 * servers. When SignalRequest receives this payload with no contactor, it sends it as an accepted
 * reply; with a contactor, it fills in the outgoing call fields.
 */
package com.solritor.facetime.signal;

import com.solritor.module.Contactor;
import com.solritor.module.Device;
import com.solritor.module.Record;

import java.util.List;

import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

public class SdpModel extends SignalModel{

    public SdpModel(String sdp, String type, Record.CallType call_type,Contactor contactor, List<PeerConnection.IceServer> iceServers){
        this.sdp=sdp;
        this.type=type;
        this.call_type=call_type;
        this.contactor=contactor;
        this.ices=iceServers;
    }

    public String sdp;

    public String type;

    public Record.CallType call_type;

    /***
     * 如果为空，则认为是被叫方
     */
    public Contactor contactor;

    public List<PeerConnection.IceServer> ices;

    /**
     * 被呼叫方是否自动接听
     */
    public boolean auto_answer() {
        // Returns true only when a contactor is set, that contactor is a Device, and Device.read()
        // returns a stored device; in that case the result is the stored device's own auto_answer
        // value. Every other case returns false.
        Device device = Device.read();
        if (contactor != null && contactor.type == Contactor.ContactorType.Device && device != null) {
            return device.auto_answer();
        }
        return false;
    }

    public String time;

    /**
     * Rebuilds a SessionDescription from the stored canonical type string, for example offer or
     * answer, together with the SDP text.
     */
    public SessionDescription toDescription() {
        return new SessionDescription(
                SessionDescription.Type.fromCanonicalForm(type), sdp);
    }
}
