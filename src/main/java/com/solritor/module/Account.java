package com.solritor.module;

import com.solritor.base.infra.StorageInfra;

/**
 * The signed-in account, stored by LoginActivity after a login reply.
 */
public class Account {
    public String name;
    public String email;
    public String inbox;
    public String password;
    public String avatar;
    public String account_name;
    public String account_avatar;
    public String sign;
    public String sse;

    public Account(String name, String email, String inbox, String password, String avatar,
                   String account_name, String account_avatar, String sign, String sse) {
        this.name = name;
        this.email = email;
        this.inbox = inbox;
        this.password = password;
        this.avatar = avatar;
        this.account_name = account_name;
        this.account_avatar = account_avatar;
        this.sign = sign;
        this.sse = sse;
    }

    /**
     * Null when nobody has signed in.
     */
    public static Account read() {
        return StorageInfra.get(Account.class);
    }
}
