/*
 * Keeps at most one local stream, created lazily from a factory, plus remote streams in a map
 * keyed by id; a null id in render addresses the local stream. reset disposes the local stream,
 * clears each remote entry's media reference and empties the map, so a later setup_local builds a
 * fresh local stream.
 */
package com.solritor.facetime.stream;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.webrtc.MediaStream;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.VideoRenderer;

public class StreamingManager implements IStreamingManager {
    private LocalStreaming local_stream;
    private Map<String, RemoteStreaming> streams = new HashMap();

    @Override
    public LocalStreaming setup_local(PeerConnectionFactory factory, boolean localVideo) {
        // Later calls return the existing stream and ignore both the factory and the camera flag.
        if (local_stream == null) {
            local_stream = new LocalStreaming(factory);
            local_stream.setCameraEnabled(localVideo);
        }

        return local_stream;
    }

    public void render(String id, VideoRenderer render) {
        if (id == null) {
            if (local_stream == null) return;

            local_stream.render(render);
        } else {
            Streaming current = streams.get(id);
            // Unknown ids are ignored without any log.
            if (current == null) return;

            current.render(render);
        }
    }

    public void put_stream(String id, MediaStream media) {
        // A stream put under an id that is already present replaces the earlier wrapper, which is
        // simply dropped.
        streams.put(id, new RemoteStreaming(media));
    }

    public Streaming get_stream(String id) {
        return streams.get(id);
    }

    public void local_video_enable(boolean enable) {
        if (local_stream != null) {
            local_stream.setCameraEnabled(enable);
        }
    }

    public void local_audio_enable(boolean enable) {
        if (local_stream != null) {
            local_stream.setAudioEnabled(enable);
        }
    }

    public void reset() {
        if (local_stream != null) {
            local_stream.dispose();
            local_stream = null;
        }

        Iterator<RemoteStreaming> iterator = streams.values().iterator();
        while (iterator.hasNext()) {
            RemoteStreaming streaming = iterator.next();
            streaming.media = null;
        }

        streams.clear();
    }

    @Override
    public void switchLocalCamera() {
        if (local_stream != null) {
            local_stream.switchCamera();
        }
    }
}
