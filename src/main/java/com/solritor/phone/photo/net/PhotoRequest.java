/*
 * Page request for a photo list: load_by and id select the list, max_id is the paging cursor,
 * limit the page size, and play is sent as 1 or 0.
 */
package com.solritor.phone.photo.net;

import com.solritor.base.network.BaseRequest;

public class PhotoRequest extends BaseRequest {
    public String load_by;
    public int id;
    public int max_id;
    public int limit;
    public int play;

    public PhotoRequest(String email, String load_by, int id, int max_id, int limit, boolean play) {
        super(email);
        this.load_by = load_by;
        this.id = id;
        this.max_id = max_id;
        this.limit = limit;
        this.play = play ? 1 : 0;
    }
}
