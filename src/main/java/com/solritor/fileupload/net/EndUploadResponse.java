package com.solritor.fileupload.net;

import com.solritor.base.network.BaseResponse;

public class EndUploadResponse extends BaseResponse {
}
