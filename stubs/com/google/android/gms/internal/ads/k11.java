package com.google.android.gms.internal.ads;

/** Stand-in for a part of the Google Mobile Ads SDK, which no registry here serves: the event that calls d11.R. */
public final class k11 implements o61 {
    private final ya1 cause;

    public k11(ya1 cause) {
        this.cause = cause;
    }

    @Override
    public void a(Object listener) {
        ((d11) listener).R(cause);
    }
}
