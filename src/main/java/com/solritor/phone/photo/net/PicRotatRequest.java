/*
 * Request to rotate one photo by id; angle is passed through unchanged, with no range check here.
 */
package com.solritor.phone.photo.net;

import com.solritor.base.network.BaseRequest;

public class PicRotatRequest extends BaseRequest {
    public int id;
    public int angle;

    public PicRotatRequest(String email, int id, int angle) {
        super(email);
        this.id = id;
        this.angle = angle;
    }
}
