/*
 * Wraps a received stream, taking its first audio track and first video track when present; a
 * missing kind leaves that field null.
 */
package com.solritor.facetime.stream;

import org.webrtc.MediaStream;

public class RemoteStreaming  extends Streaming {
    public RemoteStreaming(MediaStream media) {
        this.media = media;
        if(media.audioTracks.size()>0) {
            this.audio = media.audioTracks.getFirst();
        }
        if(media.videoTracks.size()>0){
            this.video = media.videoTracks.getFirst();
        }
    }
}
