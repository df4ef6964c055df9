package com.solritor.base.infra;

import com.solritor.base.util.JsonUtil;

import java.util.ArrayList;

/**
 * Keeps one object per class, as JSON, in SharedPreManager under the current schema
 * ("schema/class name").
 */
public class StorageInfra {
    private static String schema = "default";

    public static void init(String name) {
        schema = name;
    }

    private static String key(Class<?> clazz) {
        return schema + "/" + clazz.getName();
    }

    public static <T> T get(Class<T> clazz) {
        String json = SharedPreManager.getInstance().getString(key(clazz), null);
        return json == null ? null : JsonUtil.fromJson(json, clazz);
    }

    public static void put(Object object) {
        SharedPreManager.getInstance().saveString(key(object.getClass()), JsonUtil.toJson(object));
    }

    public static boolean remove(Class<?> clazz) {
        return SharedPreManager.getInstance().remove(key(clazz));
    }

    /**
     * Clears every object stored under the given schema.
     */
    public static void destroy(String name) {
        for (String key : new ArrayList<>(SharedPreManager.getInstance().keys())) {
            if (key.startsWith(name + "/")) {
                SharedPreManager.getInstance().remove(key);
            }
        }
    }
}
