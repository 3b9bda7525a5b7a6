package com.google.android.gms.internal.ads;

import android.content.Context;

import com.google.android.gms.ads.internal.client.zzq;

/** Stand-in for a part of the Google Mobile Ads SDK, which no registry here serves: a builder. */
public interface lj2 {
    lj2 a(Context context);

    lj2 b(zzq size);

    lj2 zzb(String identifier);

    mj2 zzd();
}
