/*
 * Draws animated wave lines. Each RippleLine becomes a row of quadratic curves whose control
 * points alternate below and above the vertical centre, shifted sideways by the line's progress.
 * setRippleList stores the lines, sets each one's starting phase and target height, and schedules
 * a single-thread task every 50 ms that only posts a message to the Handler. The handler
 * invalidates the view and advances each line's progress and height, and onDraw renders that
 * state. stop shuts the executor down, which ends the ticks.
 */
package com.solritor.facetime.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RippleView extends View {
    private Paint paint;
    private Path path;

    private ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);

    public RippleView(Context context) {
        super(context);
        init();
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        path = new Path();
    }

    public void setRippleList(List<RippleLine> mRippleList) {
        if (mRippleList != null) {
            waveList.addAll(mRippleList);
        }
        for (RippleLine rippleLine : waveList) {
            // The height given by the caller becomes the target that handleMessage steps around by
            // 0.01 per tick.
            rippleLine.targetHeight = rippleLine.waveHeight;
            // Starting phase: waveOffsetX is a fraction of one scroll cycle of waveAmount * 20
            // steps. For example, waveAmount 3 and offset 0.5 give progress 30 of 60, drawn as a
            // shift of half the view width.
            rippleLine.progress = (int) (rippleLine.waveAmount * 20 * rippleLine.waveOffsetX);
        }
        scheduledThreadPoolExecutor.scheduleAtFixedRate(runnable, 0, 50, TimeUnit.MILLISECONDS);
    }


    private List<RippleLine> waveList = new ArrayList<>();

    public static class RippleLine {
        public int waveColor;
        public float waveOffsetX;
        /**
         * 粗细
         */
        public float waveWidth;
        /**
         * 频率
         */
        public int waveAmount;

        /**
         * 高度(0~1)
         */
        public float waveHeight;
        private float targetHeight = 1;
        private int progress = 0;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (RippleLine rippleLine : waveList) {
            path.reset();
            // Integer division happens before the float conversion, so a width of 1080 with
            // waveAmount 4 gives a period of 270. The loop draws waveAmount * 2 such segments
            // starting at -width, spanning twice the view so that a shift of up to one width still
            // fills it.
            float period = canvas.getWidth() / rippleLine.waveAmount;
            paint.setColor(rippleLine.waveColor);
            paint.setStrokeWidth(rippleLine.waveWidth);
            for (int i = 0; i < rippleLine.waveAmount * 2; i++) {
                float startX = -canvas.getWidth() + period * i + period * 0 ;
                float controllerX = -canvas.getWidth() + period * (i + 0.5f) + period * 0;
                float endX = -canvas.getWidth() + period * (i + 1) + period * 0;
                // Even segments bend below the centre and odd ones above; with waveHeight 1 the
                // control point reaches the bottom or top edge.
                float controllerY = i % 2 == 0 ? canvas.getHeight() / 2 + canvas.getHeight() / 2 * rippleLine.waveHeight : canvas.getHeight() / 2 - canvas.getHeight() / 2 * rippleLine.waveHeight;
                path.moveTo(startX + canvas.getWidth() * rippleLine.progress / (rippleLine.waveAmount * 20), canvas.getHeight() / 2);
                path.quadTo(controllerX + canvas.getWidth() * rippleLine.progress / (rippleLine.waveAmount * 20), controllerY, endX + canvas.getWidth() * rippleLine.progress / (rippleLine.waveAmount * 20), canvas.getHeight() / 2);
            }
            canvas.drawPath(path, paint);
        }
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(1);
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getVisibility() == View.VISIBLE) {
                invalidate();
                for (RippleLine rippleLine : waveList) {
                    rippleLine.progress++;
                    // Wrapping at waveAmount * 20 steps of 50 ms gives one full-width scroll every
                    // waveAmount seconds, for example 3 seconds for waveAmount 3.
                    if (rippleLine.progress >= rippleLine.waveAmount * 20) {
                        rippleLine.progress = 0;
                    }
                    if (rippleLine.waveHeight < rippleLine.targetHeight) {
                        rippleLine.waveHeight += 0.01f;
                    } else {
                        rippleLine.waveHeight -= 0.01f;
                    }
                }

            }
        }
    };

    public void stop() {
        try {
            scheduledThreadPoolExecutor.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
