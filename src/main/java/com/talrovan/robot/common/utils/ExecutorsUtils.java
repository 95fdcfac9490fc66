/*
 * Runs background work on one shared cached thread pool that is created on first use; it starts
 * threads on demand and reuses idle ones. Both execute and submit go through getPool.
 */
package com.talrovan.robot.common.utils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 线程工具类
 */
public class ExecutorsUtils {
    private volatile static ExecutorService pool;

    private static ExecutorService getPool(){
        // Double-checked creation: the volatile field lets other threads see the pool once it is
        // assigned, and the lock stops two first callers from each creating one.
        if (pool == null){
            synchronized (ExecutorsUtils.class){
                if (pool == null){
                    pool = Executors.newCachedThreadPool();
                }
            }
        }
        return pool;
    }
    private ExecutorsUtils() {
    }

    public static void execute(Runnable command) {
        getPool().execute(command);
    }

    public static <T> Future<T> submit(Callable<T> task) {
        return getPool().submit(task);
    }
}
