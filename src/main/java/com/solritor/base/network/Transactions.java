package com.solritor.base.network;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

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

    /**
     * Hands an owner its own replies: an error to onError, a plain BaseResponse to onResponse.
     */
    public void deliver(BaseResponse response, Consumer<BaseResponse> onResponse, Consumer<ErrorResponse> onError) {
        if (!isMyTransaction(response)) {
            return;
        }
        if (response instanceof ErrorResponse) {
            onError.accept((ErrorResponse) response);
        } else if (response.getClass() == BaseResponse.class) {
            onResponse.accept(response);
        }
    }
}
