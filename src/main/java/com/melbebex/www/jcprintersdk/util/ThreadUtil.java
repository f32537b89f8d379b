/*
 * Lazily builds one shared executor with double-checked locking on a volatile field, so concurrent
 * first callers all get the same pool.
 */
package com.melbebex.www.jcprintersdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * SDK 共用的线程池：心跳、UDP 发送与接收会同时长时间运行，所以每个任务都有自己的线程，空闲线程 60 秒后回收
 */
public class ThreadUtil {

    private static volatile ExecutorService sPool;

    private ThreadUtil() {
    }

    public static ExecutorService getSingleThreadPool() {
        if (sPool == null) {
            synchronized (ThreadUtil.class) {
                if (sPool == null) {
                    // Core size 0 with a SynchronousQueue means no task waits in a queue: each
                    // submit goes to an idle thread or starts a new one, with no practical limit
                    // on the thread count.
                    ThreadPoolExecutor pool = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
                            new SynchronousQueue<Runnable>(), runnable -> {
                                Thread thread = new Thread(runnable, "jcprintersdk");
                                // Daemon threads do not keep the JVM alive when only pool work
                                // remains.
                                thread.setDaemon(true);
                                return thread;
                            });
                    sPool = pool;
                }
            }
        }
        return sPool;
    }
}
