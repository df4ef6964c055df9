/*
 * Extends the shared Photo model with client-side state and helpers. It builds local file names
 * from uuid and suffix under a public Movies/Catch directory, builds thumbnail and screen-sized
 * URLs once and caches them in the photo, and joins ids into a comma list for batch requests.
 */
package com.solritor.phone.photo.model;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.solritor.base.util.AppUtil;
import com.solritor.base.util.StrUtil;
import com.solritor.module.Photo;

import java.io.File;
import java.util.List;

public class CloudPhoto extends Photo {
    public boolean choose;
    public boolean resourceReady;
    public boolean isDelete;

    public String getFileName() {
        return uuid + "." + suffix;
    }

    /**
     * Shares the uuid with getFileName but always ends in .temp, whatever the suffix.
     */
    public String getFileTempName() {
        return uuid + ".temp";
    }

    /**
     * Returns null if the Movies directory or its Catch subfolder is missing and mkdir fails;
     * mkdir creates one level only, so Movies is made before Catch.
     */
    public static String getVedioDirectoryPath() {
        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        if (!directory.exists()) {
            if (!directory.mkdir()) {
                return null;
            }
        }

        File videoDir = new File(directory, "Catch");
        if (!videoDir.exists()) {
            if (!videoDir.mkdir()) {
                return null;
            }
        }
        return videoDir.getPath();
    }

    public File getFile() {
        return new File(getVedioDirectoryPath(), getFileName());
    }


    /**
     * For videos the kind=photo part of url becomes kind=thumbnail before sizing to 250 by 250;
     * the result is kept in showThumbnailUrl and reused while non-empty.
     */
    public String getThumbnail() {
        if (TextUtils.isEmpty(showThumbnailUrl)) {
            if (isVideo()) {
                showThumbnailUrl = StrUtil.generateVideoThumbnail(url.replace("kind=photo","kind=thumbnail"), 250, 250);
            } else {
                showThumbnailUrl = StrUtil.generateUrl(url, 250, 250);
            }
        }
        return showThumbnailUrl;
    }

    /**
     * Passes screen height then width and caches the result in showUrl, so later screen changes
     * are not reflected until showUrl is emptied.
     */
    public String getSourceUrl(Context context) {
        if (TextUtils.isEmpty(showUrl)) {
            showUrl = StrUtil.generateUrl(url, AppUtil.getScreenHeight(context), AppUtil.getScreenWidth(context));
        }
        return showUrl;
    }

    /**
     * Joins ids with commas, e.g. ids 3, 7, 9 give "3,7,9"; the list must hold at least one photo,
     * since an empty list leaves sb null.
     */
    public static String forMatIds(List<CloudPhoto> list) {
        StringBuilder sb = null;
        for (CloudPhoto photo : list) {
            if (sb == null) {
                sb = new StringBuilder();
                sb.append(photo.id);
            } else {
                sb.append(",");
                sb.append(photo.id);
            }
        }
        return sb.toString();
    }
}
