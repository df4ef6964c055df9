/*
 * Request body extending BaseRequest with kind, source, target url, sign and the file to send; the
 * two-argument constructor also sets the inherited view.
 */
package com.solritor.fileupload;

import com.solritor.base.network.BaseRequest;

import java.io.File;

public class FileUploadRequest extends BaseRequest {

    public FileUploadRequest(String uuid) {
        super(uuid);
    }

    public FileUploadRequest(String uuid, int view) {
        super(uuid);
        this.view = view;
    }

    public String kind;

    public String source;

    public String url;

    public String sign;
    /**
     * 文件
     */
    public File file;
}
