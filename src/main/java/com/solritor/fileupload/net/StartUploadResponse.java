package com.solritor.fileupload.net;

import com.solritor.base.network.BaseResponse;

/**
 * Reply to upload/start: the sequence that groups the files of one upload.
 */
public class StartUploadResponse extends BaseResponse {

    public String sequence;
}
