/*
 * Reply to group creation, holding the created group as an index item.
 */
package com.solritor.phone.photo.net;

import com.solritor.base.network.BaseResponse;

public class NewGroupResponse extends BaseResponse {
    public PhotoIndexItemResponse.Item group;
}
