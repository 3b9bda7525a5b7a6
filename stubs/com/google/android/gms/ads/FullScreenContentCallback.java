package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads (play-services-ads), an ad service that is not served here. */
public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
