/*
 * Derives three shades of one color that keep its red, green and blue values and differ only in
 * alpha. The shades are fully opaque, then 204 and 102, from integer division 255 / 5 = 51 times 4
 * and times 2. The input's own alpha is discarded.
 */
package com.tk.mediapicker.utils;

import android.graphics.Color;

/**
 * 功能：主题色
 */
public class ThemeUtils {
    public static int themeColor = 0xFF45C01A;

    //主色，80%，40%
    public static final int[] initNewColor(int color) {
        int[] colors = new int[3];
        String colorHex = Integer.toHexString(color);
        if (colorHex.length() == 8) {
            colorHex = colorHex.substring(2, 8);
        }
        int c1 = Color.argb(255, Color.red(color), Color.green(color), Color.blue(color));
        int c2 = Color.argb(255 / 5 * 4, Color.red(color), Color.green(color), Color.blue(color));
        int c3 = Color.argb(255 / 5 * 2, Color.red(color), Color.green(color), Color.blue(color));
        colors[0] = c1;
        colors[1] = c2;
        colors[2] = c3;
        return colors;
    }

}
