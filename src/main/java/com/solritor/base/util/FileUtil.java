package com.solritor.base.util;

import android.os.Environment;

import java.io.File;

public class FileUtil {

    public static File getExternalStorageDir() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * Creates the folder and any missing parents; true when it exists afterwards.
     */
    public static boolean createDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Moves oldPath to newPath, replacing a file already there; false when the move fails.
     */
    public static boolean renameFile(String oldPath, String newPath) {
        File from = new File(oldPath);
        File to = new File(newPath);
        if (!from.exists())
            return false;
        if (to.exists() && !to.delete())
            return false;
        return from.renameTo(to);
    }
}
