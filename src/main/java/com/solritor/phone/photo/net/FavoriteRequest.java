/*
 * Request body for favouriting photos; ids is one string, and the boolean is sent as 1 for true
 * and 0 for false.
 */
package com.solritor.phone.photo.net;

import com.solritor.base.network.BaseRequest;

public class FavoriteRequest extends BaseRequest {
    public int favorite;
    public String ids;

    public FavoriteRequest(String email, int session_key, String ids, boolean favorite) {
        super(email, session_key);
        this.favorite = favorite ? 1 : 0;
        this.ids = ids;
    }
}
