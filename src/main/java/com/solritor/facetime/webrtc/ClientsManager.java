/*
 * Single process-wide manager that owns the PeerConnectionFactory, the one current WebRtcClient
 * and a WebSocket signalling channel created on demand. init must run first to set the context and
 * call handler and to build the factory. call, onNewCall and onSignal then create the current
 * client or route signals to it, answering calls with a different sequence as busy. Outgoing
 * signals go through sendMsg, which opens the socket if needed and cancels the idle timer; reset,
 * release and rejections restart that timer, which closes the socket DELAY_TIME ms later. Socket
 * messages go to the current client, or to PushManager when there is none.
 */
package com.solritor.facetime.webrtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.solritor.base.BaseApplication;
import com.solritor.base.Config;
import com.solritor.base.infra.LogInfra;
import com.solritor.base.manager.BaseManager;
import com.solritor.facetime.iot.PushManager;
import com.solritor.facetime.signal.ClientActionModel;
import com.solritor.facetime.signal.NewCallModel;
import com.solritor.facetime.signal.SdpModel;
import com.solritor.facetime.signal.SignalRequest;
import com.solritor.facetime.websocket.WebSocketChannel;
import com.solritor.module.Contactor;
import com.solritor.module.Record;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.WebrtcUtil;

public class ClientsManager extends BaseManager{
    private final static String TAG = "webrtc";
    private WebSocketChannel mWebSocketChannelClient;
    /**
     * Default endpoint; readConfig replaces it with the configured value when that value is
     * non-empty.
     */
    private static String WEBSOCKET_URL = "ws://websocket.sample.example";
    private Context mContext;
    private Handler mHandler;
    private CallHandler mCallHandler;
    private PeerConnectionFactory mFactory;
    private WebRtcClient mCurrentClient;
    /**
     * Idle time in ms, 5 s, before the socket is closed.
     */
    private static final int DELAY_TIME = 5000;

    /**
     * Holder idiom: the instance is created on first access, and class initialisation makes that
     * happen only once across threads.
     */
    public static ClientsManager getInstance() {
        return Builder.instance;
    }

    // Disconnects the idle web socket after DELAY_TIME
    private Runnable mResetSocketRunable;

    private static class Builder {
        public static ClientsManager instance = new ClientsManager();
    }

