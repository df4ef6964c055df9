/*
 * Request body for the recycle endpoint; ids names the photos in one string and recovery is sent
 * as 1 or 0.
 */
package com.solritor.phone.photo.net;

import com.solritor.base.network.BaseRequest;

public class PicDeleteRequest extends BaseRequest {
    public String ids;
    public int recovery;

    public PicDeleteRequest(String email, int session_key, String ids, boolean recovery) {
        super(email, session_key);
        this.ids = ids;
        this.recovery = recovery ? 1 : 0;
    }
}
