/*
 * Body for setClientToken: the BaseRequest transaction id plus the token string given at
 * construction.
 */
package com.solritor.phone.account;

import com.solritor.base.network.BaseRequest;

// 提交客户端token
public class SetClientTokenRequest extends BaseRequest {
    public String token;

    public SetClientTokenRequest(String transaction, String token) {
        super(transaction);
        this.token = token;
    }
}
