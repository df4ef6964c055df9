package com.solritor.phone.photo.net;

import com.solritor.base.network.BaseRequest;

public class PicGroupRequest extends BaseRequest {
    public String ids;
    public String groups;
    public int remove_from;

    /**
     * ids and groups are strings, likely comma-joined lists; remove_from is passed through
     * unchanged.
     */
    public PicGroupRequest(String email, String ids, String groups, int remove_from) {
        super(email);
        this.ids = ids;
        this.groups = groups;
        this.remove_from = remove_from;
    }
}
