/*
 * Converts media beans to their path strings, and path strings to File objects, keeping input
 * order. An empty input list gives an empty list.
 */
package com.tk.mediapicker.utils;

import com.tk.mediapicker.bean.MediaBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class MediaUtils {


    public static ArrayList<String> beanToPathList(List<MediaBean> beans) {
        ArrayList<String> pathList = new ArrayList<>();
        for (MediaBean mediaBean : beans) {
            pathList.add(mediaBean.getPath());
        }
        return pathList;
    }

    public static ArrayList<File> pathToFileList(List<String> paths) {
        ArrayList<File> fileList = new ArrayList<>();
        for (String path : paths) {
            // Only wraps the path; nothing here checks that the file exists.
            fileList.add(new File(path));
        }
        return fileList;
    }
}
