package com.solritor.base.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels, read once and kept until init is called again (e.g. after a rotation).
 */
public class AppUtil {
    private static int screenWidth;
    private static int screenHeight;

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        if (screenWidth == 0)
            init(context);
        return screenWidth;
    }

    public static int getScreenHeight(Context context) {
        if (screenHeight == 0)
            init(context);
        return screenHeight;
    }
}
