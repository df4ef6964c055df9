package com.solritor.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts an activity by class; from a context that is not an activity, NEW_TASK is added as
 * Android requires.
 */
public class JumpUtil {

    public static void jump(Context context, Class<?> clazz) {
        jump(context, clazz, null, null, false);
    }

    /**
     * With finish true, the calling activity is finished after the start.
     */
    public static void jump(Context context, Class<?> clazz, boolean finish) {
        jump(context, clazz, null, null, finish);
    }

    public static void jump(Context context, Class<?> clazz, int[] flags) {
        jump(context, clazz, null, flags, false);
    }

    public static void jump(Context context, Class<?> clazz, Bundle bundle, int[] flags) {
        jump(context, clazz, bundle, flags, false);
    }

    private static void jump(Context context, Class<?> clazz, Bundle bundle, int[] flags, boolean finish) {
        Intent intent = new Intent(context, clazz);
        if (bundle != null)
            intent.putExtras(bundle);
        if (flags != null) {
            for (int flag : flags)
                intent.addFlags(flag);
        }
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (finish && context instanceof Activity)
            ((Activity) context).finish();
    }
}
