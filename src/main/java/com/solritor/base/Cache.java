/*
 * Lazily builds one shared instance per requested type and keeps it in a static map keyed by the
 * type's fully qualified name. get reads the map first and only calls instance on a miss. remove
 * drops the entry, so the next get builds a fresh instance.
 */
package com.solritor.base;

import com.solritor.base.network.Network;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class Cache {

    public static Map<String, Object> caches = new HashMap<>();

    private Cache() {
    }

    public static <T> T get(Class<T> classOfT) {
        T result = (T) caches.get(classOfT.getName());
        // A failed build stores null, so a null here also means the build is tried again on this
        // and every later call.
        if (result == null) {
            instance(classOfT);
            result = (T) caches.get(classOfT.getName());
        }
        return result;
    }

    public static <T> T remove(Class<T> classOfT) {
        return (T) caches.remove(classOfT.getName());
    }

    // Interfaces ending in "Net" are Retrofit services; others map "x.IName" to the implementation "x.Name".
    private static void instance(Class classOfT) {
        String classOfTName = classOfT.getName();
        Object retval;

        if (classOfTName.endsWith("Net")) {
            retval = Network.getRetrofit().create(classOfT);
        } else {
            try {
                // For example com.solritor.base.IUser becomes com.solritor.base.User; every ".I"
                // in the name is replaced, not only the last.
                String clazzName = classOfTName.replace(".I", ".");
                Class<?> clazz = Class.forName(clazzName);
                Constructor<?> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                retval = constructor.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                retval = null;
            }
        }

        caches.put(classOfT.getName(), retval);
    }
}
