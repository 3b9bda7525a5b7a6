package com.google.android.gms.internal.ads;

/** Stand-in for a part of the Google Mobile Ads SDK, which no registry here serves: the shared event that calls d11.zzb. */
public final class j11 implements o61 {
    public static final j11 a = new j11();

    @Override
    public void a(Object listener) {
        ((d11) listener).zzb();
    }
}
