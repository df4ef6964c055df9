package com.solritor.module;

import com.solritor.base.infra.StorageInfra;

/**
 * Login session; stored while signed in, removed on sign-out.
 */
public class Session {
    public String xid;
    public String token;

    public Session(String xid, String token) {
        this.xid = xid;
        this.token = token;
    }

    /**
     * True whenever any Session is stored, whatever its token holds.
     */
    public static boolean isLogin() {
        return StorageInfra.get(Session.class) != null;
    }
}
