/*
 * Removes the file Glide holds in its disk cache for a URL and reports whether the delete
 * succeeded. An empty URL counts as success.
 */
package com.solritor.phone.util;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.solritor.base.infra.LogInfra;

import java.io.File;

public class GlideUtil {
    private static String TAG = GlideUtil.class.getSimpleName();

    public static boolean clearCacheForUrl(Context context, String url) {
        if (TextUtils.isEmpty(url))
            return true;
        try {
            // Integer.MIN_VALUE for both sizes asks Glide for the original size. get() blocks
            // until the file is available and fetches it if it is not cached yet, so call this off
            // the main thread. Any failure is printed and gives false.
            File file = Glide.with(context).load(url).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
            if (file.exists()) {
                LogInfra.Log.w(TAG, "fileName = " + file.getAbsolutePath());
                return file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
