/*
 * Receives interstitial events from an InterstitialAdSource; AdMobAdSource reports a failed show
 * through onAdDismissed.
 */
package com.belvirex.ibubblechristmas.ads.base;

public abstract class InterstitialListener {
    public abstract void onAdDismissed(InterstitialAdSource ad);

    public abstract void onAdLoaded(InterstitialAdSource ad);

    public abstract void onAdShown(InterstitialAdSource ad);

    public abstract void onAdLoadFailed(InterstitialAdSource ad);
}
