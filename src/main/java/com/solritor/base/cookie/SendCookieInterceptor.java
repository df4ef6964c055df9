package com.solritor.base.cookie;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the stored cookies back with each request, as "name=value; name=value" (the attributes
 * kept with each stored Set-Cookie header are left out).
 */
public class SendCookieInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        StringBuilder buffer = new StringBuilder();
        for (String raw : Cookie.read().cookies.values()) {
            int end = raw.indexOf(';');
            if (buffer.length() > 0)
                buffer.append("; ");
            buffer.append(end == -1 ? raw : raw.substring(0, end));
        }
        if (buffer.length() == 0)
            return chain.proceed(request);
        return chain.proceed(request.newBuilder().header("Cookie", buffer.toString()).build());
    }
}
