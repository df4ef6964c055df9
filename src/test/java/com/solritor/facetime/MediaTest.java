package com.solritor.facetime;

import android.app.Application;
import android.hardware.Camera;
import android.util.DisplayMetrics;

import com.solritor.facetime.render.CameraPreviewRender;
import com.solritor.facetime.webrtc.SpdHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.webrtc.SessionDescription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The call library's camera preview and its SDP rewriting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaTest.PhoneCamera.class)
public class MediaTest {

    /** The phone's camera: it keeps the parameters it is given, and cannot be opened while another app holds it. */
    @Implements(Camera.class)
    public static class PhoneCamera extends ShadowCamera {
        /**
         * Static, so the test can read what the preview applied. The test resets it by hand
         * between steps.
         */
        static Camera.Parameters applied;
        static boolean inUse;

        @Implementation
        protected static Camera open(int cameraId) {
            if (inUse) {
                // Thrown the way Camera.open fails when another app holds the camera.
                throw new RuntimeException("Fail to connect to camera service");
            }
            return ShadowCamera.open(cameraId);
        }

        @Implementation
        protected void setParameters(Camera.Parameters parameters) {
            applied = parameters;
            super.setParameters(parameters);
        }
    }

    /** The preview shows the camera at the screen's size; a camera held by another app leaves it closed. */
    @Test
    public void previewAppliesItsSizeAndSurvivesACameraInUse() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // One back camera with id 0, for the preview to open.
        ShadowCamera.addCameraInfo(0, info);
        Application app = RuntimeEnvironment.getApplication();
        CameraPreviewRender preview = new CameraPreviewRender(app);
        preview.surfaceCreated(preview.getHolder());
        DisplayMetrics screen = app.getResources().getDisplayMetrics();
        assertEquals(screen.widthPixels, PhoneCamera.applied.getPreviewSize().width);
        assertEquals(screen.heightPixels, PhoneCamera.applied.getPreviewSize().height);
        // Cleared so that null afterwards proves the second open applied no parameters.
        PhoneCamera.applied = null;
        PhoneCamera.inUse = true;
        try {
            // Must not throw when the camera is held elsewhere.
            preview.surfaceCreated(preview.getHolder());
        } finally {
            // Reset in finally, because the flag is static and would otherwise affect later tests.
            PhoneCamera.inUse = false;
        }
        assertNull(PhoneCamera.applied);
    }

    /** A smaller stream caps frame rate and size in the H264 fmtp line the description already has. */
    @Test
    public void smallerStreamKeepsOneFmtpLinePerCodec() {
        String sdp = "v=0\r\nm=video 9 UDP/TLS/RTP/SAVPF 100\r\na=rtpmap:100 H264/90000\r\n"
                + "a=fmtp:100 level-asymmetry-allowed=1;packetization-mode=1;profile-level-id=42e01f\r\n";
        String smaller = SpdHelper.requestSmallerVideoStream(new SessionDescription(SessionDescription.Type.OFFER, sdp)).description;
        // The only change allowed is "; max-fr=10; max-fs=600" appended to the existing fmtp line;
        // no second fmtp line may be added.
        assertEquals(sdp.replace("42e01f\r\n", "42e01f; max-fr=10; max-fs=600\r\n"), smaller);
    }
}
