package com.google.android.gms.internal.ads;

import java.util.Set;

/** Stand-in for a part of the Google Mobile Ads SDK, which no registry here serves: keeps the set of listeners it is given. */
public class p61 {
    private final Set listeners;

    public p61(Set listeners) {
        this.listeners = listeners;
    }

    /** Hands the event to each listener. */
    protected final void A0(o61 event) {
        for (Object listener : listeners) {
            event.a(listener);
        }
    }
}
