// Stand-in for org.webrtc.VideoTrack: keeps its renderers and enabled flag; no frames reach them.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class VideoTrack {
    final String id;
    private final List<VideoRenderer> renderers = new ArrayList<>();
    private boolean enabled = true;

    VideoTrack(String id) {
        this.id = id;
    }

    public boolean setEnabled(boolean enable) {
        enabled = enable;
        return true;
    }

    public void addRenderer(VideoRenderer renderer) {
        renderers.add(renderer);
    }

    public void removeRenderer(VideoRenderer renderer) {
        // The library also disposes the renderer here.
        renderers.remove(renderer);
    }
}
