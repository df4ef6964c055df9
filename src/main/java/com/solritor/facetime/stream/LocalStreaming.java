/*
 * Builds the device's outgoing media stream from a WebRTC factory: it picks a camera capturer,
 * preferring front-facing ones, and adds a 640x480, 15 fps video track that starts disabled and an
 * audio track with automatic gain control off. Callers then toggle the tracks through
 * setAudioEnabled and setCameraEnabled. The locked and reattaching flags handle camera recovery:
 * while locked, enabling video first switches the camera and enables the track only once the
 * switch succeeds. dispose releases the capturer and sources and clears the track fields.
 */
package com.solritor.facetime.stream;

import com.solritor.base.infra.LogInfra;
import com.solritor.facetime.event.CameraLockedEvent;

import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.webrtc.AudioSource;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.VideoSource;

public class LocalStreaming extends Streaming {
    private PeerConnectionFactory factory;
    /**
     * Stored even when no audio track exists, and applied to the track when it is created.
     */
    private boolean audioEnable = true;
    private CameraVideoCapturer capture;

    /**
     * True from the start of a switch in reattachCamera until its callback runs; setCameraEnabled
     * ignores requests during that time.
     */
    private boolean reattaching;
    private AudioSource audioSource;
    private VideoSource videoSource;
    /**
     * Set when a camera switch fails; while it is set, enabling video goes through reattachCamera
     * instead of enabling the track.
     */
    private boolean locked;
    private Timer mTimer;

    /**
     * The video step is skipped when no capturer could be created, which leaves video null and
     * makes setCameraEnabled a no-op.
     */
    public LocalStreaming(PeerConnectionFactory factory) {
        this.factory = factory;
        capture = createVideoCapturer();
        this.media = factory.createLocalMediaStream("APPEAR");
        addVideoTrackToMediaStream();
        addAudioTrackToMediaStream();
    }

    private CameraVideoCapturer createVideoCapturer() {
        CameraEnumerator enumerator = new Camera1Enumerator(true);
        return createCameraCapturer(enumerator);
    }

    /**
     * Scans the device names twice, front-facing first and then the rest, and returns the first
     * capturer that is created; with no cameras, or none that yields a capturer, it returns null.
     */
    private CameraVideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
        final String[] deviceNames = enumerator.getDeviceNames();

        // First, try to find front facing camera
        Logging.d(TAG, "Looking for front facing cameras.");
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                Logging.d(TAG, "Creating front facing camera capturer.");
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        // Front facing camera not found, try something else
        Logging.d(TAG, "Looking for other cameras.");
        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                Logging.d(TAG, "Creating other camera capturer.");
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        return null;
    }

    private void addAudioTrackToMediaStream() {
        MediaConstraints constraints = new MediaConstraints();
        constraints.mandatory.add(
                new MediaConstraints.KeyValuePair("autoGainControl", "false"));
        // Both keys are set to false so neither form of automatic gain control applies.
        constraints.mandatory.add(
                new MediaConstraints.KeyValuePair("googAutoGainControl", "false"));// disable gain control
        this.audioSource = factory.createAudioSource(constraints);
        this.audio = factory.createAudioTrack("APPEARa0", audioSource);
        this.media.addTrack(audio);
        this.audio.setEnabled(audioEnable);
    }

    private void addVideoTrackToMediaStream() {
        if (capture == null) return;
        videoSource = factory.createVideoSource(capture);
        // The output is adapted to the same 640x480 at 15 fps that capture is started with below.
        videoSource.adaptOutputFormat( 640 ,480 , 15);
        this.video = factory.createVideoTrack("APPEARv0", videoSource);
        this.media.addTrack(video);
        this.capture.startCapture( 640 , 480 , 15);
        // Video starts disabled; it is shown only after setCameraEnabled(true).
        this.video.setEnabled(false);
    }

    private void reattachCamera() {
        if (capture == null) return;

        reattaching = true;
        // On success the callback switches the capturer once more, clears locked and enables
        // video; on error locked stays true and an event is posted, so the next enable request
        // retries.
        capture.switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
            @Override
            public void onCameraSwitchDone(boolean isFrontCamera) {
                switchCamera();
                locked = false;
                reattaching = false;
                video.setEnabled(true);
            }

            @Override
            public void onCameraSwitchError(String errorDescription) {
                locked = true;
                reattaching = false;
                EventBus.getDefault().post(new CameraLockedEvent(locked));
            }
        });
    }

    /**
     * Capture is stopped before it is disposed; an InterruptedException is rethrown unchecked and
     * caught by the outer catch, which prints it and skips the remaining cleanup.
     */
    public void dispose() {
        LogInfra.Log.i(TAG, "dispose()");
        try {
            if(mTimer!=null){
                mTimer.cancel();
            }
            if (capture != null) {
                try {
                    capture.stopCapture();
                    capture.dispose();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                capture = null;
            }

            if (media != null) {
                media = null;
            }

            if (videoSource != null) {
                videoSource.dispose();
                videoSource = null;
            }

            if (audioSource != null) {
                audioSource.dispose();
                audioSource = null;
            }

            audio = null;

            video = null;

            locked = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setAudioEnabled(boolean enabled) {
        this.audioEnable = enabled;
        if (this.audio == null) {
            return;
        }
        this.audio.setEnabled(enabled);
    }

    public void setCameraEnabled(boolean enabled) {
        if (this.video == null) {
            return;
        }

        // Requests made while a switch is pending are dropped, not queued.
        if (this.reattaching) {
            return;
        }

        // A reattach starts only when enabling while locked; disabling always just disables the
        // track.
        if (enabled && locked) {
            reattachCamera();
            return;
        }

        this.video.setEnabled(enabled);
    }

    public void switchCamera() {
        if (capture == null) {
            return;
        }
        capture.switchCamera(null);
    }
}
