package com.solritor.base.infra;

/**
 * The app's log: android.util.Log under the caller's tag.
 */
public class LogInfra {

    public static class Log {
        public static void d(String tag, String msg) {
            android.util.Log.d(tag, String.valueOf(msg));
        }

        public static void d(String tag, String msg, Throwable tr) {
            android.util.Log.d(tag, String.valueOf(msg), tr);
        }

        public static void i(String tag, String msg) {
            android.util.Log.i(tag, String.valueOf(msg));
        }

        public static void w(String tag, String msg) {
            android.util.Log.w(tag, String.valueOf(msg));
        }

        public static void w(String tag, Throwable tr) {
            android.util.Log.w(tag, tr);
        }

        public static void e(String tag, String msg) {
            android.util.Log.e(tag, String.valueOf(msg));
        }

        public static void e(String tag, Throwable tr) {
            android.util.Log.e(tag, "", tr);
        }

        public static void e(String tag, String msg, Throwable tr) {
            android.util.Log.e(tag, String.valueOf(msg), tr);
        }
    }
}
