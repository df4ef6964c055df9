/*
 * Request that carries a name along with the URL and method of BaseRequest.
 */
package com.solritor.phone.main.net;

import com.solritor.base.network.BaseRequest;

public class RenameRequest extends BaseRequest {
    public String name;
    public RenameRequest(String url, int method, String name) {
        super(url, method);
        this.name = name;
    }
}
