package com.solritor.phone.util;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Whether the user lets this app post notifications.
 */
public final class NotificationsUtil {
    private NotificationsUtil() {}

    public static boolean isNotificationEnabled(Context context) {
        // The compat wrapper answers on every API level, not only on those where the platform
        // offers this call.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
