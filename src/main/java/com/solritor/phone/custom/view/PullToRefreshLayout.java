/*
 * Turns a downward drag on content that is already at its top into a pull-to-refresh gesture. The
 * touch handlers decide when a drag becomes a pull, and setOffset moves content and header
 * together. On release the header either springs back or stays open while the listener is called.
 * setPullDownRefreshComplete shows the result and closes the header after a delay. The offset
 * field is the shared state: every movement goes through setOffset, and a new pull starts only
 * when offset is 0, no refresh is running and pulling is enabled.
 */
package com.solritor.phone.custom.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solritor.phone.R;

/**
 * Holds one content view that can be pulled down, when it is scrolled to its top, to refresh.
 * A header above the content tells what letting go will do; let go past the header's height and
 * the OnRefreshListener is called, the header stays open with a spinner until
 * setPullDownRefreshComplete(result) shows the result and closes it.
 */
public class PullToRefreshLayout extends FrameLayout {

    /** Results for setPullDownRefreshComplete: the network is gone, refreshed, refresh failed. */
    public static final int RESULT_NO_NETWORK = 0;
    public static final int RESULT_SUCCESS = 4;
    public static final int RESULT_FAILURE = 5;

    /**
     * Finger travel is halved, so reaching the release threshold takes twice the header height,
     * e.g. 120 px of drag for a 60 px header.
     */
    private static final float DRAG_RATE = 0.5f;
    /**
     * How long the result text stays before the header closes, in milliseconds.
     */
    private static final long RESULT_SHOW_MS = 800;

    private final int touchSlop;
    private final int headerHeight;
    private final View header;
    private final ProgressBar headerProgress;
    private final TextView headerText;
    private View content;

    private OnRefreshListener onRefreshListener;
    private boolean pullRefreshEnabled = true;
    private boolean refreshing;
    private boolean dragging;
    private float downX;
    private float downY;
    private float dragStartY;
    /**
     * How far the content is pushed down, in pixels; 0 when closed.
     */
    private float offset;
    private ValueAnimator animator;

    private final Runnable closeRunnable = new Runnable() {
        @Override
        public void run() {
            animateTo(0);
        }
    };

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = getResources().getDimensionPixelSize(R.dimen.pull_to_refresh_header_height);
        // The header is inflated with no parent; its layout params are given when onFinishInflate
        // adds it.
        header = inflate(context, R.layout.layout_pull_to_refresh_header, null);
        headerProgress = (ProgressBar) header.findViewById(R.id.pull_to_refresh_progress);
        headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first child from the layout is the content. The header is added after it, so it
        // draws on top.
        content = getChildAt(0);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, Gravity.TOP));
        // Offset 0 parks the header a full header height above the top.
        setOffset(0);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        this.pullRefreshEnabled = enabled;
    }

    /**
     * Ends a refresh that a pull started: shows the result (RESULT_*) briefly and closes the
     * header. Does nothing when no pull refresh is running.
     */
    public void setPullDownRefreshComplete(int result) {
        if (!refreshing) {
            return;
        }
        refreshing = false;
        headerProgress.setVisibility(GONE);
        // Any result other than RESULT_SUCCESS or RESULT_NO_NETWORK shows the failure text.
        headerText.setText(result == RESULT_SUCCESS ? R.string.pull_to_refresh_success
                : result == RESULT_NO_NETWORK ? R.string.pull_to_refresh_no_network : R.string.pull_to_refresh_failure);
        // Dropping any earlier pending close keeps a single delayed close.
        removeCallbacks(closeRunnable);
        postDelayed(closeRunnable, RESULT_SHOW_MS);
    }

    private boolean canPull() {
        // offset must be 0, so no pull starts while the header is still animating open or closed.
        return pullRefreshEnabled && !refreshing && content != null && offset == 0;
    }

    /** True once a downward move from the down event should become a pull. */
    private boolean startsPull(MotionEvent ev) {
        float dy = ev.getY() - downY;
        // The move must pass the touch slop and be more vertical than horizontal, and the content
        // must be unable to scroll further up.
        return canPull() && dy > touchSlop && dy > Math.abs(ev.getX() - downX) && !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && startsPull(ev)) {
                    dragging = true;
                    dragStartY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // Returning true once dragging takes the gesture from the child, which then gets
        // ACTION_CANCEL; later moves arrive in onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child takes the touch: keep the gesture so it can become a pull.
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return canPull();
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    if (!startsPull(ev)) {
                        // The gesture is kept even before it qualifies, so a later move can still
                        // start the pull.
                        return true;
                    }
                    dragging = true;
                    dragStartY = ev.getY();
                }
                // Measured from where the pull started rather than the down point, so the slop
                // does not make the header jump; upward moves clamp to 0.
                setOffset(Math.max(0, (ev.getY() - dragStartY) * DRAG_RATE));
                headerText.setText(offset >= headerHeight ? R.string.pull_to_refresh_release : R.string.pull_to_refresh_pull);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void release() {
        // A pull short of the header height starts no refresh and springs back.
        if (offset < headerHeight) {
            animateTo(0);
            return;
        }
        // Set before animating, so canPull refuses a new pull and setOffset leaves the spinner
        // alone.
        refreshing = true;
        headerProgress.setVisibility(VISIBLE);
        headerText.setText(R.string.pull_to_refresh_refreshing);
        animateTo(headerHeight);
        if (onRefreshListener != null) {
            onRefreshListener.onPullDownToRefresh(this);
        }
    }

    private void animateTo(float target) {
        // Cancelling the running animation stops two animators from fighting over offset; the new
        // one starts from the current offset.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /** Moves the content down by offset pixels, the header just above it. */
    private void setOffset(float offset) {
        this.offset = offset;
        if (content != null) {
            content.setTranslationY(offset);
        }
        // The header's bottom edge follows the content's top edge.
        header.setTranslationY(offset - headerHeight);
        if (offset == 0 && !refreshing) {
            headerProgress.setVisibility(GONE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops a pending close and a running animation, so neither moves views after detach.
        removeCallbacks(closeRunnable);
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
