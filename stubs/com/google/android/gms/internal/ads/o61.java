package com.google.android.gms.internal.ads;

/** Stand-in for a part of the Google Mobile Ads SDK, which no registry here serves: an event that p61 hands to each of its listeners. */
public interface o61 {
    void a(Object listener);
}
