/*
 * Body for the call check endpoint, naming a call by its time, sequence and client; it passes an
 * empty string to BaseRequest.
 */
package com.solritor.facetime.signal;

import com.solritor.base.network.BaseRequest;

public class CallCheckRequest extends BaseRequest{

    public String time;

    public String sequence;

    public String client;

    public CallCheckRequest() {
        super("");
    }
}
