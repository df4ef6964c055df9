/*
 * Runs one call session on either side, from setup to teardown. A caller asks the server for ICE
 * servers, then takes the server's sequence, builds the peer connection and sends an offer. A
 * callee checks the call with the server under a 5 s timeout, then has the callee created and
 * answers from the remote SDP in acceptCall. Signals from EventBus and the WebSocket are matched
 * on mSequence and turned into FaceTimeEvents. reset() tears everything down once and is reached
 * from timeouts, failures, remote actions and ICE failure.
 */
package com.solritor.facetime.webrtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.solritor.base.Cache;
import com.solritor.base.infra.LogInfra;
import com.solritor.base.manager.BaseManager;
import com.solritor.base.network.ErrorResponse;
import com.solritor.base.util.JsonUtil;
import com.solritor.facetime.event.FaceTimeEvent;
import com.solritor.facetime.event.PeerStateEvent;
import com.solritor.facetime.iot.PushManager;
import com.solritor.facetime.render.HomentStreamRender;
import com.solritor.facetime.signal.CallCheckRequest;
import com.solritor.facetime.signal.CallCheckResponse;
import com.solritor.facetime.signal.ClientActionModel;
import com.solritor.facetime.signal.DataChannelMsg;
import com.solritor.facetime.signal.IceCandidatesModel;
import com.solritor.facetime.signal.IcesRequest;
import com.solritor.facetime.signal.IcesResponse;
import com.solritor.facetime.signal.NewCallModel;
import com.solritor.facetime.signal.SdpModel;
import com.solritor.facetime.signal.SignalRequest;
import com.solritor.facetime.stream.IStreamingManager;
import com.solritor.facetime.websocket.WebSocketChannel;
import com.solritor.facetime.websocket.WebSocketMsg;
import com.solritor.module.Contactor;
import com.solritor.module.Record;
import com.solritor.module.Record.CallType;
import com.solritor.module.Record.RecordStatus;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;
import org.webrtc.VideoRenderer;

public class WebRtcClient  extends BaseManager implements WebSocketChannel.WebSocketChannelEvents {
    private static final String TAG = "webrtc";
    private static final String REQUEST_TYPE_ICES = "ices";
    /**
     * When this message fires on mHandler, the session is reset. checkCall arms it, and a
     * call_check reply, an incoming offer or reset() removes it.
     */
    private static final int MSG_TYPE_CHECK_CALL_TIME_OUT = 0;
    private static final int MSG_TYPE_CALL_ICES_TIME_OUT = 1;
    /**
     * The remote side's SDP and call data. For a callee built from a NewCallModel it stays null
     * until an Sdp message arrives, and its presence decides whether createCallee runs at once or
     * waits for the offer.
     */
    private SdpModel remoteSdpModel;
    private SessionDescription description;
    private Context mContext;
    /**
     * The call's identity: ICE candidates and client actions with any other sequence are ignored.
     * A caller's first value is a timestamp, which the call_ices reply overwrites.
     */
    private String mSequence;
    private EglBase rootEglBase;
    private PeerConnectionFactory mFactory;
    private Contactor mContactor;
    private AIPeerConnection mConnection;
    private boolean isCaller;
    private CallType mCallType;
    /**
     * Makes reset() run only once, however many failure paths reach it.
     */
    private boolean isReset = false;
    /**
     * Bound to the main looper, so timeout resets run on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            if (message.what == MSG_TYPE_CHECK_CALL_TIME_OUT) {
                reset();
            }
        }
    };

    public WebRtcClient(Context context, PeerConnectionFactory factory, SdpModel model) {
        // An empty sequence leaves the context, factory and other fields unset and ends the
        // session at once.
        if (TextUtils.isEmpty(model.sequence)) {
            reset();
            return;
        }
        isCaller = false;
        mContext = context;
        mFactory = factory;
        mContactor = model.contactor;
        remoteSdpModel = model;
        mSequence = model.sequence;
        mCallType = model.call_type;
        init();
        // Passing null makes checkCall read time, client and sequence from remoteSdpModel.
        checkCall(null);
    }

    public WebRtcClient(Context context, PeerConnectionFactory factory, NewCallModel model) {
        if (TextUtils.isEmpty(model.sequence)) {
            reset();
            return;
        }
        isCaller = false;
        mContext = context;
        mFactory = factory;
        mSequence = model.sequence;
        init();
        // The callee's contactor and call type are not set here; they come from the offer that
        // arrives later over the WebSocket.
        checkCall(model);
    }

    public WebRtcClient(Context context, PeerConnectionFactory factory, Contactor user, CallType callType) {
        isCaller = true;
        mContext = context;
        mFactory = factory;
        mContactor = user;
        mCallType = callType;
        mSequence = "" + System.currentTimeMillis();
        init();
        // The reply to this request arrives as a call_ices WebSocket message, and a request error
        // arrives in baseError.
        applyCall();
    }

    private void init() {
        // The same EGL context is passed for hardware video encode and decode and is later shared
        // with the local and remote renderers.
        rootEglBase = EglBase.create();
        mFactory.setVideoHwAccelerationOptions(rootEglBase.getEglBaseContext(), rootEglBase.getEglBaseContext());
    }

    private void applyCall() {
        // The reply is matched by message type in onWebSocketMessage; failures end up in baseError
        // with this request attached.
        IcesRequest request = new IcesRequest(transactions.createTransaction(), REQUEST_TYPE_ICES);
        request.type = mContactor.type;
        request.client = mContactor.uuid;
        request.account = mContactor.account;
        ClientsManager.getInstance().sendMsg(MessageType.call_ices.name(), request);
    }

    private void checkCall(NewCallModel model) {
        CallCheckRequest request = new CallCheckRequest();
        if (model != null) {
            request.time = model.time;
            request.client = model.contactor.uuid;
            request.sequence = model.sequence;
        } else {
            request.time = remoteSdpModel.time;
            request.client = remoteSdpModel.contactor.uuid;
            request.sequence = mSequence;
        }
        // If no call_check reply arrives within 5000 ms, the handler calls reset(). A reply, or an
        // incoming SDP, removes this message first; a reply that comes before the offer sets it
        // again.
        mHandler.sendEmptyMessageDelayed(MSG_TYPE_CHECK_CALL_TIME_OUT, 5 * 1000);
        ClientsManager.getInstance().sendMsg(MessageType.call_check.name(), request);
    }

    public String getSequence() {
        return mSequence;
    }

    /**
     * Each ICE server is rebuilt with a secure TLS certificate policy and an empty hostname before
     * the connection is made. The local stream gets video only for the video and camera call
     * types; any other type gives audio only.
     */
    private void creatPeerConnection(Contactor client, List<PeerConnection.IceServer> servers, CallType callType) {
        List<PeerConnection.IceServer> copyServers = new ArrayList<>();
        for (PeerConnection.IceServer server : servers) {
            copyServers.add(new PeerConnection.IceServer(server.uri, server.username, server.password, PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE, ""));
        }

        mConnection = new AIPeerConnection(mContext, mSequence, client, copyServers, callType, mFactory);
        mConnection.addStream(Cache.get(IStreamingManager.class).setup_local(mFactory, (callType == CallType.video) || (callType == CallType.camera)).media);
    }

