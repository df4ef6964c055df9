/*
 * Drives SDP offer/answer negotiation for one peer connection, which it holds only weakly.
 * createOffer and the SDP callbacks post their work through RunUtil.runOnUiThread, and each posted
 * task first checks that the connection is still there. A created description is rewritten to
 * prefer H264 and set as the local description. onSetSuccess then chooses between reporting an
 * offer, creating an answer or reporting the answer, based on which descriptions exist.
 * setPeerConnection must run before createOffer or dropPeerConnection.
 */
package com.solritor.facetime.webrtc;

import android.content.Context;

import com.solritor.base.infra.LogInfra;
import com.solritor.base.util.RunUtil;

import java.lang.ref.WeakReference;

import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.WebrtcUtil;

public class SDPObserver implements SdpObserver {
    private static final String TAG = "webrtc";
    /**
     * Set when an answer is requested and cleared once it is reported. This tells the answerer's
     * final onSetSuccess apart from the offerer's, which also sees both descriptions after the
     * remote answer is applied.
     */
    private boolean answered;
    /**
     * A weak reference keeps this observer from holding the connection alive; each use calls get()
     * again and stops on null.
     */
    private WeakReference<PeerConnection> peerConnectionWeakReference;
    private Context context;
    private Callbacks callbacks;
    /**
     * Shared by offers and answers, so both ask to receive audio and video.
     */
    protected final MediaConstraints constraints;

    public SDPObserver(Context context,final Callbacks callbacks) {
        this.context = context;
        this.callbacks = callbacks;
        this.constraints = new MediaConstraints();
        setConstraints();
    }

    private void setConstraints() {
        constraints.mandatory
                .add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        constraints.mandatory
                .add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        constraints.optional
                .add(new MediaConstraints.KeyValuePair("internalSctpDataChannels", "true"));
        constraints.optional
                .add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
    }

    public void createOffer() {
        RunUtil.runOnUiThread(context, new Runnable() {
            @Override public void run() {
                // The check runs inside the posted task, so a connection that is dropped or
                // collected before the task runs is logged instead of used.
                if (peerConnectionWeakReference == null || peerConnectionWeakReference.get() == null) {
                    LogInfra.Log.e(TAG, "Can't create offer, peer connection is null");
                    return;
                }
                // Passing this observer makes the created offer arrive in onCreateSuccess.
                peerConnectionWeakReference.get().createOffer(SDPObserver.this, constraints);
            }
        });
    }

    public void dropPeerConnection() {
        // Pending posted tasks will then see null and return without touching the connection.
        peerConnectionWeakReference.clear();
    }

    /**
     * Failures are only logged, so negotiation stops with no callback to the app.
     */
    @Override public void onSetFailure(String error) {
        LogInfra.Log.d(TAG, "Failed to set " + error);
    }

    @Override public void onCreateFailure(String error) {
        LogInfra.Log.d(TAG, "Failed to create " + error);
    }

    @Override public void onCreateSuccess(final SessionDescription sdp) {
        RunUtil.runOnUiThread(context, new Runnable() {
            @Override public void run() {
                if (peerConnectionWeakReference == null || peerConnectionWeakReference.get() == null) {
                    LogInfra.Log.e(TAG, "SPDTAG onCreateSuccess: Created offer, but peer connection is null");
                    return;
                }
                LogInfra.Log.i(TAG, "SPDTAG onCreateSuccess: Peer connection setting local sdp " + sdp.type);
                LogInfra.Log.i(TAG, "setLocalDescription");
                PeerConnection peerConnection = peerConnectionWeakReference.get();
                String sdpDescription = sdp.description;
                // Both the offer and the answer pass through this rewrite, so the local
                // description and what is later reported both hold the H264-preferring text.
                sdpDescription = WebrtcUtil.preferCodec(sdpDescription, "H264");
                SessionDescription sdpNew = new SessionDescription(sdp.type, sdpDescription);
                // Completion of this call comes back to onSetSuccess, which carries on the
                // negotiation.
                peerConnection.setLocalDescription(SDPObserver.this, sdpNew);
            }
        });
    }

    @Override
    public void onSetSuccess() {
        LogInfra.Log.i(TAG, "onSetSuccess");
        RunUtil.runOnUiThread(context, new Runnable() {
            @Override public void run() {
                if (peerConnectionWeakReference == null) {
                    LogInfra.Log.d(TAG, "onSetSuccess: but peer connection is null");
                    return;
                }
                PeerConnection peerConnection = peerConnectionWeakReference.get();
                if (peerConnection == null) {
                    return;
                }
                // Offerer: after the local offer is set, the remote description is null, so the
                // offer is reported. Answerer: once a remote description is set through this
                // observer and the local one is null, an answer is created. When that answer is
                // set, both descriptions exist and answered is true, so it is reported once. An
                // offerer applying the remote answer reaches the first branch with answered false
                // and does nothing.
                if (peerConnection.getRemoteDescription() != null && peerConnection.getLocalDescription() != null) {
                    if (answered) {
                        LogInfra.Log.i(TAG, "SPDTAG readyToSendSdpAnswer");
                        callbacks.readyToSendSdpAnswer(peerConnection.getLocalDescription());
                        answered = false;
                    }
                } else if (peerConnection.getRemoteDescription() == null) {
                    LogInfra.Log.i(TAG, "SPDTAG readyToSendSdpOffer");
                    callbacks.readyToSendSdpOffer(peerConnection.getLocalDescription());
                } else {
                    LogInfra.Log.i(TAG, "SPDTAG createAnswer");
                    answered = true;
                    // The answer goes through onCreateSuccess and setLocalDescription and then
                    // returns here with both descriptions present.
                    peerConnection.createAnswer(SDPObserver.this, constraints);
                }
            }
        });
    }

    protected void setPeerConnection(PeerConnection peerConnection) {
        // Each call replaces the previous reference, so later callbacks act only on the newest
        // connection.
        peerConnectionWeakReference = new WeakReference<>(peerConnection);
    }

    public interface Callbacks {
        void readyToSendSdpOffer(SessionDescription sdp);
        void readyToSendSdpAnswer(SessionDescription sdp);
    }
}
