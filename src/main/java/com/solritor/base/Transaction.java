/*
 * Holds one transaction string; the no-argument constructor leaves it null.
 */
package com.solritor.base;

public class Transaction {
    public String transaction;

    public Transaction() {
    }

    public Transaction(String transaction) {
        this.transaction = transaction;
    }
}
