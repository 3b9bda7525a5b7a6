package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.internal.client.zze;

/** Stand-in for a part of the Google Mobile Ads SDK, which no registry here serves: the event that calls d11.d. */
public final class i11 implements o61 {
    private final zze params;

    public i11(zze params) {
        this.params = params;
    }

    @Override
    public void a(Object listener) {
        ((d11) listener).d(params);
    }
}
