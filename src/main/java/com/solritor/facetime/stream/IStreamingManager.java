/*
 * Contract for holding one local camera and microphone stream plus remote media streams keyed by
 * string id, rendering any of them, and toggling the local tracks.
 */
package com.solritor.facetime.stream;

import org.webrtc.MediaStream;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.VideoRenderer;

public interface IStreamingManager {
    LocalStreaming setup_local(PeerConnectionFactory factory, boolean cameraEnabled);

    void render(String id, VideoRenderer render);

    void put_stream(String id, MediaStream media);

    Streaming get_stream(String id);

    void local_video_enable(boolean enable);

    void local_audio_enable(boolean enable);

    void reset();

    void switchLocalCamera();

}
