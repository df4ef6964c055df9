package com.solritor.phone.photo.net;

import com.solritor.base.network.BaseRequest;
import com.solritor.phone.AppConstants;

import java.util.Arrays;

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

    /**
     * True when the photos leave the album list being viewed: taken out of that album and not
     * put back into it. Other lists (all, favourites, videos) never lose them.
     */
    public boolean movesOutOf(String loadBy, int groupId) {
        return AppConstants.LOAD_BY_GROUP.equals(loadBy) && remove_from == groupId
                && !Arrays.asList(groups.split(",")).contains(String.valueOf(groupId));
    }
}
