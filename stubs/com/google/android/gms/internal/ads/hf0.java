package com.google.android.gms.internal.ads;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

/** Stand-in for a part of the Google Mobile Ads SDK, which no registry here serves: a future that takes listeners. */
public class hf0 extends CompletableFuture<Object> {
    /** Runs the listener on the executor once the future is done. */
    public void a(final Runnable listener, final Executor executor) {
        whenComplete((value, error) -> executor.execute(listener));
    }
}
