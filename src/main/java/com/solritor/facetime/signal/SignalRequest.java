/*
 * Builds the body of a signalling message addressed to a peer client. The constructor stamps the
 * payload with this device's uuid as owner and with the call sequence, stores it as data, and then
 * fills fields that depend on the type. An SDP payload with no contactor becomes an accepted
 * reply, while one with a contactor fills in the call routing fields. A client action copies its
 * action string.
 */
package com.solritor.facetime.signal;

import com.solritor.base.network.BaseRequest;
import com.solritor.module.Contactor;
import com.solritor.module.Device;
import com.solritor.module.Record;

public class SignalRequest extends BaseRequest {

    /**
     * Device.read() must return a stored device, and the model must match requestType, because the
     * Sdp and ClientAction branches cast it. The given model object is changed in place, so its
     * owner and sequence always reflect the last request built from it.
     */
    public SignalRequest(String addr, Contactor contactor, SignalRequestType requestType, SignalModel model, String sequence) {
        super(addr);
        this.sequence = sequence;
        client = contactor.uuid;
        type = requestType;
        model.owner = Device.read().uuid;
        model.sequence = sequence;
        data = model;
        if (requestType == SignalRequestType.Sdp) {
            SdpModel sdpModel = (SdpModel) model;
            // A reply sends only the accepted action; the routing and type fields keep their
            // default of 0.
            if (sdpModel.contactor == null) {
                //回复模式
                action = Record.RecordStatus.accepted.name();
            } else {
                // Enum values are sent as ordinals, so the first ContactorType constant goes out
                // as 0, and reordering an enum changes what the server receives.
                callee_type = contactor.type.ordinal();
                caller_type = currentDeviceType.ordinal();
                call_type = sdpModel.call_type.ordinal();
                client_account = contactor.account;
            }
        } else if (requestType == SignalRequestType.ClientAction) {
            ClientActionModel clientActionModel = (ClientActionModel) model;
            action = clientActionModel.action;
        }
    }

    /**
     * Only Sdp and ClientAction set extra fields; every other type sends just the stamped payload.
     */
    public enum SignalRequestType {
        Sdp,
        IceCandidate,
        SendSticker,
        ClientAction,
        NewCall
    }

    public int call_type;

    public int callee_type;

    public int caller_type;

    public int client_account;

    public String my_name;

    public String call_name;

    public String sequence;

    /**
     * 对方的uuid
     */
    public String client;

    public SignalRequestType type;

    /**
     * 一个对象，对应type字段
     */
    public Object data;

    public String action;

    /**
     * Static and shared by every request. An outgoing SDP request reads its ordinal, so it must be
     * set before one is built.
     */
    public static Contactor.ContactorType currentDeviceType;
}
