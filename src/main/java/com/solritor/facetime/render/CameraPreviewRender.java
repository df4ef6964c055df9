/*
 * Shows the camera's live preview in a SurfaceView and toggles between the front and back cameras.
 * When the surface is created, the screen size is recorded and a camera is opened through
 * switchCamera; when the surface is destroyed, the camera is released. switchCamera first releases
 * the current camera, then finds one facing the other way and starts an NV21 preview sized from
 * the stored width, height and static rotation. Afterwards it applies any angle that orientCamera
 * saved while no preview was running. orientCamera and the first click shrink the view to a
 * quarter of the screen in each dimension through RenderHelper, and every later click switches
 * cameras.
 */
package com.solritor.facetime.render;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.solritor.base.infra.LogInfra;

import java.util.List;

public class CameraPreviewRender extends SurfaceView implements SurfaceHolder.Callback, View.OnClickListener {

    private static final String TAG = "CameraPreviewRender";

    private Camera camera;

    /**
     * Because it starts at 0, the first switchCamera call (from surfaceCreated) looks for a
     * back-facing camera.
     */
    private int cameraPosition = 0;//0代表前置摄像头，1代表后置摄像头

    /**
     * Set once a preview has started. orientCamera only stores its angle until then, and
     * releaseCamera only calls stopPreview when this is set.
     */
    private boolean previewed;

    /**
     * Screen width and height in pixels, taken in surfaceCreated. They serve both as the requested
     * preview size and as the base for the quarter-size layout.
     */
    private int width;

    private int height;

    /**
     * Degrees passed to setDisplayOrientation. Any non-zero value also makes switchCamera request
     * the preview size with width and height swapped.
     */
    public static int rotation;

    //预览开始前请求的朝向，预览开始后应用一次
    private int need_angle = -1;
    /**
     * Counts every click and is never reset, so only the very first click resizes the view.
     */
    private int clickCount = 0;

    public CameraPreviewRender(Context context) {
        super(context);
    }

    public CameraPreviewRender(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void switchCamera() {
        releaseCamera();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        LogInfra.Log.i(TAG, "cameraCount:" + cameraCount);
        // Stays -1 when no camera faces the wanted way. Camera 0 is then opened and cameraPosition
        // is left unchanged, so the next switch searches for the same facing again.
        int cameraIndex = -1;
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            // Position 1 (back) searches for a front camera and 0 searches for a back camera; the
            // position only changes when a match is found.
            if (cameraPosition == 1) {
                //现在是后置，变更为前置
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraIndex = i;
                    cameraPosition = 0;
                    break;
                }
            } else {
                //现在是前置， 变更为后置
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraIndex = i;
                    cameraPosition = 1;
                    break;
                }
            }
        }
        LogInfra.Log.i(TAG, "cameraIndex:" + cameraIndex);

        try {
            camera = Camera.open(cameraIndex != -1 ? cameraIndex : 0);
            camera.setPreviewDisplay(getHolder());
        } catch (Exception e) {
            LogInfra.Log.e(TAG, e);
            // Without a camera or a preview display the camera is released and previewed stays
            // as it was.
            releaseCamera();
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> list = parameters.getSupportedPreviewSizes();
        for (Camera.Size size : list) {
            LogInfra.Log.i(TAG, size.width + ":" + size.height);
        }
        parameters.setPreviewFormat(ImageFormat.NV21);
        // For example, on a 1920x1080 screen, rotation 0 requests 1920x1080, while rotation 90
        // requests 1080x1920.
        if (rotation == 0) {
            parameters.setPreviewSize(width, height);
        } else {
            parameters.setPreviewSize(height, width);
        }
        camera.setParameters(parameters);
        camera.setDisplayOrientation(rotation);
        camera.startPreview();
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
            }
        });
        previewed = true;
        // This runs only after previewed is true; called any earlier, orientCamera would just
        // store the angle again.
        if (need_angle > -1) {
            orientCamera(need_angle);
            need_angle = -1;
        }
    }

    /**
     * Before a preview exists, only the most recent angle is kept. An angle of 180 leaves the
     * layout as it is; every other angle resizes the view to a quarter of the stored screen size.
     */
    public void orientCamera(int angle) {
        if (!previewed) {
            need_angle = angle;
            return;
        }
        LogInfra.Log.i(TAG, "orient:" + angle);
        if (angle == 180) {
            return;
        }

        int bottom = -1;
        int top = -1;
        if (angle == 0) {
            top = 10;
            bottom = 10;
        }

        int left = -1;
        int right = -1;
        if (angle == 90) {
            left = 10;
            top = 10;
        }

        if (angle == 270) {
            bottom = 10;
            right = 10;
        }
        // On a 1920x1080 screen this makes the view 480x270.
        RenderHelper.transfer(this, width / 4, height / 4, left, top, bottom, right);
    }

    /**
     * Returns at once when no camera is held, so switchCamera and surfaceDestroyed can both call
     * it without checking first.
     */
    public void releaseCamera() {
        LogInfra.Log.i(TAG, "releaseCamera");
        if (camera == null) {
            return;
        }
        // The preview callback is cleared first so that no frame is handed to it after the camera
        // is released.
        camera.setPreviewCallback(null);
        if (previewed) {
            camera.stopPreview();
        }

        camera.release();

        // Clearing the reference makes later calls return early instead of releasing the same
        // camera twice.
        camera = null;
    }

    @Override
    public void onClick(View v) {
        clickCount++;
        if (clickCount == 1) {
            RenderHelper.transfer(this, width / 4, height / 4, -1, 10, 10, -1);
        } else {
            switchCamera();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The click listener is attached only once the surface exists, so clicks cannot switch
        // cameras before a surface is available.
        setOnClickListener(this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        width = dm.widthPixels;
        height = dm.heightPixels;
        // A display reported as 1920 wide is given a height of 1080 whatever its real height; for
        // example, 1920x1200 becomes 1920x1080.
        if (width == 1920) {
            height = 1080;
        }
        LogInfra.Log.i(TAG, "created:" + width + ":" + height);
        // Opens the first camera, which is the back camera if the device has one.
        switchCamera();
    }

    /**
     * Only logs. The preview keeps the size that surfaceCreated recorded.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogInfra.Log.i(TAG, "surfaceChanged " + width + ":" + height);
    }

    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        LogInfra.Log.i(TAG, "surfaceDestroyed");
        releaseCamera();
    }
}
