/*
 * Static front door of the picker. startRequest launches AlbumActivity from the request's fragment
 * with the GIF flag, and the fragment later passes its onActivityResult arguments to
 * onMediaResult, which unpacks the path list AlbumActivity stored under EXTRA_RESULT.
 * setThemeColor writes a static that AlbumActivity reads when it is created, so it affects only
 * screens opened afterwards.
 */
package com.tk.mediapicker;

import android.app.Activity;
import android.content.Intent;

import com.tk.mediapicker.request.AlbumRequest;
import com.tk.mediapicker.ui.AlbumActivity;
import com.tk.mediapicker.utils.MediaUtils;
import com.tk.mediapicker.utils.ThemeUtils;

import java.io.File;
import java.util.List;

/**
 * Entry of the gallery picker: start a request, then hand the result to onMediaResult.
 */
public class MediaPicker {
    public static final String EXTRA_SHOW_GIF = "show_gif";
    public static final String EXTRA_RESULT = "media_paths";

    public static void setThemeColor(int color) {
        ThemeUtils.themeColor = color;
    }

    public static void startRequest(AlbumRequest request) {
        Intent intent = new Intent(request.fragment.getContext(), AlbumActivity.class);
        intent.putExtra(EXTRA_SHOW_GIF, request.showGif);
        // Started from the fragment, not its activity, so the result reaches the fragment's
        // onActivityResult under the request's code.
        request.fragment.startActivityForResult(intent, request.requestCode);
    }

    /**
     * One chosen file goes to onComplete(File), several to onComplete(List); a cancelled or empty
     * result calls nothing.
     */
    public static void onMediaResult(int resultCode, Intent data, Callback callback) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        List<String> paths = data.getStringArrayListExtra(EXTRA_RESULT);
        if (paths == null || paths.isEmpty()) {
            return;
        }
        if (paths.size() == 1) {
            callback.onComplete(new File(paths.get(0)));
        } else {
            callback.onComplete(MediaUtils.pathToFileList(paths));
        }
    }

    public interface Callback {
        void onComplete(File path);

        void onComplete(List<File> paths);
    }
}
