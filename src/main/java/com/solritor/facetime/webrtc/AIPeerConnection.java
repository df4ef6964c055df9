/*
 * Manages one WebRTC peer connection to a single contact and relays its signalling through
 * ClientsManager. The constructor builds the connection and a data channel. SDPObserver hands back
 * local offers and answers, which are wrapped into Sdp SignalRequests, while ConnectionObserver
 * reports ICE candidates, media streams and state changes. Three queues bridge timing gaps: local
 * candidates wait for setReady, remote candidates wait for a remote description, and data-channel
 * messages wait until the channel is open and a DataChannelEvent arrives. remove releases the
 * executor, data channel and connection.
 */
package com.solritor.facetime.webrtc;

import android.content.Context;
import android.util.Log;

import com.solritor.base.Cache;
import com.solritor.base.infra.LogInfra;
import com.solritor.base.manager.BaseManager;
import com.solritor.base.network.BaseResponse;
import com.solritor.base.util.JsonUtil;
import com.solritor.facetime.event.DataChannelEvent;
import com.solritor.facetime.event.FaceTimeEvent;
import com.solritor.facetime.event.PeerStateEvent;
import com.solritor.facetime.signal.DataChannelMsg;
import com.solritor.facetime.signal.IceCandidatesModel;
import com.solritor.facetime.signal.SdpModel;
import com.solritor.facetime.signal.SignalRequest;
import com.solritor.facetime.stream.IStreamingManager;
import com.solritor.module.Account;
import com.solritor.module.Contactor;
import com.solritor.module.Device;
import com.solritor.module.Record;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;
import org.webrtc.WebrtcUtil;

