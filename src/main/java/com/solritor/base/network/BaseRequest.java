package com.solritor.base.network;

import com.solritor.base.Transaction;

/**
 * A request body; its transaction tells the owner its reply, and view which control sent it.
 */
public class BaseRequest extends Transaction {
    public transient int view;
    // which kind of request this is, for its owner
    public transient String tag;

    public BaseRequest(String transaction) {
        super(transaction);
    }

    public BaseRequest(String transaction, int view) {
        super(transaction);
        this.view = view;
    }

    public BaseRequest(String transaction, String tag) {
        super(transaction);
        this.tag = tag;
    }
}
