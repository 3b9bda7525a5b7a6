package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.internal.client.zze;

/** Stand-in for a part of the Google Mobile Ads SDK, which no registry here serves: the listener of l11's events. */
public interface d11 {
    void R(ya1 cause);

    void d(zze adRequestParams);

    void zzb();
}
