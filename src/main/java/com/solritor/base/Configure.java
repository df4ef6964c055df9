/*
 * Builds the log and data folder paths under external storage and asks FileUtil to create the
 * folder on every call before returning it.
 */
package com.solritor.base;

import com.solritor.base.util.FileUtil;

public class Configure {

    private static String LOG_FOLDER = "TABLETLOG";
    private static String STORAGE_FOLDER = "TABLETDATA";
    public static String STORAGE_SHARE = "share";

    /**
     * Unlike storage_folder, this path ends with "/", so a file name can be appended directly.
     */
    public static String log_folder() {
        String path = FileUtil.getExternalStorageDir().getAbsolutePath()
                + "/" + LOG_FOLDER + "/";
        FileUtil.createDir(path);
        return path;
    }

    public static String storage_folder() {
        String path = FileUtil.getExternalStorageDir().getAbsolutePath()
                + "/" + STORAGE_FOLDER;
        FileUtil.createDir(path);
        return path;
    }
}
