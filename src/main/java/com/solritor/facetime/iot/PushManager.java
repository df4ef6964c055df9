/*
 * Turns push notices into EventBus posts. Each notice is a JSON envelope with a type, a time and
 * data. Text arrives through handleMsg, from LinkTimerTask's subscription or by id: handleId asks
 * the server for the notice, and onReponse feeds the returned text back into handleMsg. Photo,
 * account, message and speech notices are posted as their own model objects, while call signalling
 * notices are wrapped in ProcessMessage. Everything is dropped while no session is logged in.
 */
package com.solritor.facetime.iot;

import android.text.TextUtils;

import com.solritor.base.Cache;
import com.solritor.base.infra.LogInfra;
import com.solritor.base.network.Network;
import com.solritor.base.process.ProcessMessage;
import com.solritor.base.util.JsonUtil;
import com.solritor.facetime.signal.ClientActionModel;
import com.solritor.facetime.signal.ISignalNet;
import com.solritor.facetime.signal.IceCandidatesModel;
import com.solritor.facetime.signal.NewCallModel;
import com.solritor.facetime.signal.NoticeDataRequest;
import com.solritor.facetime.signal.NoticeDataResponse;
import com.solritor.facetime.signal.SdpModel;
import com.solritor.facetime.signal.SignalRequest;
import com.solritor.module.Session;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PushManager {

    private static final String TAG = "PushManager";

    /**
     * Holder class: the JVM creates the single instance once, thread-safely, on the first
     * getInstance().
     */
    private static class Builder {
        public static PushManager instance = new PushManager();
    }

    private PushManager() {
        // This registration lets onReponse receive NoticeDataResponse posts.
        EventBus.getDefault().register(this);
    }

    public static PushManager getInstance() {
        return Builder.instance;
    }

    public void handleMsg(String msg) {
        // Null or empty text is ignored before any logging or parsing.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        try {
            LogInfra.Log.w(TAG, "handleMsg() msg = " + msg);

            boolean isLogin = Session.isLogin();
            LogInfra.Log.i(TAG, "login = " + isLogin);
            if (!isLogin) {
                return;
            }

            // If type is missing, the equals calls below throw. That, a failed cast or bad JSON is
            // caught at the end and only logged.
            Notice notice = JsonUtil.fromJson(msg, Notice.class);
            // Model notices are matched by class simple name, for example a type of NewPhoto.
            // Their data must be a JSON string, which is cast and parsed a second time into that
            // class.
            if (notice.type.equals(ManagePhoto.class.getSimpleName())) {
                EventBus.getDefault().post(JsonUtil.fromJson((String) notice.data, ManagePhoto.class));
            } else if (notice.type.equals(PlayPhoto.class.getSimpleName())) {
                EventBus.getDefault().post(JsonUtil.fromJson((String) notice.data, PlayPhoto.class));
            } else if (notice.type.equals(AccountChange.class.getSimpleName())) {
                EventBus.getDefault().post(JsonUtil.fromJson((String) notice.data, AccountChange.class));
            } else if (notice.type.equals(NewMessage.class.getSimpleName())) {
                EventBus.getDefault().post(JsonUtil.fromJson((String) notice.data, NewMessage.class));
            } else if (notice.type.equals(NewPhoto.class.getSimpleName())) {
                EventBus.getDefault().post(JsonUtil.fromJson((String) notice.data, NewPhoto.class));
            } else if (notice.type.equals(SpeechCall.class.getSimpleName())) {
                EventBus.getDefault().post(JsonUtil.fromJson((String) notice.data, SpeechCall.class));
            } else if (notice.type.equals(SpeechCamera.class.getSimpleName())) {
                EventBus.getDefault().post(JsonUtil.fromJson((String) notice.data, SpeechCamera.class));
            } else if (notice.type.equals(SpeechNavigation.class.getSimpleName())) {
                EventBus.getDefault().post(JsonUtil.fromJson((String) notice.data, SpeechNavigation.class));
            } else if (notice.type.equals(SpeechPhotos.class.getSimpleName())) {
                EventBus.getDefault().post(JsonUtil.fromJson((String) notice.data, SpeechPhotos.class));
            } else if (notice.type.equals(SpeechDevice.class.getSimpleName())) {
                EventBus.getDefault().post(JsonUtil.fromJson((String) notice.data, SpeechDevice.class));
            } else if (notice.type.equals(SignalRequest.SignalRequestType.Sdp.name())) {
                SdpModel sdp = JsonUtil.fromJson(JsonUtil.toJson(notice.data), SdpModel.class);
                // Only SDP models receive the envelope's time.
                sdp.time = notice.time;
                ProcessMessage processMessage = new ProcessMessage(sdp);
                // Wrapped in ProcessMessage instead of being posted bare, unlike the model notices
                // above.
                EventBus.getDefault().post(processMessage);
            } else if (notice.type.equals(SignalRequest.SignalRequestType.IceCandidate.name())) {
                LogInfra.Log.e(TAG, "type IceCandidate");
                IceCandidatesModel iceCandidatesModel = JsonUtil.fromJson(JsonUtil.toJson(notice.data), IceCandidatesModel.class);
                ProcessMessage processMessage = new ProcessMessage(iceCandidatesModel);
                EventBus.getDefault().post(processMessage);
            } else if (notice.type.equals(SignalRequest.SignalRequestType.ClientAction.name())) {
                ClientActionModel clientActionModel = JsonUtil.fromJson(JsonUtil.toJson(notice.data), ClientActionModel.class);
                ProcessMessage processMessage = new ProcessMessage(clientActionModel);
                EventBus.getDefault().post(processMessage);
            } else if (notice.type.equals(SignalRequest.SignalRequestType.NewCall.name())) {
                NewCallModel newCallModel = JsonUtil.fromJson(JsonUtil.toJson(notice.data), NewCallModel.class);
                ProcessMessage processMessage = new ProcessMessage(newCallModel);
                EventBus.getDefault().post(processMessage);
            }
        } catch (Exception ex) {
            LogInfra.Log.w(TAG, ex);
        }
    }

    public void handleId(String id) {
        // The first argument is empty and the id is the second. The reply goes to the IHCallBack
        // built around this request.
        NoticeDataRequest noticeDataRequest = new NoticeDataRequest("", id);
        Cache.get(ISignalNet.class).requestNoticeData(noticeDataRequest).enqueue(new Network.IHCallBack<>(noticeDataRequest));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReponse(NoticeDataResponse response) {
        handleMsg(response.notice);
    }
}
