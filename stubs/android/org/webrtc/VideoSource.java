// Stand-in for org.webrtc.VideoSource: no frames are produced.
package org.webrtc;

public class VideoSource {

    public void adaptOutputFormat(int width, int height, int fps) {
    }

    public void dispose() {
    }
}
