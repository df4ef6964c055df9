package com.solritor.phone.custom.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A horizontal carousel: items of equal width in a row, the selected one in the centre. After a
 * scroll or fling ends the nearest item is snapped to the centre and reported as selected. The
 * first item can be centred as well as the last, so either end of the row leaves blank space.
 */
public class GalleryLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = 0;

    /**
     * Called for every laid-out item with its distance from the centre in item widths: 0 in the
     * centre, negative on the left, positive on the right.
     */
    public interface ItemTransformer {
        void transformItem(GalleryLayoutManager layoutManager, View item, float fraction);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(RecyclerView recyclerView, View item, int position);
    }

    private RecyclerView recyclerView;
    private ItemTransformer itemTransformer;
    private OnItemSelectedListener onItemSelectedListener;
    /** Width of one item with its margins and decorations; 0 until the first layout. */
    private int itemWidth;
    /** How far the row is scrolled from item 0 being centred, in pixels. */
    private int scrollOffset;
    /**
     * Set by scrollToPosition and applied at the next layout.
     */
    private int pendingPosition = RecyclerView.NO_POSITION;
    /**
     * The last item reported. The view is compared too, because a rebound item may be a different
     * view at the same position.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    private View selectedView;
    /** Set when the adapter's data changed: the items are bound anew, so selection is reported again. */
    private boolean itemsChanged;

    private final Runnable snapRunnable = new Runnable() {
        @Override
        public void run() {
            snap();
        }
    };

    public GalleryLayoutManager(int orientation) {
        if (orientation != HORIZONTAL) {
            throw new IllegalArgumentException("GalleryLayoutManager is horizontal only");
        }
        setAutoMeasureEnabled(true);
    }

    /**
     * Makes this the recycler view's layout manager and snaps to the centre when scrolling stops.
     */
    public void attach(RecyclerView recyclerView) {
        // Without attach, recyclerView stays null and nothing is ever snapped or reported as
        // selected.
        this.recyclerView = recyclerView;
        recyclerView.setLayoutManager(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    snap();
                }
            }
        });
    }

    public void setItemTransformer(ItemTransformer itemTransformer) {
        this.itemTransformer = itemTransformer;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public void onItemsChanged(RecyclerView recyclerView) {
        // After any data change, the centred item is reported again at the next snap.
        itemsChanged = true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // With no items, reset so the next data starts at item 0 with nothing selected.
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            scrollOffset = 0;
            selectedPosition = RecyclerView.NO_POSITION;
            selectedView = null;
            return;
        }
        // Pre-layout passes place no views; only the real layout does.
        if (state.isPreLayout()) {
            return;
        }
        detachAndScrapAttachedViews(recycler);
        // Every item is taken to be as wide as item 0.
        View first = recycler.getViewForPosition(0);
        addView(first);
        measureChildWithMargins(first, 0, 0);
        itemWidth = widthWithMargins(first);
        // Scrapped so that fill can reuse it for position 0.
        detachAndScrapView(first, recycler);

        if (pendingPosition != RecyclerView.NO_POSITION) {
            // For example, position 3 with 200 px items gives an offset of 600, which centres item
            // 3.
            scrollOffset = pendingPosition * itemWidth;
            pendingPosition = RecyclerView.NO_POSITION;
        }
        // Clamped to 0..(count-1)*itemWidth, so a shrunken list or an out-of-range position still
        // centres a real item.
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxOffset()));
        fill(recycler);

        if (recyclerView != null) {
            // Removing first leaves only one pending snap, which runs after this layout.
            recyclerView.removeCallbacks(snapRunnable);
            recyclerView.post(snapRunnable);
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Before the first layout there is nothing to move. Returning 0 ends the scroll.
        if (getChildCount() == 0 || itemWidth == 0 || dx == 0) {
            return 0;
        }
        // At either end less than dx is consumed, which tells RecyclerView that the edge was hit.
        int target = Math.max(0, Math.min(scrollOffset + dx, maxOffset()));
        int consumed = target - scrollOffset;
        scrollOffset = target;
        detachAndScrapAttachedViews(recycler);
        fill(recycler);
        // Items scrolled out of sight go back to the pool.
        List<RecyclerView.ViewHolder> scrap = recycler.getScrapList();
        for (int i = scrap.size() - 1; i >= 0; i--) {
            recycler.recycleView(scrap.get(i).itemView);
        }
        return consumed;
    }

    @Override
    public void scrollToPosition(int position) {
        // Takes effect at the next layout, where an out-of-range position is clamped.
        pendingPosition = position;
        requestLayout();
    }

    /**
     * Scrolls until the item is centred; before the first layout it jumps there instead.
     */
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        if (itemWidth == 0 || getChildCount() == 0) {
            scrollToPosition(position);
            return;
        }
        // The distance in pixels from the current offset to the item's offset. Going past either
        // end is clamped in scrollHorizontallyBy.
        recyclerView.smoothScrollBy(position * itemWidth - scrollOffset, 0);
    }

    /**
     * The offset that centres the last item. For example, 5 items of 200 px give 800.
     */
    private int maxOffset() {
        return (getItemCount() - 1) * itemWidth;
    }

    private int centerX() {
        // Middle of the area inside the horizontal padding.
        return (getPaddingLeft() + getWidth() - getPaddingRight()) / 2;
    }

    private int widthWithMargins(View view) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        return getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
    }

    /**
     * Lays out the items that are at least partly visible; the parent's views must be scrapped
     * already.
     */
    private void fill(RecyclerView.Recycler recycler) {
        int center = centerX();
        // Left edge of item 0: centred at offset 0 and moved left by the scroll. For example,
        // width 1080, item 200, offset 2000 gives 540-100-2000 = -1560.
        int firstLeft = center - itemWidth / 2 - scrollOffset;
        // Skips items wholly off the left edge. For example, -1560 with 200 px items gives 7-1 =
        // 6, and item 6 is then dropped by the check below while item 7 is partly visible.
        int first = Math.max(0, -firstLeft / itemWidth - 1);
        int space = getHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = first; i < getItemCount(); i++) {
            int left = firstLeft + i * itemWidth;
            // Items run left to right, so once one starts past the right edge, no later one is
            // visible.
            if (left >= getWidth()) {
                break;
            }
            // Wholly left of the screen.
            if (left + itemWidth <= 0) {
                continue;
            }
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            int width = getDecoratedMeasuredWidth(view);
            int height = getDecoratedMeasuredHeight(view);
            // Centred vertically in the padded height, never above the top padding.
            int top = getPaddingTop() + Math.max(0, (space - height - lp.topMargin - lp.bottomMargin) / 2) + lp.topMargin;
            layoutDecorated(view, left + lp.leftMargin, top, left + lp.leftMargin + width, top + height);
            if (itemTransformer != null) {
                // For example, an item centre of 740 with centre 540 and width 200 gives 1.0.
                float fraction = (left + itemWidth / 2f - center) / itemWidth;
                itemTransformer.transformItem(this, view, fraction);
            }
        }
    }

    /**
     * Centres the nearest item, or, when one is centred, reports it if it is newly selected.
     */
    private void snap() {
        // Does nothing while a drag or scroll is running. The idle-state callback calls snap
        // again.
        if (recyclerView == null || itemWidth == 0 || getItemCount() == 0
                || recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        // The nearest item. For example, 650/200 = 3.25 rounds to 3, capped at the last item.
        int position = Math.min(Math.round((float) scrollOffset / itemWidth), getItemCount() - 1);
        int dx = position * itemWidth - scrollOffset;
        // Not centred yet: the scroll ends idle and snap runs again, and that run does the
        // reporting.
        if (dx != 0) {
            recyclerView.smoothScrollBy(dx, 0);
            return;
        }
        // Null when the item is not laid out, in which case nothing is reported.
        View view = findViewByPosition(position);
        // Only a change is reported. After a data change, the same position is reported again.
        if (view == null || (position == selectedPosition && view == selectedView && !itemsChanged)) {
            return;
        }
        selectedPosition = position;
        selectedView = view;
        itemsChanged = false;
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(recyclerView, view, position);
        }
    }
}
