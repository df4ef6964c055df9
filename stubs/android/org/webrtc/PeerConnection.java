// Stand-in for org.webrtc.PeerConnection: offer/answer, local candidates and the connection run on the signalling thread; no media or data reach the peer.
package org.webrtc;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executor;

public class PeerConnection {
    private static final String TAG = "PeerConnection";

    public enum IceConnectionState {
        NEW, CHECKING, CONNECTED, DISCONNECTED, FAILED
    }

    public enum IceGatheringState {
        NEW, GATHERING, COMPLETE
    }

    public enum SignalingState {
        STABLE, HAVE_LOCAL_OFFER, HAVE_REMOTE_OFFER
    }

    public enum TlsCertPolicy {
        TLS_CERT_POLICY_SECURE
    }

    public enum TcpCandidatePolicy {
        ENABLED
    }

    public enum BundlePolicy {
        MAXBUNDLE
    }

    public enum RtcpMuxPolicy {
        NEGOTIATE
    }

    public enum KeyType {
        ECDSA
    }

    public enum ContinualGatheringPolicy {
        GATHER_CONTINUALLY
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onAddStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();
    }

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;
        public final TlsCertPolicy tlsCertPolicy;
        public final String hostname;

        public IceServer(String uri, String username, String password, TlsCertPolicy tlsCertPolicy, String hostname) {
            this.uri = uri;
            this.username = username;
            this.password = password;
            this.tlsCertPolicy = tlsCertPolicy;
            this.hostname = hostname;
        }
    }

    public static class RTCConfiguration {
        public final List<IceServer> iceServers;
        public TcpCandidatePolicy tcpCandidatePolicy;
        public BundlePolicy bundlePolicy;
        public RtcpMuxPolicy rtcpMuxPolicy;
        public KeyType keyType;
        public ContinualGatheringPolicy continualGatheringPolicy;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    private static final Random random = new Random();

    private final Executor signalingThread;
    private final Observer observer;
    private final long sessionId = Math.abs(random.nextLong());
    // Touched only on the signalling thread.
    private final List<MediaStream> localStreams = new ArrayList<>();
    private final List<DataChannel> dataChannels = new ArrayList<>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private IceConnectionState iceConnectionState = IceConnectionState.NEW;
    private IceGatheringState iceGatheringState = IceGatheringState.NEW;
    // Descriptions apply at once, as in the native library; their observers hear of it later.
    private volatile SessionDescription localDescription;
    private volatile SessionDescription remoteDescription;
    private volatile boolean disposed;

    PeerConnection(Executor signalingThread, Observer observer) {
        this.signalingThread = signalingThread;
        this.observer = observer;
    }

    private void post(final Runnable task) {
        signalingThread.execute(() -> {
            if (!disposed) {
                task.run();
            }
        });
    }

    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        final DataChannel channel = new DataChannel(label);
        post(() -> {
            dataChannels.add(channel);
            observer.onRenegotiationNeeded();
        });
        return channel;
    }

    public boolean addStream(final MediaStream stream) {
        post(() -> {
            localStreams.add(stream);
            observer.onRenegotiationNeeded();
        });
        return true;
    }

    public void removeStream(final MediaStream stream) {
        post(() -> localStreams.remove(stream));
    }

    public void createOffer(final SdpObserver sdpObserver, final MediaConstraints constraints) {
        post(() -> sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, describe(null, constraints))));
    }

    public void createAnswer(final SdpObserver sdpObserver, MediaConstraints constraints) {
        post(() -> {
            SessionDescription offer = remoteDescription;
            if (offer == null || offer.type != SessionDescription.Type.OFFER) {
                sdpObserver.onCreateFailure("CreateAnswer called without a remote offer.");
                return;
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, describe(offer, null)));
        });
    }

    public void setLocalDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        // Neither description is parsed or checked here, so onSetFailure is never called; the real
        // connection reports malformed SDP that way.
        localDescription = sdp;
        post(() -> {
            observer.onSignalingChange(sdp.type == SessionDescription.Type.OFFER
                ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE);
            sdpObserver.onSetSuccess();
            if (iceGatheringState == IceGatheringState.NEW) {
                // Gathering runs once, inline on the signalling thread, even with continual
                // gathering set; the real library gathers on its network thread and keeps going.
                gatherCandidates(sdp.description);
            }
            checkConnected();
        });
    }

    public void setRemoteDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        remoteDescription = sdp;
        post(() -> {
            observer.onSignalingChange(sdp.type == SessionDescription.Type.OFFER
                ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE);
            MediaStream stream = remoteStream(sdp.description);
            if (stream != null) {
                observer.onAddStream(stream);
            }
            sdpObserver.onSetSuccess();
            checkConnected();
        });
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public boolean addIceCandidate(final IceCandidate candidate) {
        if (remoteDescription == null) {
            return false;
        }
        post(() -> {
            remoteCandidates.add(candidate);
            checkConnected();
        });
        return true;
    }

    public boolean removeIceCandidates(final IceCandidate[] candidates) {
        post(() -> remoteCandidates.removeAll(Arrays.asList(candidates)));
        return true;
    }

    /**
     * Only stops queued and later tasks from running; the real dispose also closes the connection
     * and frees its native object.
     */
    public void dispose() {
        disposed = true;
    }

    /**
     * One host candidate per IPv4 address of this machine, in the first media section (bundled).
     */
    private void gatherCandidates(String sdp) {
        observer.onIceGatheringChange(iceGatheringState = IceGatheringState.GATHERING);
        int at = sdp.indexOf("a=mid:");
        String mid = at < 0 ? "" : sdp.substring(at + 6, sdp.indexOf("\r\n", at));
        // No socket is bound to this port, unlike real gathering, whose candidates name ports it
        // has opened.
        int port = 49152 + random.nextInt(16383);
        int foundation = 0;
        // Only IPv4 host candidates are made; ICE servers yield no server-reflexive or relay
        // candidates as they would in the real library.
        for (String address : hostAddresses()) {
            observer.onIceCandidate(new IceCandidate(mid, "candidate:" + (++foundation) + " 1 udp 2122260223 "
                + address + " " + port + " typ host generation 0", ""));
        }
        observer.onIceGatheringChange(iceGatheringState = IceGatheringState.COMPLETE);
    }

    private static List<String> hostAddresses() {
        List<String> addresses = new ArrayList<>();
        try {
            for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!network.isUp() || network.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(network.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        addresses.add(address.getHostAddress());
                    }
                }
            }
        } catch (SocketException e) {
            Logging.d(TAG, "No network interfaces: " + e.getMessage());
        }
        if (addresses.isEmpty()) {
            addresses.add(InetAddress.getLoopbackAddress().getHostAddress());
        }
        return addresses;
    }

    /**
     * Connected once both descriptions are set, local candidates gathered and a remote one added;
     * then the data channels open and the peer's channel of each label is announced.
     */
    private void checkConnected() {
        if (iceConnectionState != IceConnectionState.NEW || localDescription == null || remoteDescription == null
            || iceGatheringState != IceGatheringState.COMPLETE || remoteCandidates.isEmpty()) {
            return;
        }
        // No connectivity check is sent; the real connection reaches CONNECTED only after checks
        // with the remote candidates succeed.
        observer.onIceConnectionChange(iceConnectionState = IceConnectionState.CHECKING);
        observer.onIceConnectionChange(iceConnectionState = IceConnectionState.CONNECTED);
        if (!remoteDescription.description.contains("\r\nm=application ")) {
            return;
        }
        for (DataChannel channel : dataChannels) {
            channel.setState(DataChannel.State.OPEN);
            // The peer's channel is imitated here with the same label, so no message sent on
            // either side reaches the other.
            DataChannel remote = new DataChannel(channel.label());
            observer.onDataChannel(remote);
            remote.setState(DataChannel.State.OPEN);
        }
    }

    /**
     * The offer lists what is sent or asked for; the answer mirrors the offer's media sections.
     */
    private String describe(SessionDescription offer, MediaConstraints constraints) {
        List<String> kinds = new ArrayList<>();
        if (offer != null) {
            for (String line : offer.description.split("\r\n")) {
                if (line.startsWith("m=")) {
                    kinds.add(line.substring(2, line.indexOf(' ')));
                }
            }
        } else {
            if (localTrack("audio") != null || wants(constraints, "OfferToReceiveAudio")) {
                kinds.add("audio");
            }
            if (localTrack("video") != null || wants(constraints, "OfferToReceiveVideo")) {
                kinds.add("video");
            }
            if (!dataChannels.isEmpty()) {
                kinds.add("application");
            }
        }
        // Unlike real SDP, there are no ICE credentials, fingerprint or setup lines, and the
        // codecs are fixed rather than taken from the device.
        StringBuilder sdp = new StringBuilder("v=0\r\no=- " + sessionId + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
            + "a=group:BUNDLE " + String.join(" ", kinds) + "\r\n");
        for (String kind : kinds) {
            if (kind.equals("audio")) {
                sdp.append("m=audio 9 UDP/TLS/RTP/SAVPF 111\r\nc=IN IP4 0.0.0.0\r\na=rtpmap:111 opus/48000/2\r\n");
            } else if (kind.equals("video")) {
                sdp.append("m=video 9 UDP/TLS/RTP/SAVPF 96 100\r\nc=IN IP4 0.0.0.0\r\n"
                    + "a=rtpmap:96 VP8/90000\r\na=rtpmap:100 H264/90000\r\n");
            } else {
                sdp.append("m=application 9 DTLS/SCTP 5000\r\nc=IN IP4 0.0.0.0\r\n"
                    + "a=sctpmap:5000 webrtc-datachannel 1024\r\n");
            }
            sdp.append("a=mid:").append(kind).append("\r\n");
            String msid = localTrack(kind);
            if (msid != null) {
                sdp.append("a=msid:").append(msid).append("\r\n");
            }
        }
        return sdp.toString();
    }

    private static boolean wants(MediaConstraints constraints, String key) {
        for (MediaConstraints.KeyValuePair pair : constraints.mandatory) {
            if (pair.key.equals(key)) {
                return Boolean.parseBoolean(pair.value);
            }
        }
        return false;
    }

    /**
     * "streamId trackId" of the first local track of that kind, or null.
     */
    private String localTrack(String kind) {
        for (MediaStream stream : localStreams) {
            if (kind.equals("audio") && !stream.audioTracks.isEmpty()) {
                return stream.id + " " + stream.audioTracks.getFirst().id;
            }
            if (kind.equals("video") && !stream.videoTracks.isEmpty()) {
                return stream.id + " " + stream.videoTracks.getFirst().id;
            }
        }
        return null;
    }

    /**
     * The stream the peer sends, built from the msid lines of its description.
     */
    private static MediaStream remoteStream(String sdp) {
        MediaStream stream = null;
        String kind = "";
        for (String line : sdp.split("\r\n")) {
            if (line.startsWith("m=")) {
                kind = line.substring(2, line.indexOf(' '));
            } else if (line.startsWith("a=msid:")) {
                String[] ids = line.substring("a=msid:".length()).split(" ");
                if (stream == null) {
                    stream = new MediaStream(ids[0]);
                }
                if (kind.equals("audio")) {
                    stream.addTrack(new AudioTrack(ids[1]));
                } else if (kind.equals("video")) {
                    stream.addTrack(new VideoTrack(ids[1]));
                }
            }
        }
        return stream;
    }
}