    public Contactor getContactor() {
        return mContactor;
    }

    private void createOffer() {
        mConnection.createOffer();
    }

    @Override
    protected void baseError(ErrorResponse error) {
        // A failed ICE request tells the UI with applyCallFail and ends the session. A failed call
        // check for this sequence still creates the callee when the offer is already known.
        if (error.request instanceof IcesRequest) {
            EventBus.getDefault().post(new FaceTimeEvent(FaceTimeEvent.EventType.applyCallFail, error.message));
            reset();
        } else if (error.request instanceof CallCheckRequest) {
            CallCheckRequest request = (CallCheckRequest) error.request;
            // Only an error for the current sequence counts. The callee is still created from
            // remoteSdpModel; a callee from a new-call notice is created by its offer instead.
            if (request.sequence.equals(mSequence)) {
                if (remoteSdpModel != null) {
                    ClientsManager.getInstance().createCallee(remoteSdpModel.call_type);
                }
            } else {
                return;
            }
        }
    }

    /**
     * Caller side: the answer sets the remote description on the connection built from the
     * call_ices reply, and mCallType takes the type the answer carries.
     */
    protected void callAccepted(SdpModel model) {
        remoteSdpModel = model;
        mCallType = model.call_type;
        setRemoteDescription(remoteSdpModel.toDescription());
        mConnection.setReady();
        EventBus.getDefault().post(new FaceTimeEvent(FaceTimeEvent.EventType.accepted));
    }

    /**
     * Callee side: remoteSdpModel must be set. The connection uses the offer's contactor and ICE
     * servers, while the local stream follows the callType passed in, which may differ from the
     * offered one.
     */
    public void acceptCall(CallType callType) {
        mCallType = callType;
        creatPeerConnection(remoteSdpModel.contactor, remoteSdpModel.ices, callType);
        setRemoteDescription(remoteSdpModel.toDescription());
        mConnection.setReady();
    }

    public CallType getCallType() {
        return mCallType;
    }

