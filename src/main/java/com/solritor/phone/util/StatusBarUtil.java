package com.solritor.phone.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Status bar appearance.
 */
public final class StatusBarUtil {
    private StatusBarUtil() {}

    /**
     * Dark status bar icons for a light background (Android 6.0 and later; earlier versions keep
     * light icons). The flags already set on the decor view are kept.
     */
    public static void StatusBarLightMode(Activity activity) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23; below that the status bar is
        // left as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            // ORing in the flag keeps any layout or fullscreen flags set earlier.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
