/*
 * Runs each request unchanged, then merges every Set-Cookie header of the response into the stored
 * Cookie and saves it once before handing the response back.
 */
package com.solritor.base.cookie;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Response;

public class SaveCookieInterceptor implements Interceptor {
    private static final String TAG = SaveCookieInterceptor.class.getName();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response originalResponse = chain.proceed(chain.request());
        List<String> rawCookies = originalResponse.headers("Set-Cookie");

        // Responses without cookies skip the storage read and write entirely.
        if (!rawCookies.isEmpty()) {
            Cookie cookie = Cookie.read();
            for (String tmp : rawCookies) {
                cookie.updateCookie(tmp);
            }
            cookie.write();
        }
        return originalResponse;
    }
}
