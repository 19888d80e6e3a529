package com.dornemex.youshang.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's background threads: one shared cached pool for short jobs and one shared scheduler
 * for periodic ones. Threads are daemons, so they never keep the process alive.
 */
public class TaskExecutor {

    private static final ExecutorService POOL = Executors.newCachedThreadPool(factory("task"));

    private static volatile ScheduledExecutorService scheduler;

    private static ThreadFactory factory(final String prefix) {
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, prefix + "-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        };
    }

    /** Runs the job on the pool. */
    public static void execute(Runnable runnable) {
        POOL.execute(runnable);
    }

    /** Runs the job on the pool; the Future can cancel it or wait for it. */
    public static Future<?> submit(Runnable runnable) {
        return POOL.submit(runnable);
    }

    /** The same as {@link #execute(Runnable)}. */
    public static void runInBackground(Runnable runnable) {
        execute(runnable);
    }

    /**
     * The shared scheduler, created on first use and recreated if it was shut down.
     */
    public static synchronized ScheduledExecutorService getScheduledExecutor() {
        if (scheduler == null || scheduler.isShutdown()) {
            scheduler = Executors.newScheduledThreadPool(1, factory("scheduled"));
        }
        return scheduler;
    }
}
