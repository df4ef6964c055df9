package com.solritor.phone.glide;

import com.solritor.base.cookie.SendCookieInterceptor;

/**
 * Sends the stored session cookies with each image request.
 */
public class HeaderInterceptor extends SendCookieInterceptor {
}
