package com.google.android.gms.internal.ads;

/** Stand-in for a part of the Google Mobile Ads SDK, which no registry here serves: the listener that cancels the task when its future was cancelled. */
final class jl implements Runnable {
    private final hf0 future;
    private final pa3 task;

    jl(hf0 future, pa3 task) {
        this.future = future;
        this.task = task;
    }

    @Override
    public void run() {
        if (future.isCancelled()) {
            task.cancel(true);
        }
    }
}
