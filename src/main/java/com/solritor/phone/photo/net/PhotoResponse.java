/*
 * Reply holding one page of photos as CloudPhoto objects.
 */
package com.solritor.phone.photo.net;

import com.solritor.base.network.BaseResponse;
import com.solritor.phone.photo.model.CloudPhoto;

import java.util.List;

public class PhotoResponse extends BaseResponse {
    public List<CloudPhoto> photos;
}
