/*
 * Reply listing photo groups as PhotoIndexResponse.Index summaries.
 */
package com.solritor.phone.photo.net;

import com.solritor.base.network.BaseResponse;

import java.util.List;

public class PicGroupResponse extends BaseResponse {
    public List<PhotoIndexResponse.Index> groups;
}
