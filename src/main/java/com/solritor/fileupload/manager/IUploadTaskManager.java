package com.solritor.fileupload.manager;

import com.solritor.fileupload.FileUploadRequest;
import com.solritor.fileupload.model.MediaFile;
import com.solritor.fileupload.model.UploadTask;

import java.util.List;

/**
 * The upload queue: tasks stored with greenDAO, at most two uploading at once. Cache.get gives
 * UploadTaskManager.
 */
public interface IUploadTaskManager {

    /**
     * A single file outside the queue; the result arrives on EventBus.
     */
    void upload(FileUploadRequest request);

    void cancel(UploadTask task);

    void stopUpload();

    void stopAndDeleteUpload();

    void reTry(UploadTask task);

    UploadTask createTask(MediaFile mediaFile, String url, String kind, String sign, String sequence, String source);

    /**
     * Starts waiting tasks; force also takes failed and missing-file tasks again.
     */
    void check(boolean force);

    void setUnmounted();

    List<UploadTask> getUploadList();

    boolean addTask(UploadTask task);

    boolean addTasks(List<UploadTask> tasks);

    List<UploadTask> getNeedUploadTasks(boolean force);

    void setLogin(boolean isLogin);
}
