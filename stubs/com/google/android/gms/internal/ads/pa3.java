package com.google.android.gms.internal.ads;

import java.util.concurrent.FutureTask;

/** Stand-in for a part of the Google Mobile Ads SDK, which no registry here serves: the future of a task. */
public class pa3 extends FutureTask<Object> {
    public pa3(Runnable task) {
        super(task, null);
    }
}
