package com.google.android.gms.common.util;

import android.os.Build;

/** Stand-in for a part of the Google Mobile Ads SDK, which no registry here serves: platform checks. */
public final class n {
    /** Whether the platform has the instant-app calls (API 26 and up). */
    public static boolean h() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
