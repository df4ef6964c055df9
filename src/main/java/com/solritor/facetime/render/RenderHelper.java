/*
 * Resizes a view that sits in a RelativeLayout and applies the new size on the UI thread.
 */
package com.solritor.facetime.render;

import android.view.View;
import android.widget.RelativeLayout;

import com.solritor.base.util.RunUtil;

public class RenderHelper {

    /**
     * The view's layout params must be RelativeLayout.LayoutParams, otherwise the cast throws. The
     * new width and height are written into the existing params object on the calling thread, but
     * setLayoutParams, which triggers the relayout, runs through RunUtil.
     */
    public static void transfer(final View view, int width, int height, int left, int top, int bottom, int right) {
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.width = width;
        params.height = height;
        RunUtil.runOnUiThread(view.getContext(), new Runnable() {
            @Override
            public void run() {
                view.setLayoutParams(params);
            }
        });
    }
}
