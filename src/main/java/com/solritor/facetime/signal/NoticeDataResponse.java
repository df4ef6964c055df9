/*
 * Response to requestNoticeData, carrying the notice text.
 */
package com.solritor.facetime.signal;

import com.solritor.base.network.BaseResponse;

public class NoticeDataResponse extends BaseResponse {
    public String notice;
}
