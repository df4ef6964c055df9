package com.solritor.phone.custom;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Reserves space above each item except the first and fills that space with a bar in dividerColor.
 */
public class VerticalItemdecoration extends RecyclerView.ItemDecoration {

	private Paint dividerPaint;
	private int dividerHeight;

	public VerticalItemdecoration(int dividerHeight, int dividerColor) {
		this.dividerHeight = dividerHeight;
		dividerPaint = new Paint();
		dividerPaint.setColor(dividerColor);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int position = parent.getChildAdapterPosition(view);
		// Position 0 gets no offset, so there is no bar above the first item.
		if (position > 0) {
			outRect.top = dividerHeight;
		}
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		int childCount = parent.getChildCount();
		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();

		// Each bar fills the space reserved above a child, the topmost visible one included.
		for (int i = 0; i < childCount; i++) {
			View child = parent.getChildAt(i);
			if (parent.getChildAdapterPosition(child) <= 0) {
				continue;
			}
			// With dividerHeight 2 and a child top at 102, the bar covers y 100 to 102.
			int bottom = child.getTop();
			int top = bottom - dividerHeight;
			c.drawRect(left, top, right, bottom, dividerPaint);
		}
	}
}
