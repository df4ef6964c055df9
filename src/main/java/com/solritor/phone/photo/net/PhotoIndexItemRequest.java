/*
 * Request for one index item chosen by loadby; email is filled from Account.read() at
 * construction, not passed by the caller.
 */
package com.solritor.phone.photo.net;

import com.solritor.base.network.BaseRequest;
import com.solritor.module.Account;

public class PhotoIndexItemRequest extends BaseRequest {
    public String email;
    public String loadby;

    public PhotoIndexItemRequest(String accessToken, String loadby) {
        super(accessToken);
        this.loadby = loadby;
        email = Account.read().email;

    }
}
