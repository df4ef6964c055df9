package com.solritor.base.manager;

import com.solritor.base.network.BaseResponse;
import com.solritor.base.network.ErrorResponse;
import com.solritor.base.network.Transactions;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * A manager receives EventBus events from its creation until destroy(), and its own replies
 * in baseResponse and baseError.
 */
public class BaseManager {
    protected final Transactions transactions = new Transactions();

    public BaseManager() {
        EventBus.getDefault().register(this);
    }

    public void destroy() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onBaseResponse(BaseResponse response) {
        transactions.deliver(response, this::baseResponse, this::baseError);
    }

    protected void baseResponse(BaseResponse response) {
    }

    protected void baseError(ErrorResponse errorResponse) {
    }
}
