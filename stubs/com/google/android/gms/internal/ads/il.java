package com.google.android.gms.internal.ads;

/** Stand-in for a part of the Google Mobile Ads SDK, which no registry here serves: the task that asks the client with the request and completes
 * the future with the answer.
 */
final class il implements Runnable {
    private final dl client;
    private final zzawj request;
    private final hf0 future;

    il(ll callbacks, dl client, zzawj request, hf0 future) {
        this.client = client;
        this.request = request;
        this.future = future;
    }

    @Override
    public void run() {
        try {
            future.complete(client.a(request));
        } catch (RuntimeException e) {
            future.completeExceptionally(e);
        }
    }
}
