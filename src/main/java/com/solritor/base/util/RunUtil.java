package com.solritor.base.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RunUtil {

    /**
     * Runs at once when already on the main thread, else posts to the main looper.
     */
    public static void runOnUiThread(Context context, Runnable runnable) {
        Looper looper = context.getMainLooper();
        if (Looper.myLooper() == looper) {
            runnable.run();
        } else {
            new Handler(looper).post(runnable);
        }
    }
}
