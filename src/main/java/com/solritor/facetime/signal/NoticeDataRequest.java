/*
 * Request for notice data by id, sent together with a token through requestNoticeData.
 */
package com.solritor.facetime.signal;

import com.solritor.base.network.BaseRequest;

public class NoticeDataRequest extends BaseRequest {
    public String id;

    public NoticeDataRequest(String token, String id) {
        super(token);
        this.id = id;
    }
}
