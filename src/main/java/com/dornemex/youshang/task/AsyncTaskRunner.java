package com.dornemex.youshang.task;

/**
 * Runs a job off the UI thread on {@link TaskExecutor}'s pool; the job posts its own results back.
 */
public class AsyncTaskRunner {

    public static void runInBackground(Runnable runnable) {
        TaskExecutor.execute(runnable);
    }

    public static void runAsync(Runnable runnable) {
        TaskExecutor.execute(runnable);
    }
}
