package com.solritor.fileupload.net;

import com.solritor.base.network.BaseRequest;

import retrofit2.Callback;

/**
 * A Retrofit callback that is also told, by FileRequestBody, how much of the body has gone out.
 */
public abstract class RetrofitProgressCallback<T> implements Callback<T> {

    public BaseRequest request;

    public RetrofitProgressCallback() {
    }

    public RetrofitProgressCallback(BaseRequest request) {
        this.request = request;
    }

    /**
     * Bytes written so far and the body's full length.
     */
    protected abstract void onLoading(long currentLength, long total);
}
