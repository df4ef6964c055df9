/*
 * Request body holding the name for a new photo group, with email passed to BaseRequest.
 */
package com.solritor.phone.photo.net;

import com.solritor.base.network.BaseRequest;

public class NewGroupRequest extends BaseRequest {
    public String name;

    public NewGroupRequest(String email, String name) {
        super(email);
        this.name = name;
    }
}
