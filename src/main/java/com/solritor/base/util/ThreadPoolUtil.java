package com.solritor.base.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool for background work; threads are made as needed and reused while idle.
 */
public class ThreadPoolUtil {
    private static ExecutorService threadPool;

    public static synchronized ExecutorService getThreadPool() {
        if (threadPool == null)
            threadPool = Executors.newCachedThreadPool();
        return threadPool;
    }
}
