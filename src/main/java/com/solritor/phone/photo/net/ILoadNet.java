/*
 * Retrofit interface fetching an absolute URL as a raw body; @Streaming leaves the body unbuffered
 * so large files can be read gradually.
 */
package com.solritor.phone.photo.net;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ILoadNet {

    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String url);
}
