package com.solritor.fileupload.util;

/**
 * The "mills" value of a photo task: the time the task was made, in milliseconds.
 */
public class MillsUtil {

    public static String getCurrentTime() {
        return String.valueOf(System.currentTimeMillis());
    }
}
