/*
 * File helpers: a downloader that streams an OkHttp response body to disk and reports percentage
 * progress to a listener, a human-readable size formatter, and a recursive directory size sum.
 */
package com.solritor.phone.util;

import android.text.TextUtils;

import com.solritor.base.infra.LogInfra;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

import okhttp3.ResponseBody;

public class FileUtil {



    public static void writeResponseBodyToDisk(ResponseBody body, final String path, final String fileName, WriteResponseBodyToDiskProgressListener listener) {
        // Returns without any callback when the body is null or the path or name is empty.
        if (body == null || TextUtils.isEmpty(path) || TextUtils.isEmpty(fileName)) {
            return;
        }
        try {
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                File futureStudioIconFile = new File(path, fileName);

                byte[] fileReader = new byte[4096];
                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                // FileOutputStream creates the file or truncates an existing one, and the target
                // directory must already exist.
                outputStream = new FileOutputStream(futureStudioIconFile);

                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;

                    LogInfra.Log.d(TAG, "file download: " + fileSizeDownloaded + " of " + fileSize);

                    if (null != listener) {
                        // contentLength is -1 when unknown: progress then stays 0 until the end;
                        // e.g. 2048 of 4096 bytes gives 50.
                        int progress = fileSize > 0 ? (int) (100 * fileSizeDownloaded / fileSize) : 0;
                        // total is always passed as 100, so progress is a percentage, and it is
                        // reported once per chunk read of up to 4096 bytes.
                        listener.onProgress(100, progress);
                        LogInfra.Log.d(TAG, "file download: " + progress + " of " + 100);
                    }
                }

                outputStream.flush();
                // When the length was unknown, progress stayed at 0 during the loop, so a single
                // final 100 marks completion.
                if (null != listener && fileSize <= 0) {
                    listener.onProgress(100, 100);
                }
            } catch (IOException e) {
                // A read or write failure calls onError once and leaves the partly written file in
                // place.
                if (listener != null)
                    listener.onError();
            } finally {
                // Both streams are closed in finally, even after an error; a failure while closing
                // is caught by the outer handler.
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            // closing a stream failed
            if (listener != null)
                listener.onError();
        }
    }

    /**
     * Callbacks run synchronously on whichever thread calls writeResponseBodyToDisk.
     */
    public interface WriteResponseBodyToDiskProgressListener {
        void onProgress(int total, int progress);

        void onError();
    }



    /**
     * Values under 1024 bytes, including zero and negatives, give "0KB". For example, 1536 gives
     * 1536 / 1024 = 1.5, shown as "1.50KB", and 1048576 gives "1.00MB".
     */
    public static String formetFileSize(long fileS) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        String wrongSize = "0KB";
        if (fileS == 0) {
            return wrongSize;
        }
        if (fileS < 1024) {
            fileSizeString = wrongSize;
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "GB";
        }
        return fileSizeString;
    }

    /**
     * 获取目录文件大小
     */
    public static long getFileSizes(File dir) {
        long size = 0;
        try {
            // Sums file lengths, recursing into subdirectories. If dir is not a readable
            // directory, listFiles returns null and the caught exception yields 0; an error
            // partway through returns the sum gathered so far.
            File[] fileList = dir.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                // 如果是子目录则递归计算
                if (fileList[i].isDirectory()) {
                    size = size + getFileSizes(fileList[i]);
                } else {
                    size = size + getFileSize(fileList[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 获取文件大小
     */
    private static long getFileSize(File file) throws Exception {
        // A file that no longer exists counts as 0 bytes.
        long size = 0;
        if (file.exists()) {
            size = file.length();
        }
        return size;
    }


    private static final String TAG = FileUtil.class.getSimpleName();

}
