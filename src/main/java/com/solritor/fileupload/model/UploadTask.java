package com.solritor.fileupload.model;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Transient;

/**
 * One queued upload, stored in the UPLOAD_TASK table. file is the MediaFile as JSON; progress and
 * total live only in memory.
 */
@Entity
public class UploadTask {

    @Id(autoincrement = true)
    public Long taskId;

    public String file;

    public String filePath;

    public String url;

    public String kind;

    public String sign;

    public String sequence;

    public String mills;

    public String source;

    public String uuid;

    /**
     * A State value; a new task waits as Default.
     */
    public Integer state = State.Default.value;

    @Transient
    public int progress;

    @Transient
    public int total;

    public UploadTask(Long taskId, String file, String filePath, String url, String kind, String sign,
            String sequence, String mills, String source, String uuid, Integer state) {
        this.taskId = taskId;
        this.file = file;
        this.filePath = filePath;
        this.url = url;
        this.kind = kind;
        this.sign = sign;
        this.sequence = sequence;
        this.mills = mills;
        this.source = source;
        this.uuid = uuid;
        this.state = state;
    }

    public UploadTask() {
    }

    public Long getTaskId() {
        return this.taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public String getFile() {
        return this.file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getKind() {
        return this.kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getSign() {
        return this.sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSequence() {
        return this.sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public String getMills() {
        return this.mills;
    }

    public void setMills(String mills) {
        this.mills = mills;
    }

    public String getSource() {
        return this.source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getUuid() {
        return this.uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Integer getState() {
        return this.state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public enum State {
        Default(0),
        Run(1),
        Complete(2),
        Failure(3),
        NoFile(4);

        public final int value;

        State(int value) {
            this.value = value;
        }
    }
}
