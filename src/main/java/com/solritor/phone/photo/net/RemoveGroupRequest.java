/*
 * Request to remove one group; ids is the item's id as a string, so item must be non-null or
 * construction throws.
 */
package com.solritor.phone.photo.net;

import com.solritor.base.network.BaseRequest;

public class RemoveGroupRequest extends BaseRequest {
    public String ids;
    public PhotoIndexItemResponse.Item item;

    public RemoveGroupRequest(String email, PhotoIndexItemResponse.Item item) {
        super(email);
        ids = String.valueOf(item.id);
        this.item = item;
    }
}
