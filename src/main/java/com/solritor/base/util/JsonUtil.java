package com.solritor.base.util;

import com.google.gson.Gson;

/**
 * One shared Gson; a null value serializes to "null" and unparsable text throws JsonSyntaxException.
 */
public class JsonUtil {
    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }
}
