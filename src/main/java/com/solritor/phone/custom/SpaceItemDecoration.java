/*
 * Adds the same inset around every RecyclerView item: half the horizontal spacing on the left and
 * right, and half the vertical spacing on the top and bottom. Two neighbours together are
 * therefore separated by the full spacing.
 */
package com.solritor.phone.custom;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
	private final String TAG = getClass().getName();
	private int spanCount;
	private int spacingW;
	private int spacingH;
	private boolean includeEdge;
	private boolean variableSpanSize;

	/**
	 * @param spacingW 水平间距
	 * @param variableSpanSize 是否child存在不定的SpanSize
	 * @param includeEdge 是否将外间距包括进来
	 */
	public SpaceItemDecoration(int spanCount, int spacingW, int spacingH, boolean variableSpanSize, boolean includeEdge) {
		this.spanCount = spanCount;
		this.spacingW = spacingW;
		this.spacingH = spacingH;
		this.includeEdge = includeEdge;
		this.variableSpanSize = variableSpanSize;
	}

	int variableSpanSizePosition;

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Example: spacingW 10 and spacingH 8 give insets 5, 4, 5, 4. Integer division drops a
		// pixel for odd values: spacingW 9 gives 4 per side, a gap of 8.
		outRect.set(spacingW / 2, spacingH / 2, spacingW / 2, spacingH / 2);
	}
}
