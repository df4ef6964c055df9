/*
 * Reply to setClientToken, adding no fields to BaseResponse.
 */
package com.solritor.phone.account;

import com.solritor.base.network.BaseResponse;

// 提交客户端token
public class SetClientTokenResponse extends BaseResponse {

    public SetClientTokenResponse() {
    }

}
