package com.solritor.base.util;

import android.text.TextUtils;

import com.solritor.base.BaseApplication;
import com.solritor.base.Config;

import java.util.Collection;

import okhttp3.HttpUrl;

public class StrUtil {

    /**
     * Asks the server for an image fitting height x width pixels by setting the "height" and
     * "width" query values; a size of 0 or less (a view not laid out yet) is left out. A path
     * without a scheme is taken relative to Config.domain_api(). An empty url, or one that cannot
     * be parsed, is returned unchanged.
     */
    public static String generateUrl(String url, int height, int width) {
        if (TextUtils.isEmpty(url))
            return url;
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            String domain = new Config(BaseApplication.getContext()).domain_api();
            HttpUrl base = domain == null ? null : HttpUrl.parse(domain);
            httpUrl = base == null ? null : base.resolve(url);
        }
        if (httpUrl == null)
            return url;
        HttpUrl.Builder builder = httpUrl.newBuilder();
        if (width > 0)
            builder.setQueryParameter("width", String.valueOf(width));
        if (height > 0)
            builder.setQueryParameter("height", String.valueOf(height));
        return builder.build().toString();
    }

    /**
     * A video's thumbnail is an image URL (kind=thumbnail), sized the same way.
     */
    public static String generateVideoThumbnail(String url, int height, int width) {
        return generateUrl(url, height, width);
    }

    /**
     * Joins the items with the separator, e.g. [3, 7] and "," give "3,7"; null or empty gives "".
     */
    public static String jointStr(Collection<?> items, String separator) {
        if (items == null)
            return "";
        return TextUtils.join(separator, items);
    }
}
