package com.tk.mediapicker.utils;

import android.support.v7.widget.RecyclerView;

import com.tk.mediapicker.R;

public class FolderUtils {

    public static final void setFolderHeight(RecyclerView recyclerView, int maxRows) {
        // Leaves the height as is when there is no adapter or it has no rows.
        if (recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() == 0) {
            return;
        }
        // Caps visible rows at maxRows, e.g. 10 folders with maxRows 5 gives five rows of height plus
        // vertical padding.
        int itemCount = Math.min(maxRows, recyclerView.getAdapter().getItemCount());
        int itemHeight = recyclerView.getResources().getDimensionPixelOffset(R.dimen.floder_height);
        recyclerView.getLayoutParams().height = itemCount * itemHeight + recyclerView.getPaddingTop() + recyclerView.getPaddingBottom();
    }
}
