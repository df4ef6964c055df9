package com.solritor.fileupload.manager;

import com.solritor.fileupload.model.UploadTask;

/**
 * Posted on EventBus when the queue changes; repeatFile carries the number of files skipped as
 * already queued.
 */
public class UploadTaskEvent {

    public UploadTask task;

    public EventType type;

    public int repeatNum;

    public UploadTaskEvent(UploadTask task, EventType type) {
        this.task = task;
        this.type = type;
    }

    public UploadTaskEvent(int repeatNum, EventType type) {
        this.repeatNum = repeatNum;
        this.type = type;
    }

    public enum EventType {
        add,
        delete,
        update,
        stopAll,
        updateAll,
        repeatFile
    }
}
