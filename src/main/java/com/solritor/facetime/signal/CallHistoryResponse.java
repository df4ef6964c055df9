/*
 * Response to loadHistory, holding the returned call records in items.
 */
package com.solritor.facetime.signal;

import com.solritor.base.network.BaseResponse;
import com.solritor.module.Record;

import java.util.List;

public class CallHistoryResponse extends BaseResponse{

    public List<Record> items;
}
