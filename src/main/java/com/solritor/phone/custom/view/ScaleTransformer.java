package com.solritor.phone.custom.view;

import android.view.View;

/**
 * Shrinks carousel items with their distance from the centre: full size in the centre, 80% one
 * item away, 60% two or more items away.
 */
public class ScaleTransformer implements GalleryLayoutManager.ItemTransformer {

    @Override
    public void transformItem(GalleryLayoutManager layoutManager, View item, float fraction) {
        // For example, fraction 0.5 gives 0.9. Past two items the scale stays at 0.6.
        float scale = 1f - 0.2f * Math.min(Math.abs(fraction), 2f);
        // A centred pivot makes items shrink toward their middle.
        item.setPivotX(item.getWidth() / 2f);
        item.setPivotY(item.getHeight() / 2f);
        item.setScaleX(scale);
        item.setScaleY(scale);
    }
}
