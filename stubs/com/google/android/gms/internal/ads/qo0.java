package com.google.android.gms.internal.ads;

import android.content.Context;

import com.google.android.gms.ads.internal.client.zzq;

/** Stand-in for a part of the Google Mobile Ads SDK, which no registry here serves: what oo0 builds, from the parent, the context, the identifier
 * and the size.
 */
final class qo0 implements mj2 {
    final vn0 a;
    final Context b;
    final String c;
    final zzq d;

    qo0(vn0 parent, Context context, String identifier, zzq size, no0 marker) {
        this.a = parent;
        this.b = context;
        this.c = identifier;
        this.d = size;
    }
}
