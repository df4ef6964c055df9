/*
 * Draws a round progress ring with its percentage in the middle. setProgressAndText clamps and
 * stores the value and then invalidates. onDraw paints the full track, then the progress arc over
 * it, then the text, all sized from the padded content area.
 */
package com.solritor.phone.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.solritor.phone.R;

/**
 * A round progress indicator: a ring filled clockwise from the top by the progress, with the
 * percentage in its middle.
 */
public class ProgressView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Track and progress share one stroke width, so the arc lies exactly over the track.
        float ringWidth = getResources().getDimension(R.dimen.progress_view_ring_width);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(ringWidth);
        trackPaint.setColor(ContextCompat.getColor(context, R.color.progress_view_track_color));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(ringWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(getResources().getDimension(R.dimen.progress_view_text_size));
        textPaint.setColor(ContextCompat.getColor(context, R.color.progress_view_text_color));
    }

    /**
     * Progress in percent, clamped to 0..100.
     */
    public void setProgressAndText(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = trackPaint.getStrokeWidth() / 2;
        // The ring fits a square with the smaller content side, centred along the other side; e.g.
        // 100 by 80 px of content gives size 80 and a left edge 10 px past the left padding.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        // The oval is inset by half the stroke, so the stroke's outer edge stays inside the
        // square.
        oval.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        // The arc starts at -90 degrees, the top, and sweeps clockwise. The float division keeps
        // fractions, so 33% sweeps 118.8 degrees.
        canvas.drawArc(oval, -90, 360 * progress / 100f, false, progressPaint);
        // ascent is negative, so subtracting half of descent plus ascent puts the text's vertical
        // middle on the ring's centre.
        float baseline = oval.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(progress + "%", oval.centerX(), baseline, textPaint);
    }
}
