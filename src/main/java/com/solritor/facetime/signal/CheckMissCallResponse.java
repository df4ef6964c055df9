/*
 * Response to checkMissCall, telling whether a call was missed.
 */
package com.solritor.facetime.signal;

import com.solritor.base.network.BaseResponse;

public class CheckMissCallResponse extends BaseResponse{

    public boolean missed;
}