public class AIPeerConnection extends BaseManager implements
    ConnectionObserver.Callbacks,
    SDPObserver.Callbacks {
    private final static String TAG = "webrtc";

    private Contactor contactor;
    private List<IceCandidate> remoteCandidates;
    private List<IceCandidate> localCandidates;
    private SDPObserver observer;
    private PeerConnection connection;
    /**
     * Gates outgoing candidates: false until setReady, after which each new local candidate is
     * sent as soon as it arrives.
     */
    private boolean isReady = false;
    private int sendSdpTimes = 0;
    private int sendCandidateTimes = 0;
    private List<PeerConnection.IceServer> servers;
    private String sequence;
    private Record.CallType call_type;
    private DataChannel dataChannel;

    private ExecutorService mExecutorService = Executors.newFixedThreadPool(2);

    // Messages queued while the data channel is not open yet
    private List<DataChannelMsg> mMsgList = new ArrayList<>();

    /**
     * Order matters: the observer must exist before createPeerConnection reads its constraints,
     * and only then can the connection be handed back to it.
     */
    public AIPeerConnection(final Context context, String sequence, Contactor contactor,
                            List<PeerConnection.IceServer> servers,Record.CallType call_type,PeerConnectionFactory factory) {
        this.sequence = sequence;
        this.contactor = contactor;
        this.call_type = call_type;
        remoteCandidates = new ArrayList<>();
        localCandidates = new ArrayList<>();
        observer = new SDPObserver(context, this);
        this.servers = servers;
        createPeerConnection(factory);
        observer.setPeerConnection(connection);
        DataChannel.Init init = new DataChannel.Init();
        // Created with default settings before any offer is made, so the data channel is part of
        // the SDP negotiated later.
        dataChannel = connection.createDataChannel("pad",init);
    }

    private void createPeerConnection(PeerConnectionFactory factory) {
        PeerConnection.RTCConfiguration rtcConfig =
            new PeerConnection.RTCConfiguration(servers);
        // TCP candidates are only useful when connecting to a server that supports
        // ICE-TCP.
        rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.ENABLED;
        rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
        rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.NEGOTIATE;
        rtcConfig.keyType = PeerConnection.KeyType.ECDSA;
        // Continual gathering keeps reporting candidates after the initial set, so
        // receivedIceCandidates can fire late in the call.
        rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
        connection = factory.createPeerConnection(rtcConfig,
            observer.constraints, new ConnectionObserver(this));
    }

    /**
     * A null message or a missing channel drops the message, and a channel not yet OPEN queues it
     * for onEvent. Otherwise the message is serialised to JSON and sent on the executor thread.
     */
    public void sendP2PMsg(final DataChannelMsg msg) {
        if(msg == null || dataChannel == null){
            return;
        }
        if(dataChannel.state() != DataChannel.State.OPEN){
            mMsgList.add(msg);
            return;
        }
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                String json = JsonUtil.toJson(msg);
                ByteBuffer byteBuffer = ByteBuffer.wrap(json.getBytes());
                // false marks the payload as text rather than binary.
                DataChannel.Buffer buffer = new DataChannel.Buffer(byteBuffer,false);
                dataChannel.send(buffer);
            }
        });
    }

    @Override
    public void readyToSendSdpOffer(final SessionDescription sessionDescription) {
        LogInfra.Log.i(TAG,"SPDTAG readyToSendSdpOffer");
        SessionDescription new_session = lowDescription(sessionDescription);
        Contactor my = new Contactor();
        Device device = Device.read();
        Account account = Account.read();
        my.uuid = device.uuid;
        String call_name = contactor.name;
        String my_name ;
        if(contactor.type == Contactor.ContactorType.Friend){
            my.type = Contactor.ContactorType.Friend;
            my.name = contactor.call_me;
            my_name = contactor.call_me;
            my.avatar = account.account_avatar;
        }else{
            my.type = Contactor.ContactorType.valueOf(device.type);
            my.name = account.name;
            my_name = account.name;
            my.avatar = account.avatar;
        }

        // Only the offer carries the caller details and the ICE server list; the answer sends null
        // for both.
        SignalRequest request = new SignalRequest(transactions.createTransaction(),
            this.contactor,SignalRequest.SignalRequestType.Sdp,new SdpModel(new_session.description,
            new_session.type.canonicalForm(), call_type,my,servers),sequence);
        request.my_name = my_name;
        request.call_name = call_name;
        ClientsManager.getInstance().sendMsg(MessageType.call_signal.name(), request);
    }

    @Override
    public void readyToSendSdpAnswer(final SessionDescription sessionDescription) {
        LogInfra.Log.i(TAG,"SPDTAG readyToSendSdpAnswer");
        SessionDescription new_session = lowDescription(sessionDescription);
        SignalRequest request = new SignalRequest(transactions.createTransaction(),
            this.contactor,SignalRequest.SignalRequestType.Sdp,new SdpModel(new_session.description,
            new_session.type.canonicalForm(), call_type,null,null),sequence);
        ClientsManager.getInstance().sendMsg(MessageType.call_signal.name(), request);
    }

    /**
     * Flushes every candidate gathered so far in one signal, then empties the buffer so none is
     * sent twice.
     */
    public void setReady() {
        LogInfra.Log.i(TAG,"setReady");
        isReady = true;
        sendCandidate();
        localCandidates.clear();
    }

    @Override
    public void receivedIceCandidates(IceCandidate iceCandidate) {
        if (iceCandidate == null) {
            LogInfra.Log.e(TAG,"Received and ignoring null ice candidates.");
            return;
        }
        LogInfra.Log.i(TAG,"receivedIceCandidates");
        localCandidates.add(iceCandidate);
        if (isReady) {
            sendCandidate();
            localCandidates.clear();
        }
    }

    @Override
    public void removedIceCandidates(IceCandidate[] iceCandidates) {
        // Returns only when there is no connection and the array has entries. Pending remote
        // candidates are applied first so that the removal sees them.
        if (connection == null && iceCandidates != null && iceCandidates.length > 0) {
            return;
        }
        drainCandidates();
        connection.removeIceCandidates(iceCandidates);
    }

    /**
     * Does nothing on an empty buffer; otherwise sends one IceCandidate signal carrying the whole
     * list.
     */
    private void sendCandidate() {
        if (localCandidates.isEmpty()) {
            return;
        }
        SignalRequest request = new SignalRequest(transactions.createTransaction(),
            this.contactor,SignalRequest.SignalRequestType.IceCandidate,
            new IceCandidatesModel(localCandidates),sequence);
        ClientsManager.getInstance().sendMsg(MessageType.call_signal.name(), request);
    }

    /**
     * Candidates that arrive before the remote description is set are parked in remoteCandidates;
     * setRemoteDescription later adds them through drainCandidates.
     */
    public void addRemoteIceCandidate(final IceCandidate candidate) {
        LogInfra.Log.i(TAG,"addRemoteIceCandidate");
        if (connection == null || connection.getRemoteDescription() == null) {
            LogInfra.Log.e(TAG,"Adding iceCandidate to pending");
            remoteCandidates.add(candidate);
        } else {
            LogInfra.Log.d(TAG,"Adding iceCandidate  sdpMid:" + candidate.sdpMid
                + "    sdp:" + candidate.sdp
                + "   serverUrl:" + candidate.serverUrl);
            connection.addIceCandidate(candidate);
        }
    }

    /**
     * Adds every parked remote candidate in arrival order and empties the list, so each one is
     * added once.
     */
    private void drainCandidates() {
        if (remoteCandidates != null) {
            Log.d(TAG, "Add " + remoteCandidates.size() + " remote candidates");
            for (IceCandidate candidate : remoteCandidates) {
                connection.addIceCandidate(candidate);
            }
            remoteCandidates.clear();
        }
    }

    @Override
    public void iceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
        // Posts the new ICE state on the EventBus, keyed by the contact's uuid.
        EventBus.getDefault().post(new PeerStateEvent(contactor.uuid,iceConnectionState));
    }

    /**
     * Does nothing without a connection. The SDP text goes through WebrtcUtil.preferCodec with
     * H264 before being applied, and drainCandidates runs right after the remote description has
     * been requested.
     */
    public void setRemoteDescription(SessionDescription sessionDescription) {
        LogInfra.Log.i(TAG,"SPDTAG setRemoteDescription");
        if (connection == null) {
            return;
        }
        String sdpDescription = sessionDescription.description;
        sdpDescription = WebrtcUtil.preferCodec(sdpDescription, "H264");

        Log.d(TAG, "Set remote SDP.");
        SessionDescription sdpRemote =
            new SessionDescription(sessionDescription.type, sdpDescription);
        LogInfra.Log.i(TAG,"setRemoteDescription");
        connection.setRemoteDescription(observer, sdpRemote);
        drainCandidates();
    }

    @Override
    public void receivedMediaStream(MediaStream mediaStream) {
        if (mediaStream == null) {
            LogInfra.Log.e(TAG,"Received and ignoring null media stream.");
            return;
        }
        LogInfra.Log.i(TAG,"receivedMediaStream");
        LogInfra.Log.d(TAG,"Received media stream." + mediaStream.videoTracks.size() + ":" + mediaStream.audioTracks.size());
        Cache.get(IStreamingManager.class).put_stream(contactor.uuid,mediaStream);
        EventBus.getDefault().post(new FaceTimeEvent(FaceTimeEvent.EventType.receiveStream));
    }

    @Override
    public void removeMediaStream(MediaStream mediaStream) {
        LogInfra.Log.i(TAG,"removeMediaStream");
        if (mediaStream == null) {
            LogInfra.Log.e(TAG,"Ignoring removal of null media stream.");
            return;
        }
        if (connection == null) {
            return;
        }
        LogInfra.Log.d(TAG,"Remove media stream.");
        connection.removeStream(mediaStream);
    }

    /**
     * Tears down in order: stop the executor so no new sends start, unregister and dispose the
     * data channel, dispose the connection, then drop the observer's reference. Nulling the fields
     * makes sendP2PMsg, addStream, setRemoteDescription and removeMediaStream return early
     * afterwards.
     */
    public void remove() {
        destroy();
        mExecutorService.shutdown();
        if(dataChannel != null){
            dataChannel.unregisterObserver();
            dataChannel.dispose();
            dataChannel = null;
        }
        if (connection != null) {
            connection.dispose();
            connection = null;
        }
        observer.dropPeerConnection();
    }

    @Override
    protected void baseResponse(BaseResponse response) {

    }

    public void addStream(MediaStream mediaStream) {
        if (connection == null) {
            return;
        }
        connection.addStream(mediaStream);
    }

    @Override
    public void createOffer() {
        observer.createOffer();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DataChannelEvent event){
        if(dataChannel == null || dataChannel.state() != DataChannel.State.OPEN){
            return;
        }
        if(!mMsgList.isEmpty()){
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    for (DataChannelMsg msg : mMsgList) {
                        String json = JsonUtil.toJson(msg);
                        ByteBuffer byteBuffer = ByteBuffer.wrap(json.getBytes());
                        DataChannel.Buffer buffer = new DataChannel.Buffer(byteBuffer,false);
                        dataChannel.send(buffer);
                    }
                    mMsgList.clear();
                }
            });
        }

    }

    /**
     * Returns the description unchanged; both SDP send paths pass through it.
     */
    private SessionDescription lowDescription(SessionDescription sessionDescription){
        return sessionDescription;
    }
}
