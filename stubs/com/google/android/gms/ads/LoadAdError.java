package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads (play-services-ads), an ad service that is not served here. */
public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }

    /** A load needs an ad unit id; any other request is filled. */
    public static LoadAdError check(String adUnitId) {
        return adUnitId == null || adUnitId.isEmpty() ? new LoadAdError(1, "Missing ad unit id") : null;
    }
}
