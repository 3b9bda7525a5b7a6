package com.google.android.gms.common.m;

import android.content.Context;

import com.google.android.gms.common.util.n;

/** Stand-in for a part of the Google Mobile Ads SDK, which no registry here serves: instant-app checks. */
public class a_2 {
    /** Whether this app runs as an instant app. */
    public static boolean a(Context context) {
        return n.h() && context.getPackageManager().isInstantApp();
    }
}