    private ClientsManager() {
        readConfig();
        // Main-looper handler, so the idle disconnect runs on the main thread.
        mHandler = new Handler(Looper.getMainLooper());
        // Closes and forgets the socket; the next sendMsg then opens a fresh one.
        mResetSocketRunable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (mWebSocketChannelClient != null) {
                        mWebSocketChannelClient.disconnect(false);
                        mWebSocketChannelClient = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private void readConfig(){
        Config config = new Config(BaseApplication.getContext());
        String webSocket = config.web_socket();
        Log.e(TAG,"webSocket = " + webSocket);
        if(!TextUtils.isEmpty(webSocket)){
            WEBSOCKET_URL = webSocket;
        }
    }

    /**
     * Must run before any call, because mContext and mFactory, which are passed to every
     * WebRtcClient, are set only here. WebrtcUtil.isDevice is true only for the Device type, while
     * the separate isDevice flag goes to the factory setup.
     */
    public void init(Context context, Contactor.ContactorType type, boolean isDevice,CallHandler handler) {
        mContext = context;
        mCallHandler = handler;
        SignalRequest.currentDeviceType = type;
        WebrtcUtil.isDevice = (type == Contactor.ContactorType.Device);
        createPeerConnectionFactoryInternal(isDevice);
    }

    private void createPeerConnectionFactoryInternal(boolean isDevice) {
        // Tracer and field trials are set before the Android globals and the factory are created;
        // only the FlexFEC trial is enabled.
        PeerConnectionFactory.initializeInternalTracer();
        String fieldTrials = "";
        fieldTrials += WebRtcConstants.VIDEO_FLEXFEC_FIELDTRIAL;
        PeerConnectionFactory.initializeFieldTrials(fieldTrials);
        Log.d(TAG, "Field trials: " + fieldTrials);
        PeerConnectionFactory.initializeAndroidGlobals(mContext, isDevice);

        final PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
        options.networkIgnoreMask = 0;
        options.disableNetworkMonitor = false;
        mFactory = new PeerConnectionFactory(options);
        Log.d(TAG,"Peer connection factory created.");
    }

    public WebRtcClient getCurrentClient() {
        return mCurrentClient;
    }

    /**
     * Returns the existing client unchanged if one exists, ignoring the contactor and type given;
     * a new client is made only when none is current.
     */
    public WebRtcClient call(Contactor contactor, Record.CallType type) {
        if(mWebSocketChannelClient != null){
            mWebSocketChannelClient.clearMsg();
        }
        if (mCurrentClient == null) {
            mCurrentClient = new WebRtcClient(mContext,mFactory,contactor,type);
        }
        return mCurrentClient;
    }

    private void incomingCall(SdpModel sdpModel){
        if(mWebSocketChannelClient != null){
            mWebSocketChannelClient.clearMsg();
        }
        mCurrentClient = new WebRtcClient(mContext,mFactory,sdpModel);
    }

    private void incomingCall(NewCallModel newCallModel){
        mCurrentClient = new WebRtcClient(mContext,mFactory,newCallModel);
    }

    protected void createCallee(Record.CallType callType) {
        if(mCallHandler != null){
            mCallHandler.OnCallComing(callType);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewCall(NewCallModel model){

        LogInfra.Log.i(TAG,"onNewCall()");
        if (mCurrentClient == null) {
            LogInfra.Log.i(TAG,"incomingCall()");
            incomingCall(model);
        } else {
            if(!TextUtils.isEmpty(mCurrentClient.getSequence()) && mCurrentClient.getSequence().equals(model.sequence)){
                return;
            }
            SignalRequest request = new SignalRequest(transactions.createTransaction(),
                model.contactor,SignalRequest.SignalRequestType.ClientAction,
                new ClientActionModel(Record.RecordStatus.busy.name()),model.sequence);
            sendMsg(MessageType.call_signal.name(), request);
            sendNewResetMsg();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSignal(SdpModel sdpModel) {
        Record.RecordStatus status = null;
        if(mCallHandler != null){
            status = mCallHandler.checkStatus(sdpModel.call_type);
        }
        if (mCurrentClient == null) {
            if(status != null){
                SignalRequest request = new SignalRequest(transactions.createTransaction(),
                    sdpModel.contactor,SignalRequest.SignalRequestType.ClientAction,
                    new ClientActionModel(status.name()),sdpModel.sequence);
                sendMsg(MessageType.call_signal.name(), request);
                sendNewResetMsg();
                return;
            }
            incomingCall(sdpModel);
        } else {
            if(!TextUtils.isEmpty(mCurrentClient.getSequence()) && mCurrentClient.getSequence().equals(sdpModel.sequence)){
                mCurrentClient.callAccepted(sdpModel);
            }else{
                SignalRequest request = new SignalRequest(transactions.createTransaction(),
                    sdpModel.contactor,SignalRequest.SignalRequestType.ClientAction,
                    new ClientActionModel(Record.RecordStatus.busy.name()),sdpModel.sequence);
                sendMsg(MessageType.call_signal.name(), request);
                sendNewResetMsg();
            }
        }
    }

    public void reset(String reason) {
        if (mCurrentClient != null) {
            mCurrentClient.reset();
            mCurrentClient = null;
        }
        sendNewResetMsg();
    }

    /**
     * Unlike reset, this drops the client without calling its reset.
     */
    protected void release(String message) {
        if (mCurrentClient != null) {
            mCurrentClient = null;
        }
        sendNewResetMsg();
    }

    /**
     * Removing before posting keeps only one pending disconnect, so each call restarts the 5 s
     * countdown rather than adding another.
     */
    private void sendNewResetMsg() {
        mHandler.removeCallbacks(mResetSocketRunable);
        mHandler.postDelayed(mResetSocketRunable, DELAY_TIME);
    }

    private void createWebSocketClent() {
        mWebSocketChannelClient =
            new WebSocketChannel(mHandler, new WebSocketChannel.WebSocketChannelEvents() {

                @Override
                public void onWebSocketMessage(String message) {
                    if (mCurrentClient != null) {
                        mCurrentClient.onWebSocketMessage(message);
                    } else {
                        // No call yet: a new offer on a socket still open goes where a push goes.
                        PushManager.getInstance().handleMsg(message);
                    }
                }

                @Override
                public void onWebSocketClose() {
                    if (mCurrentClient != null) {
                        mCurrentClient.onWebSocketClose();
                    }
                    // Forgetting the closed channel makes the next sendMsg connect again.
                    mWebSocketChannelClient = null;
                }

                @Override
                public void onWebSocketError(String message) {
                    if (mCurrentClient != null) {
                        mCurrentClient.onWebSocketError(message);
                    }
                    // On error the channel is kept only while it is still REGISTERED or CONNECTED;
                    // in any other state it is dropped so that sendMsg rebuilds it.
                    if (mWebSocketChannelClient != null
                            && mWebSocketChannelClient.getState() != WebSocketChannel.WebSocketConnectionState.REGISTERED
                            && mWebSocketChannelClient.getState() != WebSocketChannel.WebSocketConnectionState.CONNECTED) {
                        mWebSocketChannelClient = null;
                    }
                }
            });
        mWebSocketChannelClient.connect(WEBSOCKET_URL);
    }

    /**
     * Cancels the idle disconnect while the socket is in use and creates the channel when none
     * exists. It does not rearm the timer; only sendNewResetMsg does that.
     */
    public void sendMsg(String topic, Object params) {
        mHandler.removeCallbacks(mResetSocketRunable);
        if (mWebSocketChannelClient == null) {
            createWebSocketClent();
        }
        mWebSocketChannelClient.sendMsg(topic, params);
    }


    public interface CallHandler{
        void OnCallComing(Record.CallType callType);
        /**
         * Returns null to let onSignal accept an incoming offer, or the status to reply with
         * instead.
         */
        Record.RecordStatus checkStatus(Record.CallType call_type);
    }
}
