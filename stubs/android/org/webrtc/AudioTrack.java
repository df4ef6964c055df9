// Stand-in for org.webrtc.AudioTrack: an id and an enabled flag, no audio.
package org.webrtc;

public class AudioTrack {
    final String id;
    private boolean enabled = true;

    AudioTrack(String id) {
        this.id = id;
    }

    /**
     * Always true here; the library returns the native call's result.
     */
    public boolean setEnabled(boolean enable) {
        enabled = enable;
        return true;
    }
}
