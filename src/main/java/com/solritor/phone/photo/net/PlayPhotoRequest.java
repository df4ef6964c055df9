/*
 * Request body for the play endpoint; email is taken from Account.read() at construction rather
 * than from the caller, while accessToken and session_key go to BaseRequest.
 */
package com.solritor.phone.photo.net;

import com.solritor.base.network.BaseRequest;
import com.solritor.module.Account;

public class PlayPhotoRequest extends BaseRequest {
    public int id;
    public String load_by;
    public String email;
    public String clients;

    public PlayPhotoRequest(String accessToken, int session_key, int id, String load_by, String clients) {
        super(accessToken, session_key);
        this.id = id;
        this.load_by = load_by;
        email = Account.read().email;
        this.clients = clients;
    }
}
