/*
 * Base holder for a media stream and its audio and video tracks. render swaps the attached
 * renderer, detaching the previous one first, and only logs when there is no video track.
 */
package com.solritor.facetime.stream;

import com.solritor.base.infra.LogInfra;

import org.webrtc.AudioTrack;
import org.webrtc.MediaStream;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoTrack;

public class Streaming {
    protected static final String TAG = "Streaming";
    public MediaStream media;
    public AudioTrack audio;
    public VideoTrack video;
    public VideoRenderer render;

    public void render(VideoRenderer render) {

        if (video == null) {
            LogInfra.Log.e(TAG, "render on null video");
            return;
        }

        if (this.render != null) {
            video.removeRenderer(this.render);
        }

        video.addRenderer(render);
        this.render = render;
    }
}
