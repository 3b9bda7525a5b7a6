package com.google.android.gms.internal.ads;

import java.util.concurrent.Executor;
import java.util.concurrent.ForkJoinPool;

/** Stand-in for a part of the Google Mobile Ads SDK, which no registry here serves: the SDK's executors: a runs tasks in the background, f runs
 * a listener on the thread that completes its future.
 */
public final class cf0 {
    public static final cf0 a = new cf0(ForkJoinPool.commonPool());
    public static final Executor f = Runnable::run;

    private final Executor executor;

    private cf0(Executor executor) {
        this.executor = executor;
    }

    /** Runs the task and returns its future. */
    public pa3 b(Runnable task) {
        pa3 future = new pa3(task);
        executor.execute(future);
        return future;
    }
}
