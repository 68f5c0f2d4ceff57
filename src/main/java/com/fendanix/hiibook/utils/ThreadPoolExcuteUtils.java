/*
 * One process-wide fixed pool, created on the first getInstance call; execute queues work on it,
 * and nothing here shuts it down.
 */
package com.fendanix.hiibook.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 全局线程池：后台执行数据库、文件和网络工作
 */
public class ThreadPoolExcuteUtils {

    private static ThreadPoolExcuteUtils instance;

    private final ExecutorService executor;

    private ThreadPoolExcuteUtils() {
        final AtomicInteger count = new AtomicInteger();
        // Twice the processor count, with a minimum of 2: 4 cores give 8 threads and 1 core gives
        // 2. Extra tasks wait in an unbounded queue.
        executor = Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors() * 2),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, "hiibook-pool-" + count.incrementAndGet());
                        // Daemon threads do not keep the JVM alive. Threads are named
                        // hiibook-pool-1, -2 and so on.
                        thread.setDaemon(true);
                        return thread;
                    }
                });
    }

    public static synchronized ThreadPoolExcuteUtils getInstance() {
        if (instance == null) {
            instance = new ThreadPoolExcuteUtils();
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
