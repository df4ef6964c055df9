/*
 * Login reply fields, with toSession and toAccount building the Session and Account objects that
 * LoginActivity stores.
 */
package com.solritor.phone.account;

import com.solritor.base.network.BaseResponse;
import com.solritor.module.Account;
import com.solritor.module.Device;
import com.solritor.module.Session;

import java.util.List;

public class LoginResponse extends BaseResponse {
    public String id;

    public String xid;

    //token
    public String token;

    //设备uuid
    public String client;


    //user 名称
    public String name;
    //email
    public String inbox;
    //头像
    public String avatar;
    public String account_avatar;
    public String account_name;

    public String sign;
    public String sse;

    public List<Device.DeviceModel> models;


    public Session toSession() {
        // The session keeps only xid and token.
        return new Session(xid, token);
    }

    public Account toAccount(String email, String password) {
        // email and password come from the caller, not the response. The argument order must match
        // Account's constructor, because most of these values are Strings.
        return new Account(name, email, inbox, password, avatar, account_name, account_avatar, sign, sse);
    }

}