    /**
     * Does nothing unless both a connection and a saved description exist.
     */
    public void retry() {
        if (mConnection != null && description != null) {
            setRemoteDescription(description);
        }
    }

    private void setRemoteDescription(SessionDescription sdp) {
        LogInfra.Log.i(TAG, "SPDTAG setRemoteDescription");
        mConnection.setRemoteDescription(sdp);
    }

    /**
     * Init errors are printed and skipped, and the renderer is still attached as the local sink
     * under a null id.
     */
    public void setLocalRenderer(HomentStreamRender localRender) {
        try {
            localRender.init(rootEglBase.getEglBaseContext(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Cache.get(IStreamingManager.class).render(null, new VideoRenderer(localRender));
    }

    /**
     * The remote sink is keyed by the contactor's uuid, so mContactor must be set before this is
     * called.
     */
    public void setRemoteRenderer(HomentStreamRender remoteRender) {
        remoteRender.init(rootEglBase.getEglBaseContext(), null);
        Cache.get(IStreamingManager.class).render(mContactor.uuid, new VideoRenderer(remoteRender));
    }

    public void switchLocalCamera() {
        Cache.get(IStreamingManager.class).switchLocalCamera();
    }

    /**
     * Runs on an EventBus background thread. Candidates that arrive before mConnection exists, or
     * that carry another sequence, are dropped and not kept for later.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onSignal(IceCandidatesModel model) {
        if (mConnection != null && mSequence.equals(model.sequence)) {
            for (IceCandidate c : model.candidates) {
                mConnection.addRemoteIceCandidate(c);
            }
        } else {
            return;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)

    public void onMsg(DataChannelMsg msg) {
        switch (msg.msgType) {
            case closeMic:
                EventBus.getDefault().post(new FaceTimeEvent(FaceTimeEvent.EventType.remoteCloseMic));
                break;
            case closeCamera:
                EventBus.getDefault().post(new FaceTimeEvent(FaceTimeEvent.EventType.remoteCloseCamera));
                break;
            case openMic:
                EventBus.getDefault().post(new FaceTimeEvent(FaceTimeEvent.EventType.remoteOpenMic));
                break;
            case openCamera:
                EventBus.getDefault().post(new FaceTimeEvent(FaceTimeEvent.EventType.remoteOpenCamera));
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)

    public void onEvent(PeerStateEvent event) {
        if (event.state == PeerConnection.IceConnectionState.CONNECTED) {
            EventBus.getDefault().post(new FaceTimeEvent(FaceTimeEvent.EventType.connected));
        } else if (event.state == PeerConnection.IceConnectionState.DISCONNECTED) {

        } else if (event.state == PeerConnection.IceConnectionState.FAILED) {
            SignalRequest signalRequest = new SignalRequest(transactions.createTransaction(), mContactor, SignalRequest.SignalRequestType.ClientAction, new ClientActionModel(Record.RecordStatus.hangup.name()), mSequence);
            ClientsManager.getInstance().sendMsg(MessageType.call_signal.name(), signalRequest);
            reset();
            EventBus.getDefault().post(new FaceTimeEvent(FaceTimeEvent.EventType.disconnect));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)

    public void onSignal(ClientActionModel model) {
        if (!mSequence.equals(model.sequence)) {
            return;
        }
        reset();
        if (model.action.equals(Record.RecordStatus.hangup.name())) {
            EventBus.getDefault().post(new FaceTimeEvent(FaceTimeEvent.EventType.hangup));
        } else if (model.action.equals(Record.RecordStatus.missed.name())) {
            EventBus.getDefault().post(new FaceTimeEvent(FaceTimeEvent.EventType.missed));
        } else if (model.action.equals(Record.RecordStatus.busy.name())) {
            EventBus.getDefault().post(new FaceTimeEvent(FaceTimeEvent.EventType.busy));
        } else if (model.action.equals(Record.RecordStatus.rejected.name())) {
            EventBus.getDefault().post(new FaceTimeEvent(FaceTimeEvent.EventType.reject));
        } else if (model.action.equals(Record.RecordStatus.silent.name())) {
            EventBus.getDefault().post(new FaceTimeEvent(FaceTimeEvent.EventType.silent));
        }
    }

    /**
     * Switches the local audio track and tells the peer over the data channel; with no connection,
     * only the local track changes.
     */
    public void setMic(boolean isOn) {
        Cache.get(IStreamingManager.class).local_audio_enable(isOn);
        sendMsg(new DataChannelMsg(isOn ? DataChannelMsg.MsgType.openMic : DataChannelMsg.MsgType.closeMic));
    }

    public void setCamera(boolean isOn) {
        Cache.get(IStreamingManager.class).local_video_enable(isOn);
        sendMsg(new DataChannelMsg(isOn ? DataChannelMsg.MsgType.openCamera : DataChannelMsg.MsgType.closeCamera));
    }

    /**
     * Only sends the status to the peer; teardown is left to reset().
     */
    public void hangup(RecordStatus status) {
        SignalRequest signalRequest = new SignalRequest(transactions.createTransaction(), mContactor, SignalRequest.SignalRequestType.ClientAction, new ClientActionModel(status.name()), mSequence);
        ClientsManager.getInstance().sendMsg(MessageType.call_signal.name(), signalRequest);
    }

    private void sendMsg(DataChannelMsg msg) {
        if (mConnection != null) {
            mConnection.sendP2PMsg(msg);
        }
    }

    /**
     * The order is: cancel the timeout, release the sequence, reset the streams, remove the
     * connection, release EGL. Exceptions are printed, so super.destroy() still runs.
     */
    protected void reset() {
        if (isReset) {
            return;
        }
        mHandler.removeMessages(MSG_TYPE_CHECK_CALL_TIME_OUT);
        ClientsManager.getInstance().release(mSequence);
        isReset = true;
        try {
            Cache.get(IStreamingManager.class).reset();
            if (mConnection != null) {
                mConnection.remove();
            }
            if (rootEglBase != null) {
                rootEglBase.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.destroy();
    }

    @Override
    public void onWebSocketMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        try {
            WebSocketMsg msg = JsonUtil.fromJson(message, WebSocketMsg.class);
            if (TextUtils.isEmpty(msg.type) || msg.data == null) {
                return;
            }
            if (msg.type.equals(MessageType.call_check.name())) {
                mHandler.removeMessages(MSG_TYPE_CHECK_CALL_TIME_OUT);
                String jsonStr = JsonUtil.toJson(msg.data);
                CallCheckResponse response = JsonUtil.fromJson(jsonStr, CallCheckResponse.class);
                // Any status other than 200 ends the session with no UI event.
                if (response.status != 200) {
                    reset();
                    return;
                }
                // timeout true means the server no longer accepts this call, so the session is
                // ended.
                if (!response.timeout) {
                    if (remoteSdpModel != null) {
                        ClientsManager.getInstance().createCallee(remoteSdpModel.call_type);
                    } else {
                        // A callee from a new-call notice has no offer yet: the offer creates it,
                        // and is waited for as long as the reply was.
                        mHandler.sendEmptyMessageDelayed(MSG_TYPE_CHECK_CALL_TIME_OUT, 5 * 1000);
                    }
                } else {
                    //时间过了没有执行上
                    reset();
                }
                return;
            }
            if (msg.type.equals(MessageType.call_ices.name())) {
                String jsonStr = JsonUtil.toJson(msg.data);
                IcesResponse response = JsonUtil.fromJson(jsonStr, IcesResponse.class);
                if (response.status != 200 || TextUtils.isEmpty(response.sequence)) {
                    EventBus.getDefault().post(new FaceTimeEvent(FaceTimeEvent.EventType.applyCallFail, response.message));
                    reset();
                    return;
                }
                // The server's client uuid and sequence replace the local ones before the
                // connection is built, so the connection and later signals use them.
                mContactor.uuid = response.client;
                mSequence = response.sequence;
                creatPeerConnection(mContactor, response.items, mCallType);
                createOffer();
                EventBus.getDefault().post(new FaceTimeEvent(FaceTimeEvent.EventType.applyCallSuccess));
                return;
            }
            // Only a callee still waiting for its offer takes an Sdp message here; a caller's or
            // an answering callee's messages are handed to PushManager.
            if (!isCaller && remoteSdpModel == null && msg.type.equals(SignalRequest.SignalRequestType.Sdp.name())) {
                //没有准备接通，先取消所有的时间
                mHandler.removeMessages(MSG_TYPE_CHECK_CALL_TIME_OUT);
                String jsonStr = JsonUtil.toJson(msg.data);
                SdpModel offer = JsonUtil.fromJson(jsonStr, SdpModel.class);
                mContactor = offer.contactor;
                remoteSdpModel = offer;
                mCallType = remoteSdpModel.call_type;
                ClientsManager.getInstance().createCallee(remoteSdpModel.call_type);
            } else {
                PushManager.getInstance().handleMsg(message);
            }
        } catch (Exception e) {
            LogInfra.Log.i(TAG, "Exception:" + e.getMessage());
        }
    }

    /**
     * Closing or losing the socket does not end the session.
     */
    @Override
    public void onWebSocketClose() {
    }

    @Override
    public void onWebSocketError(String description) {
    }
}
