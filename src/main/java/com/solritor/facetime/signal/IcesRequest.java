/*
 * Request for ICE servers, naming the peer by contactor type, client and account; both constructor
 * strings go straight to BaseRequest.
 */
package com.solritor.facetime.signal;

import com.solritor.base.network.BaseRequest;
import com.solritor.module.Contactor;

public class IcesRequest extends BaseRequest {

    public IcesRequest(String addr, String tag) {
        super(addr, tag);
    }

    public Contactor.ContactorType type;

    public String client;

    public int account;
}
