/*
 * Draws incoming WebRTC video through SurfaceViewRenderer, logging each measure and layout pass
 * and keeping its own copy of the mirror flag. A separate SurfaceView can be attached as a sticker
 * overlay with setStickerView, and clearDraw wipes that overlay to fully transparent. Frames are
 * handed straight to the parent renderer.
 */
package com.solritor.facetime.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.solritor.base.infra.LogInfra;
import com.solritor.module.Sticker;

import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoRenderer;

public class HomentStreamRender extends SurfaceViewRenderer {

    private static final String TAG = "HomentStreamRender";

    /**
     * Set through setStickerView. Without it, clearDraw throws inside its try block and the error
     * is swallowed, so nothing is drawn.
     */
    private SurfaceView sticker_view;

    /**
     * A yellow paint with stroke width 10, created together with the overlay in setStickerView.
     */
    private Paint paint;
    private boolean mirror;

    private boolean sticker_view_transparent;
    private boolean sticker_view_cleared = true;
    private byte[] frame_data;

    private int frame_length;
    private int frame_width;
    private int frame_height;

    private Sticker sticker;

    public HomentStreamRender(Context context) {
        super(context);
    }

    public HomentStreamRender(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
    }

    public void setStickerView(SurfaceView view) {
        sticker_view = view;
        paint = new Paint();
        paint.setColor(Color.YELLOW);
        paint.setStrokeWidth(10);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        LogInfra.Log.i(TAG, "onMeasure:" + widthMeasureSpec + "|" + heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        LogInfra.Log.i(TAG, "onLayout:" + changed + "|" + left + "|" + top + "|" + right + "|" + bottom);
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void setMirror(boolean mirror) {
        super.setMirror(mirror);
        this.mirror = mirror;
    }

    @Override
    public void renderFrame(VideoRenderer.I420Frame frame) {

        super.renderFrame(frame);
    }

    /**
     * Fills the overlay white, then clears every pixel with PorterDuff CLEAR so it ends up fully
     * transparent. If lockCanvas returns null, for example before the surface exists, the
     * drawColor call throws and the catch discards the error.
     */
    public void clearDraw() {
        Canvas canvas = null;
        try {
            canvas = sticker_view.getHolder().lockCanvas();
            canvas.drawColor(Color.WHITE);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        } catch (Exception e) {

        } finally {
            // Only a canvas that was actually locked is posted back, since unlocking without a
            // lock fails.
            if (canvas != null) {
                sticker_view.getHolder().unlockCanvasAndPost(canvas);
            }
        }
    }
}
