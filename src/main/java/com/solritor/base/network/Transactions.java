package com.solritor.base.network;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * The transaction ids one owner (screen, fragment, manager) gave its requests.
 */
public class Transactions {
    private final Set<String> ids = Collections.synchronizedSet(new HashSet<String>());

    public String createTransaction() {
        String id = UUID.randomUUID().toString();
        ids.add(id);
        return id;
    }

    public boolean isMyTransaction(BaseResponse response) {
        return response != null && response.request != null && ids.contains(response.request.transaction);
    }
}
