package com.solritor.fileupload.net;

import com.solritor.base.network.BaseRequest;

/**
 * Closes a sequence once all its files are uploaded.
 */
public class EndUploadRequest extends BaseRequest {

    public String sequence;

    public EndUploadRequest(String uuid, String sequence) {
        super(uuid);
        this.sequence = sequence;
    }
}
