/*
 * Plain holder of three counts and a completion flag, with no logic of its own.
 */
package com.solritor.fileupload;

public class UploadTaskWorkingVo {
    /**
     * 总共
     */
    public int totalNum;

    /**
     * 已经上传
     */
    public int progressNum;

    /**
     * 失败数量
     */
    public int failureNum;


    /**
     * 是否完成
     */
    public boolean complete;
}
