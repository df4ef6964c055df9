/*
 * Builds the OkHttpClient used for Glide network loads. Its write, connect and read timeouts come,
 * in seconds, from the public fields, it follows redirects, and it adds a HeaderInterceptor to
 * every request. Changes to the fields take effect only in clients built after them.
 */
package com.solritor.phone.glide;

import com.solritor.base.Constants;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

final public class GlideOkHttpUtil {
    public int writeTimeOut = Constants.NETWORK_CALL_TIMEOUT_SECS;
    public int readTimeOut = Constants.NETWORK_CALL_TIMEOUT_SECS;
    public int connectTimeOut = Constants.NETWORK_CALL_TIMEOUT_SECS;

    public OkHttpClient createOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.writeTimeout(writeTimeOut, TimeUnit.SECONDS)
                .connectTimeout(connectTimeOut, TimeUnit.SECONDS)
                .readTimeout(readTimeOut, TimeUnit.SECONDS)
                .followRedirects(true)
        ;
        builder.addInterceptor(new HeaderInterceptor());
        return builder.build();
    }

}
