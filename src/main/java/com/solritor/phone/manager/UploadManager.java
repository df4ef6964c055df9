package com.solritor.phone.manager;

import com.solritor.base.Cache;
import com.solritor.fileupload.Constants;
import com.solritor.fileupload.manager.IUploadTaskManager;
import com.solritor.fileupload.model.MediaFile;
import com.solritor.fileupload.model.UploadTask;
import com.solritor.module.Account;
import com.solritor.phone.base.PhoneBaseManager;

import java.io.File;
import java.net.URLConnection;

/**
 * Makes the upload task of a photo or video of this phone, signed with the account's sign.
 */
public class UploadManager extends PhoneBaseManager {

    /**
     * For a gallery file: its EXIF is read when it is sent. Null when the file is gone.
     */
    public UploadTask getTask(File file, String url, String sequence) {
        return getTask(file, url, sequence, null, null, null);
    }

    /**
     * For a camera capture: the capture time ("yyyy:MM:dd HH:mm:ss") and position go with it.
     */
    public UploadTask getTask(File file, String url, String sequence, String time, String longitude, String latitude) {
        // A missing path or a directory gives no task.
        if (file == null || !file.isFile()) {
            return null;
        }
        MediaFile mediaFile = new MediaFile();
        mediaFile.filePath = file.getAbsolutePath();
        mediaFile.fileName = file.getName();
        // The type is guessed from the name alone, e.g. "IMG_1.jpg" gives "image/jpeg". An unknown
        // extension gives null, so isImage is false.
        String mime = URLConnection.guessContentTypeFromName(file.getName());
        mediaFile.isImage = mime != null && mime.startsWith("image/");
        mediaFile.takeTime = time;
        mediaFile.longitude = longitude;
        mediaFile.latitude = latitude;
        // Without a stored account the task is signed with an empty sign.
        Account account = Account.read();
        // Every task, image or not, is created with KIND_PHOTO and SOURCE_ANDROID.
        return Cache.get(IUploadTaskManager.class).createTask(mediaFile, url, Constants.KIND_PHOTO,
                account == null ? "" : account.sign, sequence, Constants.SOURCE_ANDROID);
    }
}
