/*
 * Call history request built with a token, carrying the max_id and limit paging values used by
 * loadHistory.
 */
package com.solritor.facetime.signal;

import com.solritor.base.network.BaseRequest;

public class CallHistoryRequest extends BaseRequest{

    public CallHistoryRequest(String token) {
        super(token);
    }

    public int max_id;

    public int limit;
}
