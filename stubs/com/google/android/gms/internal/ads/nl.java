package com.google.android.gms.internal.ads;

/** Stand-in for a part of the Google Mobile Ads SDK, which no registry here serves: the owner of a connection: its lock, its started flag and its client. */
public class nl {
    private final Object lock = new Object();
    private boolean started = false;
    private final dl client;

    public nl(dl client) {
        this.client = client;
    }

    static dl a(nl owner) {
        return owner.client;
    }

    static Object b(nl owner) {
        return owner.lock;
    }

    static void d(nl owner, boolean started) {
        owner.started = started;
    }

    static boolean f(nl owner) {
        return owner.started;
    }
}
